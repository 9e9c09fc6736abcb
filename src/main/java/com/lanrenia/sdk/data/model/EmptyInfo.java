package com.lanrenia.sdk.data.model;

/**
 * The answer of a server call that returns no data.
 */
public class EmptyInfo {
}
