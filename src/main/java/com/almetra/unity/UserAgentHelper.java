package com.almetra.unity;

public class UserAgentHelper {

    /** User-Agent:<br>For HTTP protocol, and easy to use by webView <br> */
    protected static String sUserAgent;

    /**
     * Null until setUserAgent is called.
     */
    public static String getUserAgent() {
        return sUserAgent;
    }

    public static void setUserAgent(String userAgent) {
        sUserAgent = userAgent;
    }
}
