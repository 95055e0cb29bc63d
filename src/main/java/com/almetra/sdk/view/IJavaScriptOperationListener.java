package com.almetra.sdk.view;

/**
 * 交互回调
 */
public interface IJavaScriptOperationListener {
    /**
     * 关闭活动
     */
    void onCloseWebView();

    /**
     * 完成调查
     */
    void onSurveyComplete();

    /**
     * 退出调查
     */
    void onSurveyQuit();

    /**
     * 在新页面打开链接
     *
     * @param url  链接
     * @param mode 模式
     */
    void onTurnTo(String url, int mode);

    /**
     * 设置navBar的Title
     * @param title 标题
     */
    void onSetTitle(String title);

    /**
     * 设置navBar的颜色
     * @param colorHexString 16进制的Color，例如#FF7001
     */
    void onSetNavBarBackGround(String colorHexString);

    /**
     * 控制Web界面的"退出"按钮的显示和隐藏
     * @param isVisible 是否显示
     */
    void setNavBarCloseButton(boolean isVisible);
}
