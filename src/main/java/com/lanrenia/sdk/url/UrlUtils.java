/*
 * URL-encodes text as UTF-8; the checked encoding exception becomes IllegalStateException, since
 * Java platforms must support UTF-8.
 */
package com.lanrenia.sdk.url;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class UrlUtils {

    public static String encode(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
