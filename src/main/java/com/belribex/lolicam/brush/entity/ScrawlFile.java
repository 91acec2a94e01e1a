package com.belribex.lolicam.brush.entity;

import java.util.List;

/**
 * A brush. The base sizes are multiplied by each factor in scale, one per size step. lock marks a
 * Pro brush.
 */
public class ScrawlFile {
    private String brushId;
    private String brushName;
    private String thumb;
    private boolean lock;
    private List<Float> scale;
    private LinesBean lines;
    private TrokeBean troke;
    private ImageBean image;

    public String getBrushId() {
        return brushId;
    }

    public String getBrushName() {
        return brushName;
    }

    public String getThumb() {
        return thumb;
    }

    public boolean isLock() {
        return lock;
    }

    public List<Float> getScale() {
        return scale;
    }

    public LinesBean getLines() {
        return lines;
    }

    public TrokeBean getTroke() {
        return troke;
    }

    public ImageBean getImage() {
        return image;
    }

    /**
     * A line brush: the base sizes, the colours as text for Color.parseColor, and an optional
     * background image.
     */
    public static class LinesBean {
        private int width;
        private int dashedSpacing;
        private int dashedWidth;
        private int shadowRadius;
        private String color;
        private String shadowColor;
        private String bgImageName;

        public int getWidth() {
            return width;
        }

        public int getDashedSpacing() {
            return dashedSpacing;
        }

        public int getDashedWidth() {
            return dashedWidth;
        }

        public int getShadowRadius() {
            return shadowRadius;
        }

        public String getColor() {
            return color;
        }

        public String getShadowColor() {
            return shadowColor;
        }

        public String getBgImageName() {
            return bgImageName;
        }
    }

    /**
     * The outline drawn around the line.
     */
    public static class TrokeBean {
        private int width;
        private String color;

        public int getWidth() {
            return width;
        }

        public String getColor() {
            return color;
        }
    }

    /**
     * A stamp brush: the images it places, their base size and spacing, and whether each is turned
     * at random.
     */
    public static class ImageBean {
        private int width;
        private int spacing;
        private List<String> name;
        private boolean rotation;

        public int getWidth() {
            return width;
        }

        public int getSpacing() {
            return spacing;
        }

        public List<String> getName() {
            return name;
        }

        public boolean isRotation() {
            return rotation;
        }
    }
}
