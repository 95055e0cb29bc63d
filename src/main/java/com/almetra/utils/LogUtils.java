/*
 * Wraps android.util.Log so every message gets PREFIX prepended and is filtered by two static
 * switches. sEnabel gates all levels and defaults to true. sDebugModel also gates v and d and
 * defaults to false, so those stay silent until setDebugModel(true) is called.
 */
package com.almetra.utils;

import android.util.Log;

/**
 * LogUtils是SDK的自有log打印工具<br>
 * 第一步：可以通过{@link #setEnabel(boolean)}控制PPS SDK是否开启打印功能.<br>
 * 第二步：任意log都带[PPS]前缀，在logcat时可以通过Filter: [PPS] 得到sdk的所有Log<br>
 * 第三步：在sdk未打开debugModel时，屏蔽v,d的打印 通过 {@link #setDebugModel(boolean)}打开或关闭debugModel<br>
 */
public class LogUtils {

    /** 为SDK的所有log添加前缀，例如[PPS] 这样在logcat时可以通过Filter: [PPS] 得到sdk的所有Log */
    public final static String PREFIX = "[PPS]";
    /** 控制PPS SDK是否开启log打印功能 <br> LogUtils.isEnabel() 获取此值; <br> LogUtils.setEnabel(boolean enabel) 设置此值 */
    protected static boolean sEnabel = true;
    /** 在sdk未打开debugModel时，屏蔽v,d的打印 */
    protected static boolean sDebugModel;
    
    public static void v(String tag, String msg) {
        if(!isEnabel()) return;
        if(!isDebugModel()) return;
        // The prefix goes in front of the message and the tag is left unchanged, so a logcat
        // filter must match the message text.
        Log.v(tag, PREFIX + msg);
    }
    
    public static void d(String msg) {
        // Logs with an empty tag.
        d("", msg);
    }
    
    public static void d(String tag, String msg) {
        if(!isEnabel()) return;
        if(!isDebugModel()) return;
        Log.d(tag, PREFIX + msg);
    }
    
    public static void d(String tag, String msg, Throwable tr) {
        if(!isEnabel()) return;
        if(!isDebugModel()) return;
        Log.d(tag, PREFIX + msg, tr);
    }
    
    /**
     * i, w and e check only the enable switch, not debug mode.
     */
    public static void i(String tag, String msg) {
        if(!isEnabel()) return;
        Log.i(tag, PREFIX + msg);
    }
    public static void i(String tag, String msg, Throwable tr) {
        if(!isEnabel()) return;
        Log.i(tag, PREFIX + msg, tr);
    }

    public static void w(String tag, String msg) {
        // Passes a null Throwable, so only the message is logged.
        w(tag, msg, null);
    }
    
    public static void w(String tag, String msg, Throwable tr) {
        if(!isEnabel()) return;
        Log.w(tag, PREFIX + msg, tr);
    }
    
    public static void e(String tag, String msg) {
        // Passes a null Throwable, as w does.
        e(tag, msg, null);
    }
    
    public static void e(String tag, String msg, Throwable tr) {
        if(!isEnabel()) return;
        Log.e(tag, PREFIX + msg, tr);
    }

    public static boolean isEnabel() {
        return sEnabel;
    }

    public static void setEnabel(boolean enabel) {
        // The switch is static and shared by every caller, so changing it affects all later log
        // calls in the process.
        sEnabel = enabel;
    }

    public static boolean isDebugModel() {
        return sDebugModel;
    }

    public static void setDebugModel(boolean debugModel) {
        sDebugModel = debugModel;
    }

}
