package com.belribex.lolicam;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.belribex.entity.FilterData;
import com.belribex.lolicam.entity.FilterInfo;
import com.facebook.cache.common.CacheKey;
import com.facebook.cache.common.SimpleCacheKey;
import com.facebook.common.references.CloseableReference;
import com.facebook.imagepipeline.bitmaps.PlatformBitmapFactory;
import com.facebook.imagepipeline.request.BasePostprocessor;

/**
 * Fresco postprocessor of one filter strip item: the item's filter is rendered over the photo
 * thumbnail held by the strip's BitmapFilterProcessor, and the result replaces the placeholder
 * image. Results are cached per filter and thumbnail.
 */
public final class FilterImageController extends BasePostprocessor {
    private final Context context;
    private final FilterInfo filterInfo;
    private final BitmapFilterProcessor processor;
    private final int thumbnailKey;

    public FilterImageController(Context context, FilterInfo filterInfo, BitmapFilterProcessor processor, int thumbnailKey) {
        this.context = context;
        this.filterInfo = filterInfo;
        this.processor = processor;
        this.thumbnailKey = thumbnailKey;
    }

    @Override
    public CacheKey getPostprocessorCacheKey() {
        return new SimpleCacheKey("filter_" + filterInfo.getId() + "_" + thumbnailKey);
    }

    /**
     * The filter package's images come from FilterDataLoader; a filter without them, or a frame that
     * could not be rendered, leaves the placeholder as it is.
     */
    @Override
    public CloseableReference<Bitmap> process(Bitmap sourceBitmap, PlatformBitmapFactory bitmapFactory) {
        FilterData data = FilterDataLoader.loadFilterData(context, filterInfo.getFilterPath());
        if (processor == null || data == null) {
            return super.process(sourceBitmap, bitmapFactory);
        }
        Bitmap lut = toBitmap(data.getLutImage());
        Bitmap blend = toBitmap(data.getBlendImage());
        Bitmap filtered = processor.process(lut, blend, data.getBlendMode(), data.getBlendScaleType(), filterInfo.getIntensity());
        if (filtered == null) {
            return super.process(sourceBitmap, bitmapFactory);
        }
        return bitmapFactory.createBitmap(filtered);
    }

    private static Bitmap toBitmap(byte[] bytes) {
        return bytes == null ? null : BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }
}
