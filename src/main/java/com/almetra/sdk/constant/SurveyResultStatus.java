/*
 * Survey outcome codes 0 to 4, each with a description; value() gives the int that the invitation
 * dialogs pass to their result listener.
 */
package com.almetra.sdk.constant;

public enum SurveyResultStatus {
    NEXT(0, "下次再说"), OPEN(1, "打开页面"), QUIT(2, "中途退出"), COMPLETE(3, "完成"), CLOSE(4, "关闭");
    private int code;
    private String desc;

    private SurveyResultStatus(int code, String desc) {
        this.code = code;
        this.desc = desc;
    }

    public int value() {
        return code;
    }
}
