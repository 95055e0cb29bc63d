package com.almetra.unity;

import android.content.Intent;

/**
 * 对startActivityForResult发起的activity，通过该接口对onActivityResult方法进行监听
 */

public interface UnityPlayerActivityResultListener {

    /**
     * onActivityResult：从另一个Activity返回的结果
     * @param requestCode:最开始启动Activity时给定的一个标志码，用来标识这个Activity
     * @param resultCode：前一个Activity处理结束后给的返回码
     * @param data 获取返回的数据
     */
    void onActivityResult(int requestCode, int resultCode, Intent data);
}
