// Stand-in for Google Play services, which are not served here: the availability check,
// 0 (success) where the Play services package is installed, else 1 (missing).
package com.google.android.gms.common;

import android.content.Context;
import android.content.pm.PackageManager;

public class b {

    private static final b instance = new b();

    public static b a() {
        return instance;
    }

    public int a(Context context) {
        try {
            context.getPackageManager().getPackageInfo("com.google.android.gms", 0);
            return 0;
        } catch (PackageManager.NameNotFoundException e) {
            return 1;
        }
    }
}
