// Stand-in for the Wear message event of Play services, which is not served here.
package com.google.android.gms.wearable;

public class MessageEvent {

    private final String path;

    public MessageEvent(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
