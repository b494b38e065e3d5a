/*
 * Removes every direct child of a preference group whose key equals the given key, and does
 * nothing for a null group.
 */
package com.xiaomi.miplay.helper;

import android.preference.Preference;
import android.preference.PreferenceGroup;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class Utils {

    public static void removePreferenceByKey(PreferenceGroup preferenceGroup, String key) {
        if (preferenceGroup != null) {
            int count = preferenceGroup.getPreferenceCount();
            List<Preference> list = new ArrayList<>();
            Preference preference;
            // Matches are collected first and removed in a second loop, because removing inside
            // this index loop would shift later children down and skip some. Objects.equals lets a
            // null key match children without a key.
            for (int i = 0; i < count; i++) {
                preference = preferenceGroup.getPreference(i);
                if (Objects.equals(preference.getKey(), key)) {
                    list.add(preference);
                }
            }
            for (Preference p : list) {
                preferenceGroup.removePreference(p);
            }
        }
    }
}
