package com.belribex.lolicam;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Encodes the text a user typed (feedback) for sending as a request parameter: UTF-8 URL encoding,
 * which the server decodes, so line breaks, emoji and other characters arrive intact.
 */
public final class ContentEncoder {

    private ContentEncoder() {
    }

    public static String encode(String content) {
        if (content == null) {
            return "";
        }
        try {
            return URLEncoder.encode(content, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return content;
        }
    }
}
