/*
 * Marker interface with no methods; it serves as the type bound for BaseView.
 */
package com.lanrenia.sdk.base;

public interface BasePresenter {
}
