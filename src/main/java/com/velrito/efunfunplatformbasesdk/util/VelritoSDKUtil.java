/*
 * Static helpers used across the SDK for network checks, device identifiers, input checks by
 * regex, share and URL intents, toasts, bitmaps and locale codes. getMachineCode keeps one
 * generated id in two places: the private "velrito" SharedPreferences and a file under
 * getGuestFilePath. Each call restores whichever copy is missing, so the id outlives clearing
 * either one. The Pattern fields are compiled in the static block before any validate method runs,
 * and one Toast field is shared by every showToast call. getIMEI never returns null, and sendMsg
 * and getAndroidEmulatorData build on it.
 */
package com.velrito.efunfunplatformbasesdk.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * SDK 的工具类，封装常用功能
 */
public class VelritoSDKUtil {

    private static final String TAG = VelritoSDKUtil.class.getSimpleName();

    /**
     * Compiled once in the static block below, so each validate call only has to create a Matcher.
     */
    private static Pattern EmailPattern;
    private static Pattern PasswordPattern;
    private static Pattern accountPattern;
    private static final String ACCOUNT_REGEX = "^[a-zA-Z0-9]+$";

    private static final String PASSWORD_REGEX = "^[a-zA-Z0-9._]+$";

    /**
     * The local part allows letters, digits, underscore, hyphen and dot. The domain is either one
     * or more "label." parts followed by a 2 to 4 letter ending, or a bracketed dotted-number form
     * with an optional closing bracket. A domain with no dot fails, because at least one "label."
     * is needed before the ending.
     */
    private static final String EMAIL_REGEX = "^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$";

    /**
     * These are the codes getLanguageCode returns, though it only ever returns EN_US, ZH_TW or
     * ZH_CN; a Hong Kong locale is reported as ZH_TW.
     */
    public static final String ZH_CN = "ZH_CN";

    public static final String ZH_TW = "ZH_TW";

    public static final String EN_US = "EN_US";

    public static final String ZH_HK = "ZH_HK";

    public static final String CN = "CN";
    public static final String TW = "TW";
    public static final String HK = "HK";

    /**
     * Compared case-insensitively against Locale.getLanguage() in getLanguageCode.
     */
    public static final String EN_PRE = "en";

    public static final String ZH_PRE = "zh";

    static {
        EmailPattern = Pattern.compile(EMAIL_REGEX, Pattern.CASE_INSENSITIVE);
        PasswordPattern = Pattern.compile(PASSWORD_REGEX, Pattern.CASE_INSENSITIVE);
        accountPattern = Pattern.compile(ACCOUNT_REGEX, Pattern.CASE_INSENSITIVE);
    }


    /**
     * 检测网络是否打开
     */
    public static boolean checkNetworkState(Context context) {
        // Stays false when there is no ConnectivityManager or no active network, so both cases
        // read as offline.
        boolean flag = false;
        ConnectivityManager manager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager != null)
            if (manager.getActiveNetworkInfo() != null)
                flag = manager.getActiveNetworkInfo().isAvailable();
        return flag;
    }

    /**
     * 获取手机设备的IMEI号
     */
    public static String getIMEI(Context context) {
        // Any exception is caught, such as a SecurityException when READ_PHONE_STATE is not
        // granted, and the method falls through to the empty-string return.
        try {
            TelephonyManager tm = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            String imei = tm.getDeviceId();
            if (imei != null) {
                VelritoLog.i(TAG, " imei = " + imei);
                return imei;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Callers get "" rather than null when no id is available.
        return "";

    }

    /**
     * 发短信
     */
    public static void sendMsg(Context context, String msg) {
        // An empty id from getIMEI is taken to mean the device cannot send SMS, so a toast is
        // shown instead of opening a composer.
        String phoneNumber = getIMEI(context);
        if (phoneNumber == null || "".equals(phoneNumber.trim())) {
            Toast.makeText(context, "this machine is not a phone!",
                    Toast.LENGTH_SHORT).show();

        } else {
            // An smsto: URI with no number opens the messaging composer with sms_body prefilled,
            // and the user picks the recipient.
            Uri smsToUri = Uri.parse("smsto:");
            Intent mIntent = new Intent(Intent.ACTION_SENDTO, smsToUri);
            mIntent.putExtra("sms_body", msg);
            context.startActivity(mIntent);

        }
    }

    /**
     * 获取手机的唯一标示
     */
    public static String getMachineCode(Context context) {

        // The preference copy is read first. Its value is accepted only if it is non-empty and
        // does not start with the text "null".
        SharedPreferences sp = context.getSharedPreferences("velrito",
                Context.MODE_PRIVATE);
        boolean hasCode = sp.getBoolean("hasMachineCode", false);
        String filePath = getGuestFilePath();
        String fileName = "machine_code.file";
        if (hasCode) {
            String machineCode = sp.getString("machineCode", "");
            if (machineCode != null && !machineCode.equals("") && !machineCode.startsWith("null")) {
                // The preference copy is good, so the file copy is rewritten if it was deleted.
                // Write errors are only printed, and the code is returned either way.
                if (!FileUtil.isFileExist(filePath, fileName)) {
                    try {

                        FileUtil.writeFile(filePath, fileName, machineCode);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                return machineCode;
            }
        }
        // There is no usable preference value, so the method falls back to the file, skipping a
        // path ending in "null". A non-empty file value is copied back into preferences so later
        // calls take the faster branch above.
        if (filePath != null
                && !filePath.endsWith("null")
                && FileUtil.isFileExist(filePath, fileName)) {

            try {
                String fileMachineCode = FileUtil.readFile(
                        filePath, fileName);
                if (fileMachineCode != null && !fileMachineCode.equals("")) {
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putBoolean("hasMachineCode", true);
                    editor.putString("machineCode", fileMachineCode);
                    editor.commit();
                    return fileMachineCode;
                }
            } catch (IOException e1) {
                VelritoLog.e(TAG,"read file fail");
                e1.printStackTrace();
            }

        }

        // Neither copy exists, so a new code is built as GAME_CODE, then the current millis, then
        // a random value from 0 to 999. For example, Math.random() of 0.4271 gives 427.1, which is
        // cast to 427.
        String machineCode = VelritoConstant.GAME_CODE + System.currentTimeMillis()
                + (int) (Math.random() * 1000);


        try {
            // Preferences are committed before the file write. If the write fails, the code still
            // survives in preferences and is returned.
            SharedPreferences.Editor editor = sp.edit();
            editor.putBoolean("hasMachineCode", true);
            editor.putString("machineCode", machineCode);
            editor.commit();

            FileUtil.writeFile(
                    filePath, fileName, machineCode);

        } catch (IOException e1) {
            VelritoLog.e(TAG,"write file is fail!");
            e1.printStackTrace();

        }

        return machineCode;

    }


    /**
     * Returns <sdcard>/velrito/<GAME_CODE> when FileUtil reports an SD card, and otherwise
     * /data/data/velrito/<GAME_CODE>. It never returns null, although getMachineCode still checks
     * for null.
     */
    private static String getGuestFilePath() {
        String path = null;
        if (FileUtil.isSdCardAvailable()) {
            path = FileUtil.getSdCardPath()+ File.separator + "velrito"
                    + File.separator + VelritoConstant.GAME_CODE;
        } else {

            path = File.separator + "data" + File.separator
                    + "data" + File.separator + "velrito" + File.separator
                    + VelritoConstant.GAME_CODE;
        }

        return path;
    }

    //分享至line
    public static void shareLine(Context context, String message) {
        // The message is appended as it is to Line's text-share URL. ACTION_VIEW lets the system
        // choose the Line app or a browser to open it.
        String path = "http://line.me/R/msg/text/?" + message;
        Uri uri = Uri.parse(path);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        context.startActivity(intent);
    }

    /**
     * Launches the Line package with the given uri as VIEW data. When the package has no launch
     * intent, it throws NameNotFoundException, which the caller must handle.
     */
    private static void shareLineByApp(Context context, Uri uri, String message) throws PackageManager.NameNotFoundException {
        PackageManager packageManager = context.getPackageManager();
        Intent intent = packageManager.getLaunchIntentForPackage("jp.naver.line.android");
        if (intent != null){
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(uri);
            context.startActivity(intent);
        } else {
            throw new PackageManager.NameNotFoundException();
        }
    }

    /**
     * Parses newUrl and hands it to the system with ACTION_VIEW, so the platform chooses the app
     * or browser that opens it.
     */
    public static void openNewUrl(Context context,String newUrl){
        String packageName = "";
        Uri uri = Uri.parse(newUrl);
        try {
            PackageManager mPackageManager = context.getPackageManager();
            mPackageManager.getLaunchIntentForPackage(packageName);

        } catch (Exception e) {
            VelritoLog.e("share","can not find line app!!!");

        }
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
       context.startActivity(intent);

    }

    /**
     * 邮箱的验证
     */
    public static boolean validateEmail(String str) {
        // matches() requires the whole string to fit the pattern, and a null str throws
        // NullPointerException.
        Matcher matcher = EmailPattern.matcher(str);
        return matcher.matches();
    }

    /**
     * 密码格式的验证
     */
    public static boolean validatePassword(String str) {
        // The whole string must be letters, digits, dots or underscores. An empty string fails
        // because of the +, and there is no length limit.
        Matcher matcher = PasswordPattern.matcher(str);
        return matcher.matches();
    }


    /**
     * One Toast is shared by all calls and built on the application context, so it holds no
     * Activity.
     */
    private static Toast toast = null;

    /**
     * 提示信息
     */
    public static void showToast(Context context, CharSequence messageStr) {
        // Reusing the Toast with setText replaces the text on screen instead of queuing a new
        // toast for each call.
        if (toast == null) {
            toast = Toast.makeText(context.getApplicationContext(), messageStr, Toast.LENGTH_SHORT);
        } else {
            toast.setText(messageStr);
        }
        toast.show();
    }

    public static boolean validateAccount(String str) {
        // Letters and digits only, with at least one character.
        Matcher matcher = accountPattern.matcher(str);
        return matcher.matches();
    }

    /**
     * 检测网络类型
     */
    public static int checkNetworkType(Context context) {
        // -1 means there is no available network. Mobile subtypes map to fixed codes, for example
        // LTE to 70 and HSPAP to 67, and unknown subtypes map to 99. Wi-Fi, Ethernet and WiMAX all
        // give 50, and other types give 99.
        int type = -1;
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        if (info != null && info.isAvailable()) {
            if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                switch (info.getSubtype()) {
                    case TelephonyManager.NETWORK_TYPE_UMTS: {
                        type = 60;
                        break;
                    }
                    case TelephonyManager.NETWORK_TYPE_EVDO_0: {
                        type = 61;
                        break;
                    }
                    case TelephonyManager.NETWORK_TYPE_EVDO_A: {
                        type = 62;
                        break;
                    }
                    case TelephonyManager.NETWORK_TYPE_HSDPA: {
                        type = 64;
                        break;
                    }
                    case TelephonyManager.NETWORK_TYPE_HSUPA: {
                        type = 65;
                        break;
                    }
                    case TelephonyManager.NETWORK_TYPE_HSPA: {
                        type = 66;
                        break;
                    }
                    case TelephonyManager.NETWORK_TYPE_LTE: {
                        type = 70;
                        break;
                    }
                    case TelephonyManager.NETWORK_TYPE_EHRPD: {
                        type = 71;
                        break;
                    }
                    case TelephonyManager.NETWORK_TYPE_HSPAP: {
                        type = 67;
                        break;
                    }
                    case TelephonyManager.NETWORK_TYPE_GPRS: {
                        type = 52;
                        break;
                    }
                    case TelephonyManager.NETWORK_TYPE_IDEN: {
                        type = 55;
                        break;
                    }
                    case TelephonyManager.NETWORK_TYPE_EDGE: {
                        type = 53;
                        break;
                    }
                    case TelephonyManager.NETWORK_TYPE_EVDO_B: {
                        type = 63;
                        break;
                    }
                    case TelephonyManager.NETWORK_TYPE_1xRTT: {
                        type = 59;
                        break;
                    }
                    case TelephonyManager.NETWORK_TYPE_CDMA: {
                        type = 54;
                        break;
                    }

                    default: {
                        type = 99;
                        break;
                    }
                }
            } else if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                type = 50;
            } else if (info.getType() == ConnectivityManager.TYPE_DUMMY) {
                type = 99;
            } else if (info.getType() == ConnectivityManager.TYPE_ETHERNET) {
                type = 50;
            } else if (info.getType() == ConnectivityManager.TYPE_WIMAX) {
                type = 50;
            } else {
                type = 99;
            }
        }
        return type;
    }

    /**
     * 以最省内存的方式读取本地资源的图片
     */
    public static Bitmap readBitMap(Context context, int resId) {
        // RGB_565 stores 2 bytes per pixel instead of the 4 used by ARGB_8888 and drops alpha.
        // inPurgeable lets older platform releases reclaim the pixel memory.
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inPreferredConfig = Bitmap.Config.RGB_565;
        opt.inPurgeable = true;
        InputStream is = context.getResources().openRawResource(resId);
        Bitmap bitmap = BitmapFactory.decodeStream(is, null, opt);
        // The stream is closed after decoding, and a close failure is only printed. decodeStream's
        // result, which may be null, is returned as it is.
        try {
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * bitmap转成byte[]
     */

    public static byte[] bitmapToBytes(Bitmap bitmap) {
        // Returns null for a null bitmap. PNG is lossless, so the quality value of 100 has no
        // effect.
        byte[] bytes = null;
        if (bitmap != null) {
            ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteStream);
            bytes = byteStream.toByteArray();
        }
        return bytes;
    }

    /**
     * 获取手机的语言信息
     */
    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    /**
     * 获取手机的国家信息
     */
    public static String getCountry() {
        return Locale.getDefault().getCountry();
    }

    /**
     * Only en and zh are told apart. zh with TW or HK gives ZH_TW, any other zh gives ZH_CN, and
     * every other language falls to the EN_US default. For example, zh-HK gives ZH_TW, zh-SG gives
     * ZH_CN and fr-FR gives EN_US.
     */
    public static String getLanguageCode() {
        String language = getLanguage();
        String country = getCountry();
        String languageCode = EN_US;
        if (EN_PRE.equalsIgnoreCase(language)) {
            languageCode = EN_US;
        } else if (ZH_PRE.equalsIgnoreCase(language)) {
            if (TW.equalsIgnoreCase(country) || HK.equalsIgnoreCase(country)) {
                languageCode = ZH_TW;
            } else {
                languageCode = ZH_CN;
            }

        }
        return languageCode;
    }

    /**
     * 获取是否为游客账号的资源信息
     */

    public static String isGuest(Context context) {
        // Any exception from getResString is swallowed, and the empty string is returned.
        String isGuest = "";
        try {
            isGuest = VelritoBasePlatform.getResString(context,
                    "velrito_guest");
        } catch (Exception exception) {

        }
        return isGuest;
    }

    /**
     * Gathers values into a map with the keys androidSerial, androidIMEI, androidNetworkOperator
     * and androidBuildDetails. Null values are replaced by "", so all four keys are always
     * present.
     */
    public static Map<String, String> getAndroidEmulatorData(Context context) {
        Map<String, String> emulator = new HashMap<String, String>();
        StringBuilder buildDetails = new StringBuilder();

        // Check a handful of system properties, most simulators have some sort of identifying features here.
        String androidSerial = android.os.Build.SERIAL;
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String androidIMEI = getIMEI(context);
        String androidNetworkOperator = tm.getNetworkOperatorName();
        // Fingerprint, device, model, brand, product, manufacturer and hardware are joined with "
        // , " and then lowercased as one string.
        buildDetails.append(android.os.Build.FINGERPRINT).append(" , ").append(android.os.Build.DEVICE).append(" , ");
        buildDetails.append(android.os.Build.MODEL).append(" , ").append(android.os.Build.BRAND).append(" , ");
        buildDetails.append(android.os.Build.PRODUCT).append(" , ").append(android.os.Build.MANUFACTURER).append(" , ");
        buildDetails.append(android.os.Build.HARDWARE);
        String androidBuildDetails = buildDetails.toString().toLowerCase();

        if (androidSerial == null) {
            androidSerial = "";
        }
        emulator.put("androidSerial", androidSerial);
        if (androidIMEI == null) {
            androidIMEI = "";
        }
        emulator.put("androidIMEI", androidIMEI);
        if (androidNetworkOperator == null) {
            androidNetworkOperator = "";
        }
        emulator.put("androidNetworkOperator", androidNetworkOperator);
        emulator.put("androidBuildDetails", androidBuildDetails);
        return emulator;
    }
}
