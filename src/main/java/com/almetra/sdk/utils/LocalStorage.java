/*
 * Typed read and write wrapper around one SharedPreferences file, named by the constructor and
 * private to this app.
 */
package com.almetra.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

/**
 * @description 保存一些本地相关的数据
 */

public class LocalStorage {
    private final String fileBaseName;
    private final SharedPreferences preferences;
    private final Context context;

    public LocalStorage(Context context, String fileName) {
        this.context = context;
        fileBaseName = fileName;
        preferences = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
    }

    public boolean keyExists(String key) {
        return preferences.contains(key);
    }

    public Map<String, ?> getAll() {
        return preferences.getAll();
    }

    /**
     * An absent key reads as 0, false or the empty string, which looks the same as a stored
     * default value; keyExists tells the two apart.
     */
    public Integer readInt(String key) {
        return preferences.getInt(key, 0);
    }

    public void writeInt(String key, Integer value) {
        // commit writes synchronously on the calling thread, and its boolean result is not used. A
        // null Integer or Long throws NullPointerException when it is unboxed, in this method and
        // in writeLong.
        preferences.edit().putInt(key, value).commit();
    }

    public void writeLong(String key, Long value) {
        preferences.edit().putLong(key, value).commit();
    }

    public Long readLong(String key) {
        return preferences.getLong(key, 0);
    }

    public boolean readBoolean(String key) {
        return preferences.getBoolean(key, false);
    }

    public void writeBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).commit();
    }

    public void writeString(String key, String value) {
        preferences.edit().putString(key, value).commit();
    }

    public String readString(String key) {
        return preferences.getString(key, "");
    }
}
