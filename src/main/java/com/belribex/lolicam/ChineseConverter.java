/*
 * Keeps one lazily created instance and passes each string straight to opencc4j's ZhConverterUtil
 * for the Traditional or Simplified form.
 */
package com.belribex.lolicam;

import com.github.houbb.opencc4j.util.ZhConverterUtil;

import java.io.IOException;

/**
 * Simplified/Traditional Chinese conversion for sticker text, backed by opencc4j (phrase-level
 * OpenCC dictionaries).
 */
public final class ChineseConverter {
    private static ChineseConverter instance;

    private ChineseConverter() {
    }

    /**
     * Synchronized, so two threads making the first call together cannot each create an instance;
     * every later call returns the same object.
     */
    public static synchronized ChineseConverter getInstance() {
        if (instance == null) {
            instance = new ChineseConverter();
        }
        return instance;
    }

    public String toTraditional(String text) throws IOException {
        return ZhConverterUtil.toTraditional(text);
    }

    public String toSimplified(String text) throws IOException {
        return ZhConverterUtil.toSimple(text);
    }
}
