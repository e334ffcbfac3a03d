// Stand-in for the MSA device-identifier SDK (com.bun.miitmdid, not served): its loader, which
// only keeps the app context here.
package com.bun.miitmdid.core;

import android.content.Context;

public class JLibrary {
    static Context context;

    public static void InitEntry(Context ctx) {
        context = ctx.getApplicationContext();
    }
}
