/*
 * View half of a view and presenter pair; setPresenter hands it its presenter.
 */
package com.lanrenia.sdk.base;

public interface BaseView<T extends BasePresenter> {

    void setPresenter(T presenter);
}
