package com.almetra.sdk.view;

/**
 * 交互回调
 */
public interface IJavaScriptHandler {
    /**
     * js交互的方法名
     */
    String methodName();

    /**
     * js交互时进行的操作
     */
    void handler();

    /**
     * 模拟js交互的参数
     */
    void stub();
}
