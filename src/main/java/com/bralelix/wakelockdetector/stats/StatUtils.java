/*
 * Static helpers that turn Android uids and package names into text and icons for display.
 * getUidInfo asks PackageManager for the uid's packages and uses getAppLabel to turn each one into
 * a label. formatDuration turns milliseconds into a short day, hour, minute and second string.
 * getUidName maps a fixed set of system uids to constant names.
 */
package com.bralelix.wakelockdetector.stats;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

public final class StatUtils {
    /**
     * Returns null when pkg is empty or the icon lookup throws, for example for a package that is
     * not installed.
     */
    public static Drawable getAppIcon(Context context, String pkg) {
        Drawable icon = null;
        
        if (!pkg.equals("")) {
            PackageManager pm = context.getPackageManager();
            try {
                icon = pm.getApplicationIcon(pkg);
            } catch (Exception e) {
            }
        }
        return icon;
    }
    
    /**
     * Builds an AppInfo for a uid. With no context, or no packages for the uid, the name is the
     * uid's digits, so 10123 gives "10123". With one package, it gets that package's label and
     * name and singlePackage is true. Otherwise it gets a shared user label or "UID" and an empty
     * package name.
     */
    public static AppInfo getUidInfo(Context context, int uid) {
        AppInfo appInfo = new AppInfo();
        appInfo.setUid(uid);
        appInfo.setName("");
        appInfo.setPackageName("");
        appInfo.setSinglePackage(false);
        
        // When context is null, pm stays null. pkgs also stays null, so the early return below
        // means pm is never used.
        String[] pkgs = null;
        PackageManager pm = null;
        
        if (context != null) {
            pm = context.getPackageManager();
            
            pkgs = pm.getPackagesForUid(uid);
        }
        if (pkgs == null) {
            appInfo.setName(Integer.toString(uid));
            return appInfo;
        }
        // Labels go into a copy, because pkgs must keep the raw package names for pkgs[0] and for
        // the shared-label lookups.
        String[] names = new String[pkgs.length];
        System.arraycopy(pkgs, 0, names, 0, pkgs.length);
        
        for (int i = 0; i < names.length; i++) {
            names[i] = getAppLabel(names[i], pm);
        }
        String name;
        String pkgName = "";
        boolean singlePackage = false;
        // An empty package array falls into the else branch, where the loop does nothing and the
        // name stays "UID".
        if (names.length == 1) {
            pkgName = pkgs[0];
            singlePackage = true;
            name = names[0];
        } else {
            // Shared UID: use the first shared user label found, else "UID"
            name = "UID";
            for (String pkg : pkgs) {
                try {
                    PackageInfo packageInfo = pm.getPackageInfo(pkg, 0);
                    // 0 means the package declares no shared user label.
                    if (packageInfo.sharedUserLabel != 0) {
                        CharSequence label = pm.getText(pkg, packageInfo.sharedUserLabel,
                                packageInfo.applicationInfo);
                        if (label != null) {
                            name = label.toString();
                            break;
                        }
                    }
                } catch (Exception e) {
                }
            }
        }
        appInfo.setName(name);
        appInfo.setPackageName(pkgName);
        appInfo.setSinglePackage(singlePackage);
        return appInfo;
    }

    /**
     * Takes milliseconds and splits them into whole units. The thresholds are strict, so 3600000
     * ms gives "60 m " and not "1 h ". Example: 3725000 ms is 3725 s, which gives hours 1 and 125
     * s, then minutes 2 and 5 s, and the result is "1 h 2 m ". Strings built from units end with a
     * space.
     */
    public static String formatDuration(double duration) {
        String text = ""; // result
        
        int seconds = (int) (Math.floor(duration / 1000));
        int totalSeconds = seconds;
        // Keeps the remaining milliseconds, which are used only when the whole duration is under
        // one second.
        duration -= seconds * 1000;
        int days = 0;
        int hours = 0;
        int minutes = 0;
        // A negative input makes seconds negative, so no branch adds text and the result is an
        // empty string: -500 floors to -1 s.
        if (seconds > 86400) {
            days = seconds / 86400;
            seconds -= days * 86400;
        }
        if (seconds > 3600) {
            hours = seconds / 3600;
            seconds -= hours * 3600;
        }
        if (seconds > 60) {
            minutes = seconds / 60;
            seconds -= minutes * 60;
        }
        if (days > 0) {
            text += "" + days + " d ";
        }
        // At most two adjacent units are shown
        if (hours > 0) {
            text += "" + hours + " h ";
        }
        // With days present, only days and hours are shown: 90061000 ms gives "1 d 1 h ".
        if (days > 0) {
            return text;
        }
        if (minutes > 0) {
            text += "" + minutes + " m ";
        }
        if (hours > 0) {
            return text;
        }
        if (seconds > 0) {
            text += "" + seconds + " s ";
        }
        // Under one second, one decimal of seconds is shown in the default locale, so 300 ms gives
        // "0.3 s" and 0 gives "0.0 s".
        if (totalSeconds == 0) {
            text += String.format("%.1f", duration / 1000) + " s";
        }
        return text;
    }
    
    /**
     * Maps fixed system uids to constant names. Any uid not listed, including every app uid,
     * returns an empty string. The cases are not in numeric order, which makes no difference to a
     * switch.
     */
    public static String getUidName(int uid) {
        String uidName = "";
        switch (uid) {
            case 0:
                uidName = "ROOT";
                break;
            case 1000:
                uidName = "ANDROID_SYSTEM";
                break;
            case 1001:
                uidName = "RADIO";
                break;
            case 1002:
                uidName = "BLUETOOTH";
                break;
            case 1003:
                uidName = "GRAPHICS";
                break;
            case 1004:
                uidName = "INPUT";
                break;
            case 1005:
                uidName = "AUDIO";
                break;
            case 1006:
                uidName = "CAMERA";
                break;
            case 1007:
                uidName = "LOG";
                break;
            case 1008:
                uidName = "COMPASS";
                break;
            case 1009:
                uidName = "MOUNT";
                break;
            case 1010:
                uidName = "WIFI";
                break;
            case 1011:
                uidName = "ADB";
                break;
            case 1012:
                uidName = "INSTALL";
                break;
            case 1013:
                uidName = "MEDIA";
                break;
            case 1014:
                uidName = "DHCP";
                break;
            case 1015:
                uidName = "SDCARD_RW";
                break;
            case 1016:
                uidName = "VPN";
                break;
            case 1017:
                uidName = "KEYSTORE";
                break;
            case 1018:
                uidName = "USB";
                break;
            case 1019:
                uidName = "DRM";
                break;
            case 1020:
                uidName = "MDNSR";
                break;
            case 1021:
                uidName = "GPS";
                break;
            case 1023:
                uidName = "MEDIA_RW";
                break;
            case 1024:
                uidName = "MTP";
                break;
            case 1026:
                uidName = "DRMRPC";
                break;
            case 1027:
                uidName = "NFC";
                break;
            case 1028:
                uidName = "SDCARD_R";
                break;
            case 1029:
                uidName = "CLAT";
                break;
            case 1030:
                uidName = "LOOP_RADIO";
                break;
            case 1031:
                uidName = "MEDIA_DRM";
                break;
            case 1035:
                uidName = "SDCARD_ALL";
                break;
            case 1036:
                uidName = "LOGD";
                break;
            case 1037:
                uidName = "SHARED_RELRO";
                break;
            case 1038:
                uidName = "DBUS";
                break;
            case 1039:
                uidName = "TLSDATE";
                break;
            case 1043:
                uidName = "METRICSD";
                break;
            case 3001:
                uidName = "NET_BT_ADMIN";
                break;
            case 3002:
                uidName = "NET_BT";
                break;
            case 3003:
                uidName = "INET";
                break;
            case 3004:
                uidName = "NET_RAW";
                break;
            case 1032:
                uidName = "PACKAGE_INFO";
                break;
            case 1033:
                uidName = "SDCARD_PICS";
                break;
            case 1034:
                uidName = "SDCARD_AV";
                break;
            case 1040:
                uidName = "MEDIA_EX";
                break;
            case 1041:
                uidName = "AUDIOSERVER";
                break;
            case 1042:
                uidName = "METRICS_COLL";
                break;
            case 1044:
                uidName = "WEBSERV";
                break;
            case 1045:
                uidName = "DEBUGGERD";
                break;
            case 1046:
                uidName = "MEDIA_CODEC";
                break;
            case 1047:
                uidName = "CAMERASERVER";
                break;
            case 1048:
                uidName = "FIREWALL";
                break;
            case 1049:
                uidName = "TRUNKS";
                break;
            case 2000:
                uidName = "SHELL";
                break;
            case 2001:
                uidName = "CACHE";
                break;
            case 2002:
                uidName = "DIAG";
                break;
            case 3005:
                uidName = "NET_ADMIN";
                break;
            case 3006:
                uidName = "NET_BW_STATS";
                break;
            case 3007:
                uidName = "NET_BW_ACCT";
                break;
            case 3008:
                uidName = "NET_BT_STACK";
                break;
            case 3009:
                uidName = "READPROC";
                break;
            case 3010:
                uidName = "WAKELOCK";
                break;
            case 9997:
                uidName = "EVERYBODY";
                break;
            case 9998:
                uidName = "MISC";
                break;
            case 9999:
                uidName = "NOBODY";
                break;
        }
        return uidName;
    }
    
    /**
     * Returns the application's label, or the package name itself when the lookup throws or the
     * package is the keyguard.
     */
    private static String getAppLabel(String pkg, PackageManager pm) {
        try {
            ApplicationInfo app = pm.getApplicationInfo(pkg, 0);

            // The keyguard keeps its package name instead of its label
            if (!pkg.equals("com.android.keyguard")) {
                String label = app.loadLabel(pm).toString();
                if (label != null) {
                    return label;
                }
            }
        } catch (Exception e) {
        }
        return pkg;
    }
    
    public static String rsaPublicKey = "BASE64_PUBLIC_KEY_PLACEHOLDER";
    public static String rsaPublicKeyBackup = "BASE64_PUBLIC_KEY_BACKUP_PLACEHOLDER";
	
}
