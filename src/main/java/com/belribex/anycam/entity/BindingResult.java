/*
 * Holds the binding server's answer as an outer code and message around a nested DataBean.
 */
package com.belribex.anycam.entity;

/**
 * The account binding server's answer. data.isBind "1" means the account is bound and "2" that it
 * still has to be bound.
 */
public class BindingResult {
    private String code;
    private String msg;
    private DataBean data;

    /**
     * All four arguments go to the nested DataBean, so code and the outer msg stay null until
     * their setters run; the outer msg is a separate field from the bean's own msg.
     */
    public BindingResult(String isBind, String binded, String retcode, String msg) {
        this.data = new DataBean(isBind, binded, retcode, msg);
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    /**
     * Never null for an instance built by the constructor, since data has no setter.
     */
    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String isBind;
        private String binded;
        private String retcode;
        private String msg;

        public DataBean(String isBind, String binded, String retcode, String msg) {
            this.isBind = isBind;
            this.binded = binded;
            this.retcode = retcode;
            this.msg = msg;
        }

        public String getIsBind() {
            return isBind;
        }
    }
}
