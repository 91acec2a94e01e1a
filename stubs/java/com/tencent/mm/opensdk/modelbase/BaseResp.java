package com.tencent.mm.opensdk.modelbase;

/**
 * STAND-IN for the WeChat open SDK's BaseResp (no package registry serves the SDK).
 */
public abstract class BaseResp {
    public static final class ErrCode {
        public static final int ERR_OK = 0;
        public static final int ERR_USER_CANCEL = -2;

        private ErrCode() {
        }
    }

    public int errCode;
    public String errStr;

    public abstract int getType();
}
