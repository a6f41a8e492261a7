/*
 * Gives the install a stable random identifier stored in the "config" preferences file. getUUID is
 * synchronized, so two first calls cannot each create a different id.
 */
package com.garmenix.android_teacher.tools;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class KMFileManager {

    private static final KMFileManager instance = new KMFileManager();

    public static KMFileManager getInstance() {
        return instance;
    }

    /** One UUID per install, made on first use and kept in preferences. */
    public static synchronized String getUUID(Context context) {
        SharedPreferences sp = context.getSharedPreferences("config", Context.MODE_PRIVATE);
        String uuid = sp.getString("uuid", "");
        // A missing key reads as the empty default, which means no id exists yet.
        if (uuid.length() == 0) {
            uuid = UUID.randomUUID().toString();
            sp.edit().putString("uuid", uuid).apply();
        }
        return uuid;
    }
}
