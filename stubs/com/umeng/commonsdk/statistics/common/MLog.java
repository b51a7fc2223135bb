// Stand-in for Umeng's log.
package com.umeng.commonsdk.statistics.common;

import android.util.Log;

public class MLog {
    public static void d(String msg) {
        Log.d("MLog", msg);
    }
}
