package com.lzy.okgo.utils;

import android.util.Log;

/** Stand-in for okgo's OkLogger (okgo is not served by Maven Central): warnings go to Log. */
public class OkLogger {

    public static void w(String message) {
        Log.w("OkGo", message);
    }
}
