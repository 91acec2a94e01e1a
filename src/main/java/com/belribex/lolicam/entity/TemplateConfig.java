package com.belribex.lolicam.entity;

import java.util.List;

/**
 * The template categories of the online template page.
 */
public class TemplateConfig {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private List<ListBean> list;

        public List<ListBean> getList() {
            return list;
        }
    }

    /**
     * A template category: its tab name and the id its templates are requested by.
     */
    public static class ListBean {
        private String name;
        private String lszcId;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getLszcId() {
            return lszcId;
        }

        public void setLszcId(String lszcId) {
            this.lszcId = lszcId;
        }
    }
}
