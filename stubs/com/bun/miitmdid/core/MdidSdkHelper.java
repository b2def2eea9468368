// Stand-in for the MSA device-id SDK (a device's service, not served here): hands the listener
// an IdSupplier whose ids are read from the device (Settings.Secure.ANDROID_ID).
package com.bun.miitmdid.core;

import android.content.Context;
import android.provider.Settings;

public class MdidSdkHelper {
    public interface IdListener {
        void OnSupport(boolean isSupport, IdSupplier idSupplier);
    }

    /** Returns 0 after calling the listener, or 1008615 when JLibrary.InitEntry did not run. */
    public static int InitSdk(Context context, boolean isLogOn, IdListener listener) {
        if (JLibrary.entry == null) return 1008615;
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        listener.OnSupport(true, new IdSupplier(id));
        return 0;
    }
}
