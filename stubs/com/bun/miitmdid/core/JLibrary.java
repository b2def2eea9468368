// Stand-in for the MSA device-id SDK's loader (a device's service, not served here).
package com.bun.miitmdid.core;

import android.content.Context;

public class JLibrary {
    static Context entry;

    /** Must run before MdidSdkHelper.InitSdk. */
    public static void InitEntry(Context context) {
        entry = context;
    }
}
