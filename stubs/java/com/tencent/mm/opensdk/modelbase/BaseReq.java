package com.tencent.mm.opensdk.modelbase;

/**
 * STAND-IN for the WeChat open SDK's BaseReq (no package registry serves the SDK).
 */
public abstract class BaseReq {
    public abstract int getType();

    public abstract boolean checkArgs();
}
