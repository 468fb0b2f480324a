/*
 * Produces an identifier string for the device. getDeviceToken joins the Wi-Fi MAC address, the
 * IMEI with the SIM serial, and the Android ID, adds the package name and returns the MD5 hex of
 * the result. Only when those three values give nothing does it fall back to the MD5 of a random
 * UUID, kept both in a file under external storage and in a private SharedPreferences file, each
 * copy restoring the other when one is lost. The file helpers log and swallow their exceptions.
 */
package com.lantenia.libs.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.lantenia.libs.BaseUIApplication;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.util.UUID;

public class Util_DeviceToken {

    private static Util_DeviceToken util_DeviceToken;
    /**
     * Both paths are computed once, when the class loads.
     */
    private final static File sdcardRootPath = Environment.getExternalStorageDirectory();
    private final static String fileOperationInSDCardPath = sdcardRootPath + "/turning/";
    private final static String DEVICE_TOKEN = "Device_token.bat";

    /**
     * The class holds no instance state, so the lazily created singleton behaves like any other
     * instance.
     */
    public static Util_DeviceToken getInstance() {
        if (util_DeviceToken == null) {
            util_DeviceToken = new Util_DeviceToken();
        }
        return util_DeviceToken;
    }

    public String getDeviceToken() {
        Context context = BaseUIApplication.getInstance();
        String mac, im, androidId, packName;
        // 获取Mac地址
        mac = getMacMsg(context);
        // 获取IMEI序列号
        im = getIMEMsg(context);

        // 获取包名做为备用数据
        packName = getPackName(context);

        // 获取Android ID
        androidId = getAndroidID(context);

        // Null sources are skipped: a MAC and an Android ID with no IMEI give mac + androidId.
        StringBuffer deviceTokenStr = new StringBuffer();
        if (mac != null) deviceTokenStr.append(mac);
        if (im != null) deviceTokenStr.append(im);
        if (androidId != null) deviceTokenStr.append(androidId);

        // Reached only when every hardware value is null or empty, since empty strings add no
        // length either.
        if (deviceTokenStr.length() == 0) {
            String sdDeviceTokenStr = readToSDCard();
            String dataDeviceTokenStr = readToSharedpreferences(context);

            // With no stored copy, a UUID is hashed and written to both stores so later calls on
            // this fallback path return the same token.
            if (dataDeviceTokenStr == null && sdDeviceTokenStr == null) {
                deviceTokenStr.append(UUID.randomUUID().toString());
                String dtStr = MD5Encryption(deviceTokenStr.toString());
                saveToSDCard(dtStr);
                saveToSharedpreferences(context, dtStr);
                return dtStr;
            } else if (dataDeviceTokenStr == null && sdDeviceTokenStr != null) {
                saveToSharedpreferences(context, sdDeviceTokenStr);
                return sdDeviceTokenStr;
            } else if (dataDeviceTokenStr != null) {
                if (!dataDeviceTokenStr.equals(sdDeviceTokenStr))
                    saveToSDCard(dataDeviceTokenStr);
                return dataDeviceTokenStr;
            }
        }

        // Only the hardware path gets here, because the three branches above cover every null
        // combination; a null package name appends the text "null".
        deviceTokenStr.append(packName);

        return MD5Encryption(deviceTokenStr.toString());
    }

    private String getAndroidID(Context context) {
        return Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }

    /**
     * 获取Mac地址
     * */
    private String getMacMsg(Context context) {
        WifiManager wifi = (WifiManager) context
                .getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi.getConnectionInfo();
        return info.getMacAddress();
    }

    /**
     * 获取IMEI序列号
     * */
    private String getIMEMsg(Context context) {
        TelephonyManager tels = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        String imei, sn;
        try {
            imei = tels.getDeviceId();
            sn = tels.getSimSerialNumber();
        } catch (SecurityException e) {
            // Lacking the phone-state permission (privileged apps alone have it on current platform
            // versions) gives no IMEI, as a null one does.
            return null;
        }
        // If getDeviceId gave null but a SIM serial exists, Java concatenation produces "null"
        // followed by the serial.
        if (sn != null)
            imei += sn;
        return imei;

    }

    /**
     * 获取PackName
     * */
    private static String getPackName(Context context) {
        PackageInfo pinfo;
        String packName = null;
        try {
            pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            packName = pinfo.packageName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return packName;
    }

    /**
     * 存储deviceTokenStr
     * */
    private static void saveToSDCard(String content) {
        try {
            // Nothing is written unless external storage is mounted, in which case the token lives
            // only in preferences.
            if (Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED)) {

                File dirFile = new File(fileOperationInSDCardPath);

                if (!dirFile.exists()) {
                    dirFile.mkdirs();
                }

                File file = new File(fileOperationInSDCardPath, DEVICE_TOKEN);
                if (!file.exists()) {
                    file.createNewFile();
                }

                // FileOutputStream truncates, so the file holds only the latest token, with no
                // line terminator.
                OutputStream out = new FileOutputStream(file);
                out.write(content.getBytes());
                out.flush();
                out.close();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 读取设备编号
     * */
    private static String readToSDCard() {

        String deviceTokenStr = null;
        try {
            File file = new File(fileOperationInSDCardPath, DEVICE_TOKEN);
            if (!file.exists()) {
                return null;
            }

            FileInputStream fis = new FileInputStream(file);
            BufferedReader readerSD = new BufferedReader(new InputStreamReader(
                    fis));
            // Only the first line is read and trimmed, which matches the single token saveToSDCard
            // writes.
            deviceTokenStr = readerSD.readLine();
            if (deviceTokenStr != null) {
                // 去掉收尾空格
                deviceTokenStr = deviceTokenStr.trim();
            }

            fis.close();
            readerSD.close();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return deviceTokenStr;
    }

    /**
     * 保存设备号到SharedPreference
     * @param context
     * */
    private static void saveToSharedpreferences(Context context, String content) {

        // 第一个参数 为sharedPreferences的Xml文件的名字 第二个参数是 模式
        SharedPreferences deviceTokenShared = context.getSharedPreferences(
                "device_Token", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = deviceTokenShared.edit();
        editor.putString("device_Token", content);
        editor.commit();

    }

    private static String readToSharedpreferences(Context context) {
        SharedPreferences deviceTokenShared = context.getSharedPreferences(
                "device_Token", Context.MODE_PRIVATE);

        String deviceToken = deviceTokenShared.getString("device_Token", null);

        // An empty stored value counts as missing, so it cannot block the restore branches in
        // getDeviceToken.
        if (deviceToken != null && deviceToken.equals("")) {
            deviceToken = null;
        }

        return deviceToken;

    }

    /**
     * Returns a lowercase hex digest, 32 characters for MD5's 16 bytes, or an empty string if
     * hashing fails.
     */
    private static String MD5Encryption(String str) {
        StringBuffer hexValue = new StringBuffer();
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            char[] charArray = str.toCharArray();
            byte[] byteArray = new byte[charArray.length];

            for (int i = 0; i < charArray.length; i++) {
                // Each char is narrowed to its low 8 bits, so characters above 0xFF do not hash as
                // their UTF-8 bytes.
                byteArray[i] = (byte) charArray[i];
            }
            byte[] md5Bytes = md5.digest(byteArray);

            for (int i = 0; i < md5Bytes.length; i++) {
                int val = md5Bytes[i] & 0xff;
                // Pads values below 16: byte 0x0a becomes "0a", not "a", keeping exactly two
                // characters per byte.
                if (val < 16) {
                    hexValue.append("0");
                }
                hexValue.append(Integer.toHexString(val));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return hexValue.toString();
    }
}
