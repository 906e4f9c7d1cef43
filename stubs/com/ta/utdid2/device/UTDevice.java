// Stands in for Alibaba's utdid library, which SophixManagerImpl loads by reflection: a random
// device id made once and kept in preferences.
package com.ta.utdid2.device;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class UTDevice {

    public static String getUtdid(Context context) {
        SharedPreferences sp = context.getSharedPreferences("utdid", Context.MODE_PRIVATE);
        if (!sp.contains("utdid")) {
            sp.edit().putString("utdid", UUID.randomUUID().toString()).commit();
        }
        return sp.getString("utdid", null);
    }
}
