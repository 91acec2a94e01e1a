package com.belribex.lolicam.entity;

/**
 * A server answer that carries only a code and a message. code "0" means success.
 */
public class ErrorResult {
    private String code;
    private String msg;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
