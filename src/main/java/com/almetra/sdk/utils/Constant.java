/*
 * Integer mode codes: 0 means close and 1 means stay.
 */
package com.almetra.sdk.utils;

public class Constant {
    /**
     * 模式：关闭
     */
    public static final int MODE_CLOSE = 0;
    /**
     * 模式：停留
     */
    public static final int MODE_STAY = 1;
}
