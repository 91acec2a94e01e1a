package com.belribex.lolicam.entity;

import java.util.List;

/**
 * The filter index of a filter folder.
 */
public class FilterCategoryInfo {
    private String labelColor;
    private List<FilterCategoryBean> filterList;

    public String getLabelColor() {
        return labelColor;
    }

    public List<FilterCategoryBean> getFilterList() {
        return filterList;
    }

    /**
     * One filter of the index. url and thumb name files in the filter folder; the loader sets
     * filterPath and thumbPath to their asset paths and copies the category's labelColor.
     */
    public static class FilterCategoryBean {
        private String filterId;
        private String name;
        private String url;
        private String thumb;
        private String labelColor;
        private String filterPath;
        private String thumbPath;

        public String getFilterId() {
            return filterId;
        }

        public String getName() {
            return name;
        }

        public String getUrl() {
            return url;
        }

        public String getThumb() {
            return thumb;
        }

        public void setLabelColor(String labelColor) {
            this.labelColor = labelColor;
        }

        public String getFilterPath() {
            return filterPath;
        }

        public void setFilterPath(String filterPath) {
            this.filterPath = filterPath;
        }

        public void setThumbPath(String thumbPath) {
            this.thumbPath = thumbPath;
        }
    }
}
