/*
 * Wraps the server's Pro product answer: getData leads to the product id, title, prices and a
 * PaySwitch with one flag per pay way.
 */
package com.belribex.anycam.entity;

/**
 * The Pro product from the server: its price, the price before a discount, and which payment
 * ways are offered.
 */
public class ProEdition {
    private ProEditionData data;

    /**
     * Returns null until data has been filled, so check it before reading the product.
     */
    public ProEditionData getData() {
        return data;
    }

    public static class ProEditionData {
        private String productId;
        private String title;
        /**
         * Prices stay strings exactly as given; nothing here parses, compares or formats them.
         */
        private String price;
        private String originPrice;
        private PaySwitch paySwitch;

        public String getProductId() {
            return productId;
        }

        public void setProductId(String productId) {
            this.productId = productId;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getPrice() {
            return price;
        }

        public void setPrice(String price) {
            this.price = price;
        }

        public String getOriginPrice() {
            return originPrice;
        }

        public PaySwitch getPaySwitch() {
            return paySwitch;
        }
    }

    /**
     * Each flag keeps the boolean default false unless it is filled, so an absent switch reads as
     * that pay way being off.
     */
    public static class PaySwitch {
        private boolean wechatPay;
        private boolean qqPay;
        private boolean alipay;

        public boolean isWechatPay() {
            return wechatPay;
        }

        public boolean isQqPay() {
            return qqPay;
        }

        public boolean isAlipay() {
            return alipay;
        }
    }
}
