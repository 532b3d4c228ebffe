/*
 * Gathers device and app identity for the rest of the app: version name and code from
 * PackageManager, language and country from the locale or SIM, a persisted random UUID, the
 * advertising id with a hardware-derived fallback, and a foreground check. getUuid and
 * getAdvertisingId keep their results in PreferenceStore, so later calls return the stored value.
 * getAdvertisingId falls back to getDeviceSerialId when no advertising id can be obtained. The
 * no-argument getAdvertisingId relies on AppState.init having supplied the Application.
 */
package com.milavia.components.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.milavia.components.log.Logger;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.util.List;
import java.util.Locale;
import java.util.UUID;

public class DeviceInfo {

    private final static String TAG = "d";
    private static String uuid;

    /**
     * 设置UUID
     * @param uuid uuid
     */
    public static void setUuid(String uuid) {
        DeviceInfo.uuid = uuid;
    }

    /**
     * 获取当前应用的versionName
     * @param ctx ctx
     * @return 当前应用的versionName
     */
    public static String getVersionName(Context ctx) {
        // Returns null when the package lookup fails, so callers have to handle a missing name.
        PackageManager packageManager = ctx.getPackageManager();
        String versionName = null;
        try {
            versionName = packageManager.getPackageInfo(ctx.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * 获取当前应用的versionCode
     * @param ctx ctx
     * @return 当前应用的versionCode
     */
    public static String getVersionCode(Context ctx) {
        PackageManager packageManager = ctx.getPackageManager();
        String versionCode = null;
        PackageInfo packageInfo;
        try {
            packageInfo = packageManager.getPackageInfo(ctx.getPackageName(), 0);
            // API 28 added getLongVersionCode, which carries the full 64-bit code; older releases
            // only expose the int field.
            if (Build.VERSION.SDK_INT >= 28) {
                versionCode = String.valueOf(packageInfo.getLongVersionCode());
            } else {
                versionCode = String.valueOf(packageInfo.versionCode);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return versionCode;
    }

    /**
     * two letter language code: en, zh & id
     *
     * @return ISO 639 alpha-2 or alpha-3 language code
     */
    public static String getLanguage2() {
        return Locale.getDefault().getLanguage();
    }

    /**
     * 国家码
     * */
    public static String getSimCountry(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String simCountry = "";
        if (tm != null) {
            simCountry = tm.getSimCountryIso();
        }

        // A missing telephony service or a blank SIM ISO falls back to the locale country, which
        // can itself be empty.
        if (StringUtils2.isBlankOrNull(simCountry)) {
            simCountry = Locale.getDefault().getCountry();
        }
        return simCountry;
    }

    /**
     * 获取设备UUID，若没有则随机生成一个
     * @return 设备的UUID
     */
    public static String getUuid() {
        // The stored value wins; a new random UUID is made and persisted only when none is stored,
        // so later calls return the same one.
        String uuid = PreferenceStore.getUuid();
        if (StringUtils2.isBlankOrNull(uuid)) {
            try {
                uuid = UUID.randomUUID().toString();
                PreferenceStore.setUuid(uuid);
            } catch (Exception e) {
                e.printStackTrace();
                Logger.logException(e);
                // On any failure the empty string is returned and nothing is persisted, so the
                // next call tries again.
                uuid = "";
            }
        }
        return uuid;
    }

    //advertisingId 唯一ID
    public static String advertisingId = "";

    /**
     * 获取（唯一）广告ID
     *
     * @param context 应用程序上下文
     * @return （唯一）广告ID
     */
    public static String getAdvertisingId(Context context) {
        //获取存在本地的广告ID，若存在则使用该ID
        advertisingId = PreferenceStore.getGaid();
        //若广告ID不存在
        if (StringUtils2.isBlankOrNull(advertisingId)) {
            // AdvertisingIdClient blocks on a service call and throws when used on the main
            // thread; every exception here is caught and leads to the fallback below.
            try {
                //获取唯一广告ID
                AdvertisingIdClient.Info advertisingIdInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
                String id = advertisingIdInfo.getId();

                if (!StringUtils2.isBlankOrNull(id)) {
                    advertisingId = id;
                    if (!StringUtils2.isBlankOrNull(advertisingId)) {
                        PreferenceStore.setGaid(advertisingId);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The fallback id is returned but not stored in advertisingId, so the next call queries
        // the advertising service again.
        return StringUtils2.isBlankOrNull(advertisingId) ? getDeviceSerialId() : advertisingId;
    }

    /**
     * 获取（唯一）广告ID
     *
     * @return （唯一）广告ID
     */
    public static String getAdvertisingId() {
        // Uses the field filled by an earlier call when it is non-blank, skipping the preference
        // read.
        if (StringUtils2.isBlankOrNull(advertisingId)) {
            return getAdvertisingId(AppState.getApplication());
        }
        return advertisingId;
    }

    /**
     * 判断应用程序是否运行在前台
     *
     * @param ctx 应用程序上下文
     * @return 应用程序是否运行在前台
     */
    @SuppressWarnings("deprecation")
    public static boolean isAppForeground(Context ctx) {
        // API 19 and below, or a null context, always report background.
        if (Build.VERSION.SDK_INT <= 19 || ctx == null) {
            return false;
        }
        ActivityManager am = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return false;
        }
        //Android Api >= 23
        if (Build.VERSION.SDK_INT >= 23) {
            List<ActivityManager.AppTask> appTasks = am.getAppTasks();
            if (appTasks != null && appTasks.size() > 0) {
                int temp = 0;
                for (int i = 0; i < appTasks.size(); i++) {
                    // Sums numActivities across this app's tasks and returns as soon as the
                    // running total is positive; for example, tasks with 0 and then 2 activities
                    // return true on the second.
                    temp += appTasks.get(i).getTaskInfo().numActivities;
                    if (temp > 0) {
                        return true;
                    }
                }
            }
        } else { //Api < 23
            // Before API 23 only the single most recent running task is inspected.
            List<ActivityManager.RunningTaskInfo> taskList = am.getRunningTasks(1);
            if (taskList != null && taskList.size() > 0) {
                ActivityManager.RunningTaskInfo task = taskList.get(0);
                if (task.numActivities > 0) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 获取设备序列ID
     *
     * @return 设备序列ID
     */
    public static String getDeviceSerialId() {
        // Builds a digit string from each Build field's length modulo 10; for example, a
        // 12-character BOARD contributes 2, so identical builds give identical strings.
        String m_szDevIDShort = "35"
                + (Build.BOARD.length() % 10) + (Build.BRAND.length() % 10) + (Build.CPU_ABI.length() % 10)
                + (Build.DEVICE.length() % 10) + (Build.DISPLAY.length() % 10) + (Build.HOST.length() % 10)
                + (Build.ID.length() % 10) + (Build.MANUFACTURER.length() % 10) + (Build.MODEL.length() % 10)
                + (Build.PRODUCT.length() % 10) + (Build.TAGS.length() % 10) + (Build.TYPE.length() % 10)
                + (Build.USER.length() % 10); //13 digits
        String serial;
        try {
            // Build.SERIAL is read by reflection; its hash fills the low 64 bits of the UUID and
            // the digit string's hash the high bits, so the result is the same on every call on
            // one device.
            serial = Build.class.getField("SERIAL").get(null).toString();
            return new UUID(m_szDevIDShort.hashCode(), serial.hashCode()).toString();

        } catch (Exception e) {
            Logger.logException(e);
            // When the field cannot be read, the constant text serial is hashed instead, so the id
            // then depends only on the Build field lengths.
            serial = "serial";

        }
        return new UUID(m_szDevIDShort.hashCode(), serial.hashCode()).toString();
    }

    public static String getChannel() {
        return "GP";
    }

}
