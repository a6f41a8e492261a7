/*
 * Collects app-wide helpers. It saves small settings in SharedPreferences, converts between dp, sp
 * and px, formats colors, versions, times and phone numbers, looks up drawable ids by name, loads
 * local images and draws rounded bitmaps. Most helpers are static and reach resources through
 * KMApplication.getAppContext(). The instance methods share the theme_mode field, which the
 * constructor loads from the "config" preferences and setTheme_mode resolves and writes back
 * there. Every saved setting except the privacy-agreement flag lives in "config".
 */
package com.garmenix.android_teacher.tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Build;
import android.util.TypedValue;

import com.garmenix.android_teacher.Activity.KMApplication;
import com.garmenix.android_teacher.R;

import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class Business {
    private int theme_mode = 0;
    //是否正在连接
    public boolean isConnect = false;

    public boolean isVoteQuit = false;

    /**
     * With the holder-class idiom the instance is built on the first getInstance call, which is
     * also when the saved theme is first read.
     */
    public static Business getInstance() {
        return Business.SingletonHolder.instance;
    }
    private static class SingletonHolder {
        private static final Business instance = new Business();
    }

    public Business(){
        // The saved value goes through setTheme_mode, so a stored 0 is resolved against the system
        // setting and the result is written back; building the object therefore also writes
        // preferences.
        this.setTheme_mode(KMApplication.getAppContext().getSharedPreferences("config", Context.MODE_PRIVATE).getInt("theme_mode",0));
    }

    public static void setLastDeviceId(String lastDeviceId){
        SharedPreferences sp = KMApplication.getAppContext().getSharedPreferences("config", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("LastDeviceId", lastDeviceId);
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // an immediate getLastDeviceId already sees the new value.
        editor.apply();
    }

    public static String getLastDeviceId(){
        SharedPreferences sp = KMApplication.getAppContext().getSharedPreferences("config", Context.MODE_PRIVATE);
        // An empty string comes back until a device id has been saved.
        String lastId = sp.getString("LastDeviceId", "");
        return lastId;
    }

    public static boolean getSendDeviceFlag(){
        SharedPreferences sp = KMApplication.getAppContext().getSharedPreferences("config", Context.MODE_PRIVATE);
        return sp.getBoolean("sendDeviceInfo", false);
    }

    public static void setSendDeviceFlag(boolean f){
        SharedPreferences sp = KMApplication.getAppContext().getSharedPreferences("config", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("sendDeviceInfo", f);
        editor.apply();
    }

    //同意隐私政策
    public static void setLoginCheck(boolean f){
        // The agreement flag is kept in its own preferences file named by
        // KMConstant.ISAGREE_PROTOCOL_STR rather than in "config", and it reads false until set.
        SharedPreferences sp = KMApplication.getAppContext().getSharedPreferences(KMConstant.ISAGREE_PROTOCOL_STR,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("is_agree", f);
        editor.apply();
    }

    public static boolean getLoginCheck(){
        SharedPreferences sp = KMApplication.getAppContext().getSharedPreferences(KMConstant.ISAGREE_PROTOCOL_STR,Context.MODE_PRIVATE);
        return sp.getBoolean("is_agree", false);
    }

    public static int dp2px(float dpValue) {
        float scale = KMApplication.getAppContext().getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds positive results to the nearest pixel: 3 dp at
        // density 1.5 is 4.5 + 0.5 = 5 px, where plain truncation would give 4.
        return (int) (dpValue * scale + 0.5f);
    }

    public static int px2sp(float pxValue) {
        // scaledDensity includes the user's font scale, so 30 px at scaledDensity 3.0 gives 10 sp.
        float scale = KMApplication.getAppContext().getResources().getDisplayMetrics().scaledDensity;
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * 字体座位单位转后台像素单位
     * @param spVal
     * @return int px
     */
    public static int sp2px(float spVal) {
        // applyDimension converts sp with the display metrics' font scaling, and the added 0.5
        // rounds as in dp2px.
        return (int) (TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_SP,
                spVal,KMApplication.getAppContext().getResources().getDisplayMetrics()) + 0.5f);
    }

    public String getHexString(int color) {
        int alpha = 0xFF & (color >> 24);// 透明度
        int red = (0xFF) & (color >> 16);// 红
        int green = 0xFF & (color >> 8);// 绿
        int blue = 0xFF & color;// 蓝
        // The four channels are split out and packed back into the same int, and %08x prints all
        // eight hex digits in lower case with leading zeros: 0x80FF0000 gives "#80ff0000".
        return String.format("#%08x", alpha << 24 | red << 16 | green << 8 | blue);
    }

    //获取应用版本号
    public int getVersionCode(Context context){
        try {
            String versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            String[] versionNames = versionName.split("\\.");
            // Packs "major.minor.patch" as major*10000 + minor*100 + patch, so "2.3.15" gives
            // 20315; a null name, fewer than three parts or a non-numeric part ends in the catch
            // and yields 0.
            int versionCode =  Integer.parseInt(versionNames[0])*10000 + Integer.parseInt(versionNames[1])*100 + Integer.parseInt(versionNames[2]);
            return versionCode;
        } catch(Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    public String getVersionName(Context context){
        try {
            String versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return versionName;
        } catch(Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public int getColorByInt(int value)
    {
        // Alpha is dropped: red, green and blue each become two hex digits, with a leading 0 added
        // to a single digit, so 0x800A0B0C becomes "#0a0b0c" and comes back from getColorByString
        // as the opaque 0xFF0A0B0C.
        StringBuffer RedTempStr = new StringBuffer();
        String RedString = Integer.toHexString(Color.red(value));
        String GreenString = Integer.toHexString(Color.green(value));
        String BlueString = Integer.toHexString(Color.blue(value));

        if (RedString.length() == 1)
            RedString = "0" + RedString;
        if (GreenString.length() == 1)
            GreenString = "0" + GreenString;
        if (BlueString.length() == 1)
            BlueString = "0" + BlueString;
        // 获取十六进制颜色字符串
        String HexRedTempStr = RedTempStr.append("#").append(RedString)
                .append(GreenString).append(BlueString).toString();

        return getColorByString(HexRedTempStr);
    }

    public int getColorByString(String color) {
        // An empty string maps to white and a missing leading # is added, so "ff0000" parses as
        // red; a null color throws at isEmpty, and text that Color.parseColor cannot read throws
        // IllegalArgumentException.
        if (color.isEmpty()){
            return Color.WHITE;
        }else if (!color.startsWith("#")){
            color = "#"+color;
        }
        return Color.parseColor(color);
    }

    public int getDrawResourceID(String name){
        // This fixed id is returned whenever R.drawable has no field with the given name or
        // reflection fails, because the catch swallows every exception.
        int resourceID = 2131230822;
        try {
            Field field = R.drawable.class.getField(name);
            // The field is static, so the argument passed to getInt is ignored and the value read
            // is the drawable's generated id.
            resourceID = field.getInt(field.getName());

        } catch (Exception e) {
        }
        return resourceID;
    }


    public Bitmap getLocalImg(String strPath){
        // try-with-resources closes the stream on every path; a missing file gives null through
        // the catch, and BitmapFactory itself returns null for data it cannot decode.
        try (FileInputStream fis = new FileInputStream(strPath)) {
            return BitmapFactory.decodeStream(fis);
        }catch (Exception e){
            return null;
        }
    }

    public static String timeToString(long timestamp) {
        // A new SimpleDateFormat on each call means no instance of that non-thread-safe class is
        // shared; the long is formatted as epoch milliseconds in the device's default time zone.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        return  formatter.format(timestamp);
    }

    public static String timeToStringYMDHMS(long timestamp) {
        // Milliseconds follow the seconds after a colon, not a dot.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS");
        return  formatter.format(timestamp);
    }

    public static String timeToYString(long timestamp) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy年");
        return  formatter.format(timestamp);
    }

    public static boolean isApkInDebug(Context context) {
        try {
            ApplicationInfo info = context.getApplicationInfo();
            // Tests the debuggable bit of the application flags; any exception reports false.
            return (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        } catch (Exception e) {
            return false;
        }
    }

    public int getTheme_mode() {
        return theme_mode;
    }

    public void setTheme_mode(int theme_mode) {
        //0为未确定，按系统设置取值：1：浅色，2：深色；Android 10以下版本取3
        if (theme_mode == 0){
            if (Build.VERSION.SDK_INT>=29){
                Configuration configuration = KMApplication.getAppContext().getResources()
                        .getConfiguration();
                int currentMode = configuration.uiMode & Configuration.UI_MODE_NIGHT_MASK;
                // Masking uiMode with UI_MODE_NIGHT_MASK keeps only the night bits; UNDEFINED and
                // any unlisted value leave theme_mode at 0, so the next construction tries to
                // resolve it again.
                switch (currentMode) {
                    case Configuration.UI_MODE_NIGHT_YES:
                        theme_mode = 2;
                        break;
                    case Configuration.UI_MODE_NIGHT_NO:
                        theme_mode = 1;
                        break;
                    case Configuration.UI_MODE_NIGHT_UNDEFINED:
                        theme_mode = 0;
                        break;
                    default:
                        break;
                }
            }else {
                theme_mode = 3;
            }
        }

        // The resolved value, not the caller's 0, is saved, so once 1, 2 or 3 is stored later runs
        // keep it instead of following the system setting.
        this.theme_mode = theme_mode;
        SharedPreferences sp = KMApplication.getAppContext().getSharedPreferences("config", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("theme_mode", theme_mode);
        editor.apply();
    }

    public static String cutPhoneNum(String newStr,boolean eye) {
        // Builds 3-4-4 groups by inserting spaces at index 3 and 8 through recursion, after
        // cutting the input to 13 characters. Tracing "13812345678" with eye true: no space at 3
        // gives "138 12345678", no space at 8 gives "138 1234 5678", then the middle group is
        // masked to "138 **** 5678"; with eye false the spaced form is returned.
        if (newStr.length()>13){
            return cutPhoneNum(newStr.substring(0,13),eye);
        }
        if (newStr.length() > 3) {
            if (newStr.substring(3, 4).equals(" ")) {
                if (newStr.length() > 8) {
                    if (newStr.substring(8, 9).equals(" ")) {
                        if (eye){
                            newStr = newStr.substring(0,3)+" **** "+newStr.substring(9);
                        }else {
                            return newStr;
                        }
                        return newStr;
                    } else {
                        return cutPhoneNum(newStr.substring(0, 8) + " " + newStr.substring(8),eye);
                    }
                }
                // A space at index 3 with 8 or fewer characters returns the partial form as typed,
                // for example "138 12".
                return newStr;
            } else {
                return cutPhoneNum(newStr.substring(0, 3) + " " + newStr.substring(3),eye);
            }
        }
        // Three characters or fewer come back untouched; a null argument throws at length().
        return newStr;
    }

    public static int systemLanguage(){
        Resources resources = KMApplication.getAppContext().getResources();
        Locale locale = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            // From API 24 the first entry of the locale list is used; older versions read the
            // single locale field.
            locale = resources.getConfiguration().getLocales().get(0);
        }else{
            locale = resources.getConfiguration().locale;
        }
        // Returns 0 for Chinese, 1 when the language tag carries the Hant script, and 2 for any
        // other language; only the tag text is checked, so a zh-TW tag without an explicit script
        // gives 0.
        if (locale.getLanguage().contains("zh")){
            if (locale.toLanguageTag().contains("zh-Hant")){
                return 1;
            }
            return 0;
        }else {
            return 2;
        }
    }

    public static Bitmap roundBitmapByShader(Bitmap bitmap,
                                             int outWidth,
                                             int outHeight,
                                             int radius) {
        if (bitmap == null) {
            return null;
        }

        // Each axis is scaled on its own so the source fills the output exactly and stretches if
        // the aspect ratios differ: a 200x100 source drawn at 100x100 gets scales 0.5 and 1.0.
        float widthScale = outWidth * 1f / bitmap.getWidth();
        float heightScale = outHeight * 1f / bitmap.getHeight();
        Matrix matrix = new Matrix();
        matrix.setScale(widthScale, heightScale);

        // 创建着色器
        BitmapShader bitmapShader = new BitmapShader(bitmap, Shader.TileMode.CLAMP,
                Shader.TileMode.CLAMP);
        // 给着色器配置matrix
        bitmapShader.setLocalMatrix(matrix);

        // The new ARGB_8888 bitmap starts fully transparent, so the area outside the rounded
        // rectangle stays see-through; a zero or negative output size makes createBitmap throw.
        Bitmap target = Bitmap.createBitmap(outWidth, outHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(target);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setShader(bitmapShader);

        RectF rect = new RectF(0, 0, outWidth, outHeight);
        // 先画了一个带圆角的矩形
        canvas.drawRoundRect(rect, radius, radius, paint);
        return target;
    }

}
