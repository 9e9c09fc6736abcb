/*
 * Helpers around PackageManager for the current app, reached through AppContext, or for a named
 * package: version info, signature MD5, APK install and process exit.
 */
package com.lanrenia.sdk.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import com.lanrenia.sdk.app.AppContext;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

public class PackageUtils {

    // 尝试获取包信息对象
    private static PackageInfo findPackageInfo(final Context context, final String packageName) {
        PackageManager packageManager = context.getPackageManager();  //获取packagemanager
        PackageInfo packageInfo;
        try {
            packageInfo = packageManager.getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
        return packageInfo;
    }

    // 获得当前应用包信息对象
    private static PackageInfo getCurrentPackageInfo() {
        Context context = AppContext.getContext();
        return findPackageInfo(context, context.getPackageName());
    }

    public static String getPackageName() {
        return AppContext.getContext().getPackageName();
    }

    // 获得当前应用版本号
    public static int getVersionCode() {
        return getCurrentPackageInfo().versionCode;
    }

    // 获得当前应用版本名
    public static String getVersionName() {
        return getCurrentPackageInfo().versionName;
    }

    // 获得包的版本号
    public static int getVersionCodeOf(final Context context) {
        return findPackageInfo(context, context.getPackageName()).versionCode;
    }

    // 获取当前应用签名
    public static String getSignatureMd5() {
        return getSignatureMd5Of(AppContext.getContext(), getPackageName());
    }

    // 获取已安装指定包名的签名md5
    public static String getSignatureMd5Of(final Context context, final String packageName) {
        // An empty string means no installed package matched the name.
        Signature signature = findInstalledSignature(context, packageName);
        if (signature == null) {
            return "";
        }

        return md5Hex(signature.toByteArray());
    }

    // 获得签名对象
    public static Signature findInstalledSignature(Context context, String packageName) {
        PackageManager packageManager = context.getPackageManager();
        // Lists all installed packages with their signatures and returns the first signature of
        // the one whose name matches.
        List<PackageInfo> packageInfos = packageManager.getInstalledPackages(PackageManager.GET_SIGNATURES);

        for (PackageInfo packageInfo : packageInfos) {
            if (packageInfo.packageName.equals(packageName)) {
                return packageInfo.signatures[0];
            }
        }

        return null;
    }

    /**
     * Produces lowercase hex, two characters per byte, so a 16-byte MD5 digest becomes 32
     * characters. If MD5 is unavailable the result is an empty string.
     */
    public static String md5Hex(byte[] bytes) {
        StringBuffer hex = new StringBuffer();
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.reset();
            md.update(bytes);
            byte[] digest = md.digest();
            for (int i = 0; i < digest.length; i++) {
                // Pads bytes below 0x10: 0x0A gives "a", which is padded to "0a", so every byte
                // adds exactly two characters.
                if (Integer.toHexString(0xFF & digest[i]).length() == 1) {
                    hex.append("0").append(Integer.toHexString(0xFF & digest[i]));
                } else {
                    hex.append(Integer.toHexString(0xFF & digest[i]));
                }
            }
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return hex.toString();
    }

    public static void installApk(Context context, File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // From API 24 a content URI from FileProvider is used. Its authority is the package name
        // plus ".fileprovider", which must match a provider declared in the manifest, and the read
        // flag lets the installer open it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Uri data = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(data, "application/vnd.android.package-archive");
        } else {
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        }
        try {
            // An Activity starts the installer for a result with request code 1; any other context
            // starts it plainly. Failures are only printed.
            if(context instanceof Activity) {
                ((Activity) context).startActivityForResult(intent, 1);
            }else{
                context.startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public static void exitApp(){
        // beforeExit runs first, so its work finishes before the process is killed; System.exit
        // follows the kill call.
        ExitHandler.beforeExit();
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(1);
    }
}
