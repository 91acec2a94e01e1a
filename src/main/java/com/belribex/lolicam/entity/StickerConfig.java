package com.belribex.lolicam.entity;

import java.util.List;

/**
 * The sticker categories of the online sticker page.
 */
public class StickerConfig {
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
     * A sticker category: its tab name and the id its stickers are requested by.
     */
    public static class ListBean {
        private String name;
        private String lscId;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getLscId() {
            return lscId;
        }

        public void setLscId(String lscId) {
            this.lscId = lscId;
        }
    }
}
