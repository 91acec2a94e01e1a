/*
 * Builds the filter list from bundled assets. loadCategory lists an asset folder, reads and parses
 * its category JSON, and maps each entry's filter and thumbnail file names to asset paths inside
 * that folder. loadFilters runs this for folder "a" and copies id, name and path into new
 * FilterInfo objects.
 */
package com.belribex.lolicam;

import android.text.TextUtils;

import com.belribex.lolicam.entity.FilterCategoryInfo;
import com.belribex.lolicam.entity.FilterInfo;
import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 滤镜加载器
 */
public final class FilterLoader {

    /**
     * Returns null when the folder is missing or empty, when the JSON file is absent or empty, or
     * when parsing yields null.
     */
    private static FilterCategoryInfo loadCategory(String filePath) {
        String[] fileArray = null;
        try {
            fileArray = LoliCamApplication.instance.getAssets().list(filePath); // 滤镜文件夹
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (fileArray == null || fileArray.length == 0) {
            return null;
        }

        // The relative name does not start with "/", so readTextFile opens it from assets.
        String json = ApkDownloader.readTextFile(
                LoliCamApplication.instance,
                filePath + "/150_8eff5ac34ac6829essa5429270a914cf.nf");

        if (TextUtils.isEmpty(json)) {
            return null;
        }

        FilterCategoryInfo categoryInfo = new Gson().fromJson(json, FilterCategoryInfo.class);
        if (categoryInfo == null) {
            return null;
        }


        for (FilterCategoryInfo.FilterCategoryBean info : categoryInfo.getFilterList()) {
            // Each entry inherits the category's label color.
            info.setLabelColor(categoryInfo.getLabelColor());
            String filterAssetPath = info.getUrl();
            String thumbAssetPath = info.getThumb();

            // An entry whose url or thumb matches no listed file keeps whatever path it already
            // had.
            for (String fileAssetPath : fileArray) {
                if (filterAssetPath.equals(fileAssetPath)) {
                    info.setFilterPath(filePath + File.separator + fileAssetPath);
                }

                if (thumbAssetPath.equals(fileAssetPath)) {
                    info.setThumbPath(filePath + File.separator + fileAssetPath);
                }
            }
        }
        return categoryInfo;
    }

    /**
     * The result keeps the order of the category's filter list.
     */
    public static List<FilterInfo> loadFilters() {
        FilterCategoryInfo filterCategoryInfo = loadCategory("a");
        List<FilterInfo> dstFilterList = new ArrayList<>();
        for (FilterCategoryInfo.FilterCategoryBean info :
                filterCategoryInfo.getFilterList()) {
            FilterInfo filterInfo = new FilterInfo();
            copyBeanToInfo(filterInfo, info);

            dstFilterList.add(filterInfo);

        }


        return dstFilterList;
    }

    private static void copyBeanToInfo(FilterInfo dst, FilterCategoryInfo.FilterCategoryBean src) {
        // filterId must be a decimal integer string, since Integer.parseInt throws
        // NumberFormatException otherwise.
        dst.setId(Integer.parseInt(src.getFilterId()));
        dst.setName(src.getName());
        dst.setFilterPath(src.getFilterPath());
    }
}
