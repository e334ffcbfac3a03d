/*
 * Wraps a named private SharedPreferences file. It reads booleans that default to false and writes
 * a batch of key-value pairs with one editor. Boolean and Integer values keep their type; every
 * other value is stored as String.valueOf text.
 */
package com.dorvenix.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * <p>描述：SharedPreferences 读写</p>
 */
public class SPHelper {

    private final SharedPreferences sp;

    public SPHelper(Context context, String name) {
        sp = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * @return 没有保存过时为 false
     */
    public boolean getBoolean(String key) {
        return sp.getBoolean(key, false);
    }

    public void putValues(ContentValue... values) {
        SharedPreferences.Editor editor = sp.edit();
        for (ContentValue value : values) {
            // Only Boolean and Integer are stored typed; a Long 3L is stored as "3", and a null
            // value as "null".
            if (value.value instanceof Boolean) {
                editor.putBoolean(value.key, (Boolean) value.value);
            } else if (value.value instanceof Integer) {
                editor.putInt(value.key, (Integer) value.value);
            } else {
                editor.putString(value.key, String.valueOf(value.value));
            }
        }
        // One apply commits the whole batch; the write to disk is asynchronous.
        editor.apply();
    }

    /**
     * key and value are package-private and read only by putValues.
     */
    public static class ContentValue {
        String key;
        Object value;

        public ContentValue(String key, Object value) {
            this.key = key;
            this.value = value;
        }
    }
}
