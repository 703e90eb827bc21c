// Stand-in for the Wear message event of Play services, which is not served here.
package com.google.android.gms.wearable;

public class g {

    private final String path;

    public g(String path) {
        this.path = path;
    }

    public String a() {
        return path;
    }
}
