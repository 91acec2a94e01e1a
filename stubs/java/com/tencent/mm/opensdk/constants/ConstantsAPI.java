package com.tencent.mm.opensdk.constants;

/**
 * STAND-IN for the WeChat open SDK's ConstantsAPI (no package registry serves the SDK): the
 * command type of a pay response.
 */
public final class ConstantsAPI {
    public static final int COMMAND_PAY_BY_WX = 5;

    private ConstantsAPI() {
    }
}
