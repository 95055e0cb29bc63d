/*
 * Produces a device identifier that is either the advertising id or a random UUID, each kept in
 * two caches: PPSUDIDStorage and a file under external storage in a folder named after the app
 * package. Each lookup tries the external file first, then PPSUDIDStorage, and only then the
 * source, which is Play services for the advertising id or UUID.randomUUID for the UUID. A freshly
 * obtained value is written back to both caches. create picks the path, and when the advertising
 * id is missing or abnormal it substitutes the UUID and also stores it under the ADID caches.
 */
package com.almetra.sdk;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.almetra.sdk.utils.PermissionsChecker;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Locale;
import java.util.UUID;

public class PPSUDIDCreater {

    private static final String TAG = "PPSUDIDCreater"; // 日志 TAG

    private PPSUDIDStorage deviceStorage;
    private Context context;
    private final static String FILE_CACHE_ADID_NAME = "/adid.info";
    private final static String FILE_CACHE_UUID_NAME = "/game.info";

    /**
     * Reads UnityPlayer.currentActivity, so this must be constructed while a Unity activity
     * exists; the application context is kept for permission checks, storage and package lookup.
     */
    public PPSUDIDCreater() {
        context = UnityPlayer.currentActivity.getApplicationContext();
        deviceStorage = new PPSUDIDStorage(context);
    }

    /**
     * With isForceUseUUID true the advertising id is never looked up; otherwise the UUID is only a
     * fallback for an abnormal advertising id.
     */
    public String create(boolean isForceUseUUID) {
        Log.i(TAG, "isForceUseUUID:" + isForceUseUUID);
        String deviceId;
        if (isForceUseUUID) {
            deviceId = getUUID();
        } else {
            deviceId = getADID();
            if (isAbnormalId(deviceId)) {
                Log.i(TAG, "ADID is abnormalId.");
                deviceId = getUUID();
                // Writing the fallback UUID into both ADID caches makes the next getADID return it
                // from the file or storage, so later calls give the same id without asking Play
                // services again.
                deviceStorage.setADID(deviceId);
                saveADIDToExternal(deviceId);
            }
        }
        Log.i(TAG, "deviceId:" + deviceId);
        return deviceId;
    }

    /**
     * Abnormal means empty, fewer than 8 characters, or, after uppercasing and dropping everything
     * but letters and digits, every remaining character the same. For example "0000-0000" has
     * length 9, filters to "00000000" and is abnormal, while "ab12cd34" is not; an id that filters
     * to nothing, such as "--------", also stays abnormal because the loops never run.
     */
    private boolean isAbnormalId(String id) {
        if (TextUtils.isEmpty(id)) {
            Log.i(TAG, "ADID empty.");
            return true;
        }
        if (id.length() < 8) {
            Log.i(TAG, "ADID length < 8.");
            return true;
        }
        String filterId = id.toUpperCase(Locale.US).replaceAll("[^0-9A-Z]+", "");
        // 过滤后所有字符都相同（如全 0）视为异常
        boolean isAbnormal = true;
        // The first differing pair clears the flag; the break only leaves the inner loop, but
        // nothing sets the flag back to true, so the result stands.
        for (int i = 0; i < filterId.length(); i++) {
            for (int j = i + 1; j < filterId.length(); j++) {
                if (filterId.charAt(i) != filterId.charAt(j)) {
                    isAbnormal = false;
                    break;
                }
            }
        }
        return isAbnormal;
    }

    /**
     * Gets the advertising id from the caches or from Google Play services.
     */
    private String getADID() {
        String id = getADIDFromExternal();
        if (!TextUtils.isEmpty(id)) {
            Log.i(TAG, "create ADID(File ExternalStorage):" + id);
            return id;
        }

        // 获取PPSUDIDStorage缓存的id
        id = deviceStorage.getADID();
        if (!TextUtils.isEmpty(id)) {
            Log.i(TAG, "create ADID(PPSUDIDStorage):" + id);
            return id;
        }

        // 获取谷歌 ADID
        AdvertisingIdClient.Info info = getAdvertisingIdInfo(context);
        if (info != null) {
            id = info.getId();
        }

        // 存入缓存并返回
        if (!TextUtils.isEmpty(id)) {
            deviceStorage.setADID(id);
            saveADIDToExternal(id);
        }

        return id;
    }

    private String getUUID() {
        String id = getUUIDFromExternalUUID();
        if (!TextUtils.isEmpty(id)) {
            Log.i(TAG, "create UUID(File ExternalStorage):" + id);
            return id;
        }

        // 获取PPSUDIDStorage缓存的id
        id = deviceStorage.getUUID();
        if (!TextUtils.isEmpty(id)) {
            Log.e(TAG, "get UUID(PPSUDIDStorage):" + id);
            return id;
        }

        // A new UUID is generated only when neither cache holds one, and it is stored in both so
        // every later call returns it.
        id = UUID.randomUUID().toString();
        deviceStorage.setUUID(id);
        saveUUIDToExternal(id);
        return id;
    }

    private String getADIDFromExternal() {
        // Without WRITE_EXTERNAL_STORAGE the file cache is skipped and "" is returned, so the
        // lookup falls through to PPSUDIDStorage.
        if (PermissionsChecker.lacksPermissions(context, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            return "";
        }
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            /*存外部的绝对路径*/
            Log.i(TAG, "sdcard path:" + Environment.getExternalStorageDirectory() + "/");
            File adidFile = externalADIDFile();
            if (!adidFile.exists()) {
                return "";
            }
            try {
                FileInputStream fis = new FileInputStream(adidFile);
                // The whole file is read in one call sized by available(), and the bytes are
                // decoded with the platform default charset, the same one write uses for encoding.
                byte[] bt = new byte[fis.available()];
                fis.read(bt);
                fis.close();
                Log.i(TAG, "FromExternal adid:" + new String(bt));
                return new String(bt);
            } catch (Exception e) {
                Log.e(TAG, "FromExternal adid fail!");
                e.printStackTrace();
                return "";
            }
        }
        return "";
    }

    private String getUUIDFromExternalUUID() {
        if (PermissionsChecker.lacksPermissions(context, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            return "";
        }
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            /*存外部的绝对路径*/
            Log.i(TAG, "sdcard path:" + Environment.getExternalStorageDirectory() + "/");
            File uuidFile = externalUUIDFile();
            if (!uuidFile.exists()) {
                return "";
            }
            try {
                FileInputStream fis = new FileInputStream(uuidFile);
                byte[] bt = new byte[fis.available()];
                fis.read(bt);
                fis.close();
                Log.i(TAG, "restore uuid:" + new String(bt));
                return new String(bt);
            } catch (Exception e) {
                Log.e(TAG, "restore uuid fail!");
                e.printStackTrace();
                return "";
            }
        }
        return "";
    }

    private void saveADIDToExternal(String adid) {
        if (PermissionsChecker.lacksPermissions(context, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            return;
        }
        if (TextUtils.isEmpty(adid)) {
            return;
        }
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            /*存外部的绝对路径*/
            Log.i(TAG, "sdcard path:" + Environment.getExternalStorageDirectory() + "/");
            // Only the package-named folder itself is created with mkdir; if that fails, the later
            // write throws and is only logged.
            String file_root = Environment.getExternalStorageDirectory().getPath() + "/" + getAppPackageName(context);
            File dirFile = new File(file_root);
            /*判断文件夹是否存在,如果不存在就创建，否则不创建*/
            if (!dirFile.exists()) {
                dirFile.mkdir();
            }
            File adidFile = externalADIDFile();
            if (!adidFile.exists()) {
                write(adidFile, adid);
            } else {
                // An existing file is rewritten only when its content, read back through
                // getADIDFromExternal, differs from the new id.
                String cacheAdid = getADIDFromExternal();
                if (!TextUtils.equals(cacheAdid, adid)) {
                    write(adidFile, adid);
                }
            }
        }
    }

    private void saveUUIDToExternal(String uuid) {
        if (PermissionsChecker.lacksPermissions(context, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            return;
        }

        if (TextUtils.isEmpty(uuid)) {
            return;
        }
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            /*存外部的绝对路径*/
            Log.i(TAG, "sdcard path:" + Environment.getExternalStorageDirectory() + "/");
            String file_root = Environment.getExternalStorageDirectory().getPath() + "/" + getAppPackageName(context);
            File dirFile = new File(file_root);
            /*判断文件夹是否存在,如果不存在就创建，否则不创建*/
            if (!dirFile.exists()) {
                dirFile.mkdir();
            }
            File uuidFile = externalUUIDFile();
            if (!uuidFile.exists()) {
                write(uuidFile, uuid);
            } else {
                // Same compare-before-write rule as for the advertising id file, so an unchanged
                // UUID causes no file write.
                String cacheUuid = getUUIDFromExternalUUID();
                if (!TextUtils.equals(cacheUuid, uuid)) {
                    write(uuidFile, uuid);
                }
            }
        }
    }

    private File externalADIDFile() {
        // The name already starts with "/", giving a path like
        // "<external>/com.pellatro.android//adid.info", which File collapses to a single
        // separator.
        return new File(Environment.getExternalStorageDirectory() + "/" + getAppPackageName(context) + "/" + FILE_CACHE_ADID_NAME);
    }

    private File externalUUIDFile() {
        return new File(Environment.getExternalStorageDirectory() + "/" + getAppPackageName(context) + "/" + FILE_CACHE_UUID_NAME);
    }

    /**
     * 写入文件
     */
    private void write(File file, String content) {
        // The stream is closed by try-with-resources; any failure is logged and swallowed, so the
        // caller still returns the id it holds in memory.
        try (FileOutputStream fos = new FileOutputStream(file)) {
            fos.write(content.getBytes());
            Log.i(TAG, "save id success");
        } catch (Exception e) {
            e.getStackTrace();
            Log.e(TAG, "save id failed");
        }
    }

    // 获取设备的ADID对象
    private AdvertisingIdClient.Info getAdvertisingIdInfo(Context cx) {
        AdvertisingIdClient.Info adInfo = null;
        try {
            adInfo = AdvertisingIdClient.getAdvertisingIdInfo(cx);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return adInfo;
    }

    private static String getAppPackageName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).packageName;
        } catch (Exception e) {
            Log.e(TAG, "Exception", e);
            // With "" as the package name, the cache paths point at a file directly in the
            // external storage root.
            return "";
        }
    }

}
