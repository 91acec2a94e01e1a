/*
 * Turns a packaged filter into runtime data. PackageKeyProvider resolves the filter's JSON
 * definition from its path, and Gson parses it into FilterInfo. The fields then go either into a
 * new FilterData, with LUT and blend image bytes fetched by numeric id, or back into a caller's
 * FilterInfo. Both methods return null for a null path, and an unresolved definition leaves these
 * fields unset rather than failing.
 */
package com.belribex.lolicam;

import android.content.Context;
import android.text.TextUtils;

import com.belribex.entity.FilterData;
import com.belribex.lolicam.entity.FilterInfo;
import com.google.gson.Gson;

import java.io.IOException;

public class FilterDataLoader {
    private static final String TAG = "aye";

    /**
     * Returns null only for a null path; a missing definition or an IOException still returns an
     * empty FilterData, so a non-null result does not mean the definition was found.
     */
    public static FilterData loadFilterData(Context context, String filterPath) {
        if (filterPath == null) {
            return null;
        }
        FilterData filterData = new FilterData();

        try {
            // The definition is requested with the arguments 1 and 1; the image lookups below use
            // 2 and the id taken from the JSON.
            DataCallbacks.DataItem dataItem = new PackageKeyProvider(context).resolveResource
                    (context, filterPath, 1, 1);
            if (dataItem == null || dataItem.bytes == null) {}
            else {
                // Bytes are decoded with the platform default charset.
                String defJson = new String(dataItem.bytes);
                FilterInfo info = new Gson().fromJson(defJson, FilterInfo.class);

                // lutImage must be a decimal integer string, since Integer.valueOf throws
                // NumberFormatException otherwise and only IOException is caught here.
                if (!TextUtils.isEmpty(info.getLutImage())) {
                    DataCallbacks.DataItem lutDataItem = new PackageKeyProvider(context)
                            .resolveResource(context, filterPath, 2,
                                    Integer.valueOf(info.getLutImage()));
                    // If the image cannot be resolved, the LUT fields stay unset while the rest of
                    // the filter still loads.
                    if (lutDataItem != null) {
                        filterData.setLutImage(lutDataItem.bytes);
                        filterData.setLutDataType(202);
                        filterData.setLutDataId(Integer.valueOf(info.getLutImage()));
                    }
                }

                if (!TextUtils.isEmpty(info.getBlendImage())) {
                    DataCallbacks.DataItem blendDataItem = new PackageKeyProvider(context)
                            .resolveResource(context, filterPath, 2,
                                    Integer.valueOf(info.getBlendImage()));
                    if (blendDataItem != null) {
                        filterData.setBlendImage(blendDataItem.bytes);
                        filterData.setBlendDataType(202);
                        filterData.setBlendDataId(Integer.valueOf(info.getBlendImage()));
                    }
                }

                filterData.setName(info.getName());
                // Every unlock type other than "3" counts as free; getUnlockType must not return
                // null here.
                filterData.setFree(!info.getUnlockType().equals("3"));

                if (!TextUtils.isEmpty(info.getLutIntensity())) {
                    filterData.setIntensity(Float.valueOf(info.getLutIntensity()));
                }
                if (!TextUtils.isEmpty(info.getBlendMode())) {
                    filterData.setBlendMode(info.getBlendMode());
                }
                if (!TextUtils.isEmpty(info.getScaleType())) {
                    filterData.setBlendScaleType(info.getScaleType());
                }

                // An index of 0 is treated as unset and leaves the FilterData default in place.
                if (info.getIndex() != 0) {
                    filterData.setIndex(info.getIndex());
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return filterData;
    }

    /**
     * Fills the caller's FilterInfo in place from its own definition and returns that same object,
     * or null when it or its path is null. Image fields keep their ids as strings here; no image
     * bytes are loaded.
     */
    public static FilterInfo fillFilterInfo(Context context, FilterInfo filterInfo) {
        if (filterInfo == null || filterInfo.getFilterPath() == null) {return null;}

        try {
            DataCallbacks.DataItem dataItem = new PackageKeyProvider(context).resolveResource
                    (context, filterInfo.getFilterPath(), 1, 1);
            if (dataItem == null || dataItem.bytes == null) {}
            else {
                String defJson = new String(dataItem.bytes);
                FilterInfo info = new Gson().fromJson(defJson, FilterInfo.class);

                filterInfo.setName(info.getName());
                boolean isFree = !info.getUnlockType().equals("3");

                filterInfo.setUnlockType(info.getUnlockType());
                filterInfo.setFree(isFree);
                filterInfo.setId(info.getId());

                if (info.getIndex() != 0) {
                    filterInfo.setIndex(info.getIndex());
                }
                // Empty or absent string fields in the JSON keep the caller's existing values.
                if (!TextUtils.isEmpty(info.getBlendImage())) {
                    filterInfo.setBlendImage(info.getBlendImage());
                }
                if (!TextUtils.isEmpty(info.getLutImage())) {
                    filterInfo.setLutImage(info.getLutImage());
                }
                if (!TextUtils.isEmpty(info.getLutIntensity())) {
                    filterInfo.setIntensity(Float.valueOf(info.getLutIntensity()));
                }
                if (!TextUtils.isEmpty(info.getBlendMode())) {
                    filterInfo.setBlendMode(info.getBlendMode());
                }
                if (!TextUtils.isEmpty(info.getScaleType())) {
                    filterInfo.setScaleType(info.getScaleType());
                }
                // These three are copied without any check, so they overwrite earlier values
                // whatever the JSON holds.
                filterInfo.setAberration(info.getAberration());
                filterInfo.setVignette(info.getVignette());
                filterInfo.setBlurIntensity(info.getBlurIntensity());
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return filterInfo;

    }
}
