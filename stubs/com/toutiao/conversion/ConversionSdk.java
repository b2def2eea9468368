// Stand-in for Toutiao's conversion (ad) SDK, which is not served here: logs each event and keeps it.
package com.toutiao.conversion;

import android.content.Context;
import android.util.Log;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ConversionSdk {
    /** The events given, each with its name under "event". */
    public static final List<Map<String, Object>> events = new ArrayList<>();

    public static void init(Context context) {
        Log.i("ConversionSdk", "init " + context.getPackageName());
    }

    public static void onEvent(String name, Map<String, ?> params) {
        Map<String, Object> event = new LinkedHashMap<>(params);
        event.put("event", name);
        Log.i("ConversionSdk", event.toString());
        events.add(event);
    }
}
