package com.belribex.lolicam.entity;

import java.util.List;

/**
 * The ad server's answer. data.type "1" means own ads, given per slot (launch, banner,
 * interstitial) or as a list; "2" means a third-party ad.
 */
public class ApiAdResult {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String type;
        private ApiAdInfo launch;
        private ApiAdInfo banner;
        private ApiAdInfo interstitial;
        private List<ApiAdInfo> list;

        public String getType() {
            return type;
        }

        public ApiAdInfo getLaunch() {
            return launch;
        }

        public ApiAdInfo getBanner() {
            return banner;
        }

        public ApiAdInfo getInterstitial() {
            return interstitial;
        }

        public List<ApiAdInfo> getList() {
            return list;
        }
    }
}
