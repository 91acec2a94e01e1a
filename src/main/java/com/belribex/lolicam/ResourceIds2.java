package com.belribex.lolicam;

import com.cameras.dreamycam.R;

/**
 * Attribute sets of the app's custom views, in the index order their constructors read them.
 */
public final class ResourceIds2 {
    public static final class Styleable {
        /** aspectX (0), aspectY (1), fixAspectRatio (2), guidelineMode (3). */
        public static final int[] CropImageView = {
                R.attr.aspectRatioX, R.attr.aspectRatioY, R.attr.fixAspectRatio, R.attr.guidelines
        };
        /** header position (0). */
        public static final int[] AutoScrollViewPager = {R.attr.headerPosition};
    }
}
