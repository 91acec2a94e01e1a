/*
 * Plain holder of a parsed text style: TextBean holds the geometry and angle, WordBean the text
 * and its look, and ShadowsBean each extra shadow in WordBean's shadows list. Only getters exist,
 * so every field is set by reflection such as JSON parsing, and a reader must turn the numbers
 * kept as text into floats itself.
 */
package com.belribex.lolicam.text.entity;

import android.graphics.RectF;

import java.util.List;

/**
 * A text style's JSON. imgRect is the background image and textRect the text area; in both, left
 * and top are the origin and right and bottom hold the width and height. backgroundImageSize is
 * "{w,h}".
 */
public class TextBean {
    private WordBean word;
    /**
     * TextBean and WordBean each carry an angle as text; they are separate fields and neither is
     * derived from the other.
     */
    private String angle;
    /**
     * RectF keeps right and bottom as the width and height here, so the real right edge is left +
     * right; for left 10 and right 100 the area ends at 110, while RectF.width() would give 90,
     * not 100.
     */
    private RectF textRect;
    private RectF imgRect;
    /**
     * Text such as "{300,200}" must be parsed into a width of 300 and a height of 200 before use.
     */
    private String backgroundImageSize;

    public WordBean getWord() {
        return word;
    }

    public String getAngle() {
        return angle;
    }

    public RectF getTextRect() {
        return textRect;
    }

    public RectF getImgRect() {
        return imgRect;
    }

    public String getBackgroundImageSize() {
        return backgroundImageSize;
    }

    /**
     * The text and its look. Colours are text for Color.parseColor. textAlignment "0", "1" and "2"
     * are normal, centre and opposite. characters and cases are the text-case ids for Chinese and
     * English text. locationXType and locationYType 1 centre the style and 2 push it to the far
     * side.
     */
    public static class WordBean {
        private String text;
        private String textColor;
        private String strokeColor;
        private String strokeWidth;
        /**
         * Stored as text, so "1" for centre must be compared as a string, not an int.
         */
        private String textAlignment;
        private String shadowColor;
        private String shadowOffsetX;
        private String shadowOffsetY;
        /**
         * shadowRadius is a float here but text in ShadowsBean, so each needs its own reading.
         */
        private float shadowRadius;
        private String shadowOpacity;
        private List<ShadowsBean> shadows;
        private float wordSpace;
        private float lineSpace;
        /**
         * An int, so 0 when the JSON leaves it out.
         */
        private int lineMaxTextCount;
        private float fontSize;
        /**
         * fontSize, maxFontSize and minFontSize are separate; nothing here keeps fontSize between
         * the two.
         */
        private float maxFontSize;
        private float minFontSize;
        /**
         * May be null or empty; gradientValue is kept separately as text.
         */
        private List<String> gradientColors;
        private String gradientValue;
        private String angle;
        /**
         * These ints stay 0 when the JSON omits them.
         */
        private int characters;
        private int cases;
        private int locationXType;
        private int locationYType;

        public String getText() {
            return text;
        }

        public String getTextColor() {
            return textColor;
        }

        public String getStrokeColor() {
            return strokeColor;
        }

        public String getStrokeWidth() {
            return strokeWidth;
        }

        public String getTextAlignment() {
            return textAlignment;
        }

        public String getShadowColor() {
            return shadowColor;
        }

        public String getShadowOffsetX() {
            return shadowOffsetX;
        }

        public String getShadowOffsetY() {
            return shadowOffsetY;
        }

        public float getShadowRadius() {
            return shadowRadius;
        }

        public String getShadowOpacity() {
            return shadowOpacity;
        }

        public List<ShadowsBean> getShadows() {
            return shadows;
        }

        public float getWordSpace() {
            return wordSpace;
        }

        public float getLineSpace() {
            return lineSpace;
        }

        public int getLineMaxTextCount() {
            return lineMaxTextCount;
        }

        public float getFontSize() {
            return fontSize;
        }

        public float getMaxFontSize() {
            return maxFontSize;
        }

        public float getMinFontSize() {
            return minFontSize;
        }

        public List<String> getGradientColors() {
            return gradientColors;
        }

        public String getGradientValue() {
            return gradientValue;
        }

        public String getAngle() {
            return angle;
        }

        public int getCharacters() {
            return characters;
        }

        public int getCases() {
            return cases;
        }

        public int getLocationXType() {
            return locationXType;
        }

        public int getLocationYType() {
            return locationYType;
        }
    }

    /**
     * One extra shadow. Numbers are text; opacity is 0 to 1.
     */
    public static class ShadowsBean {
        private String shadowColor;
        private String shadowOffsetX;
        private String shadowOffsetY;
        /**
         * Opacity is text from "0" to "1" that the reader parses before use.
         */
        private String shadowOpacity;
        private String shadowRadius;

        public String getShadowColor() {
            return shadowColor;
        }

        public String getShadowOffsetX() {
            return shadowOffsetX;
        }

        public String getShadowOffsetY() {
            return shadowOffsetY;
        }

        public String getShadowOpacity() {
            return shadowOpacity;
        }

        public String getShadowRadius() {
            return shadowRadius;
        }
    }
}
