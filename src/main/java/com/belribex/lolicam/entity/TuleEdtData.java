package com.belribex.lolicam.entity;

import java.util.List;

/**
 * A template's layout. Numbers are kept as text: scale is the width over height ratio, screen
 * (andscreen for Android, when set) the width the layout was designed for, and bgArea the photo's
 * place and angle. idDelBackground "1" lays stickers out by the design width.
 */
public class TuleEdtData {
    private String scale;
    private BgAreaBean bgArea;
    private String filter;
    private String idDelBackground;
    private String screen;
    private String andscreen;
    private List<TuleEdtStickers> stickers;

    public String getScale() {
        return scale;
    }

    public BgAreaBean getBgArea() {
        return bgArea;
    }

    public String getFilter() {
        return filter;
    }

    public String getIdDelBackground() {
        return idDelBackground;
    }

    public String getScreen() {
        return screen;
    }

    public String getAndscreen() {
        return andscreen;
    }

    public List<TuleEdtStickers> getStickers() {
        return stickers;
    }

    public static class BgAreaBean {
        private String degrees;
        private String left;
        private String top;
        private String right;
        private String bottom;

        public String getDegrees() {
            return degrees;
        }

        public String getLeft() {
            return left;
        }

        public String getTop() {
            return top;
        }

        public String getRight() {
            return right;
        }

        public String getBottom() {
            return bottom;
        }
    }

    /**
     * An SVG shape of a template: the path data and its view box size, the mode ("tile" or
     * "stretch"), whether it keeps (dragSvg) or cuts out the content, the fill colour as hex
     * without '#', and the image file.
     */
    public static class SvgInfo {
        private String svg;
        private float width;
        private float height;
        private String mode;
        private boolean dragSvg;
        private String fill;
        private String file;

        public String getSvg() {
            return svg;
        }

        public float getWidth() {
            return width;
        }

        public float getHeight() {
            return height;
        }

        public String getMode() {
            return mode;
        }

        public boolean isDragSvg() {
            return dragSvg;
        }

        public String getFill() {
            return fill;
        }

        public String getFile() {
            return file;
        }
    }
}
