// Stand-in for the AnyVersion update library: the check is only logged; nothing is fetched or shown.
package com.github.yoojia.anyversion;

import android.util.Log;

public class AnyVersion {
    private static final AnyVersion INSTANCE = new AnyVersion();
    private String mUrl;

    public static AnyVersion getInstance() {
        return INSTANCE;
    }

    public void setURL(String url) {
        mUrl = url;
    }

    public void check(NotifyStyle style) {
        Log.d("AnyVersion", "update check (" + style + ") for " + mUrl + ": not run by this stand-in");
    }
}
