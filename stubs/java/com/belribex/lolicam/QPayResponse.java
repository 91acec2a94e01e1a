package com.belribex.lolicam;

/**
 * STAND-IN for the QQ Wallet open SDK's response base (no package registry serves the SDK).
 */
public class QPayResponse {
    public int retCode = -9999999;
    public String message;

    public boolean isSuccess() {
        return retCode == 0;
    }
}
