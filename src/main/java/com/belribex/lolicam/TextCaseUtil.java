/*
 * Changes the case of a text by a style id. Id 0 keeps the text, 1 capitalizes English or converts
 * other text to traditional, 2 uppercases English or converts to simplified, and 3 lowercases
 * English. Any other id keeps the text.
 */
package com.belribex.lolicam;

import java.io.IOException;

public final class TextCaseUtil {
    public static String convertCase(int textCaseId, String text, boolean isEnglish) {
        switch (textCaseId) {
            case 0:
                return text;
            case 1:
                if (isEnglish) {
                    char[] arr = text.toLowerCase().toCharArray();
                    if (arr.length <= 0) {
                        return text;
                    }
                    // Only a leading a–z letter changes. XOR with 32 clears the lowercase bit, so
                    // "hELLO wORLD" becomes "Hello world", while "3d" stays "3d".
                    if ('a' <= arr[0] && arr[0] <= 'z') {
                        arr[0] = (char) (arr[0] ^ 32);
                    }
                    return String.valueOf(arr);
                }
                try {
                    return ChineseConverter.getInstance().toTraditional(text);
                } catch (IOException e) {
                    return text;
                }
            case 2:
                if (isEnglish) {
                    return text.toUpperCase();
                }
                try {
                    return ChineseConverter.getInstance().toSimplified(text);
                } catch (IOException e) {
                    return text;
                }
            case 3:
                if (isEnglish) {
                    return text.toLowerCase();
                }
                return text;
            default:
                return text;
        }
    }
}
