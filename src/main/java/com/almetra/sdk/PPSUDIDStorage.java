/*
 * Keeps three string values (udid_value, uuid_value and adid_value) in a LocalStorage named
 * "udid_file". Setters are synchronized and store null as "", while getters return whatever
 * LocalStorage reads; PPSUDIDCreater uses the uuid and adid keys as its second cache level.
 */
package com.almetra.sdk;

import android.content.Context;
import android.util.Log;

import com.almetra.sdk.utils.LocalStorage;

public class PPSUDIDStorage {

    private static final String TAG = "PPSUDIDStorage";
    private static final String UDID_STORAGE = "udid_file";

    private LocalStorage storage;

    public PPSUDIDStorage(Context context) {
        if (context == null) {
            Log.e(TAG, "context： null");
        }
        // A null context is only logged and still passed to LocalStorage.
        storage = new LocalStorage(context, UDID_STORAGE);
    }

    /**
     * 获取当前缓存的 UDID 值
     * @return 设备标识符
     */
    public String currentUDID() {
        // The value is read twice, once for the log and once for the result.
        Log.i(TAG, "Read current UDID： " + storage.readString("udid_value"));
        return storage.readString("udid_value");
    }

    /**
     * 缓存设备标识符
     * @param udid 设备标识符
     */
    public synchronized void setUDID(String udid) {
        if (udid == null) {
            udid = "";
        }
        Log.i(TAG, "Storage setUDID： " + udid);
        storage.writeString("udid_value", udid);
    }


    public synchronized void setUUID(String uuid){
        if (uuid == null) {
            uuid = "";
        }
        Log.i(TAG, "Storage uuid： " + uuid);
        storage.writeString("uuid_value", uuid);
    }

    public String getUUID(){
        return storage.readString("uuid_value");
    }

    public synchronized void setADID(String adid){
        if (adid == null) {
            adid = "";
        }
        Log.i(TAG, "Storage ADID： " + adid);
        // Storing "" for null means a later getADID yields an empty string, which PPSUDIDCreater
        // treats as no cached id.
        storage.writeString("adid_value", adid);
    }
    public String getADID(){
        return storage.readString("adid_value");
    }
}
