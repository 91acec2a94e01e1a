package com.belribex.lolicam;

/**
 * STAND-IN for the QQ Wallet open SDK's pay response (no package registry serves the SDK).
 */
public class QPayPaymentResponse extends QPayResponse {
    public boolean payedByWeChat;

    public boolean isPayedByWeChat() {
        return payedByWeChat;
    }
}
