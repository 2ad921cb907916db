/*
 * Wraps one named private SharedPreferences file with a memo kept per instance and per type. Each
 * getter returns the memoized value if present; otherwise it reads the file, remembers the result
 * and returns it. Each put updates the memo and commits the change synchronously. Because the memo
 * lives in the instance, values written through another instance after this one's first read are
 * not seen here.
 */
package com.zalrivex.wordpopy.wordnotify;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;

public class BaseCache {

    /**
     * There is one map per value type, so a key read as an int and as a long is memoized twice,
     * separately.
     */
    private HashMap<String, Long> cacheLongMap = new HashMap<String, Long>();
    private HashMap<String, Integer> cacheIntMap = new HashMap<String, Integer>();
    private HashMap<String, Float> cacheFloatMap = new HashMap<String, Float>();
    private HashMap<String, Boolean> cacheBooleanMap = new HashMap<String, Boolean>();
    private HashMap<String, String> cacheStrMap = new HashMap<String, String>();

    protected Context context = null;
    protected SharedPreferences sp = null;

    public BaseCache(Context context, String name) {
        this.context = context;
        this.sp = this.context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public long getLong(String key, long defValue) {
        if (cacheLongMap.containsKey(key))
            return cacheLongMap.get(key);
        long value = this.sp.getLong(key, defValue);
        cacheLongMap.put(key, value);
        return value;
    }


    /**
     * The default is memoized as well. With nothing stored, getInt(k, 1) caches 1, and a later
     * getInt(k, 5) on the same instance still returns 1.
     */
    public int getInt(String key, int defValue) {
        if (cacheIntMap.containsKey(key))
            return cacheIntMap.get(key);
        int value = this.sp.getInt(key, defValue);
        cacheIntMap.put(key, value);
        return value;
    }

    public float getFloat(String key, float defValue) {
        if (cacheFloatMap.containsKey(key))
            return cacheFloatMap.get(key);
        float value = this.sp.getFloat(key, defValue);
        cacheFloatMap.put(key, value);
        return value;
    }

    public String getString(String key, String defValue) {
        if (cacheStrMap.containsKey(key))
            return cacheStrMap.get(key);
        String value = this.sp.getString(key, defValue);
        cacheStrMap.put(key, value);
        return value;
    }

    public boolean getBoolean(String key, boolean defVal) {
        if (cacheBooleanMap.containsKey(key))
            return cacheBooleanMap.get(key);
        Boolean value = sp.getBoolean(key, defVal);
        cacheBooleanMap.put(key, value);
        return value;
    }

    public boolean put(String key, long value) {
        cacheLongMap.put(key, value);
        return sp.edit().putLong(key, value).commit();
    }

    /**
     * commit writes on the calling thread and returns whether it succeeded. The memo already holds
     * the new value even when it returns false.
     */
    public boolean put(String key, int value) {
        cacheIntMap.put(key, value);
        return sp.edit().putInt(key, value).commit();
    }

    public boolean put(String key, float value) {
        cacheFloatMap.put(key, value);
        return sp.edit().putFloat(key, value).commit();
    }

    public boolean put(String key, String value) {
        cacheStrMap.put(key, value);
        return sp.edit().putString(key, value).commit();
    }

    public boolean put(String key, boolean value) {
        cacheBooleanMap.put(key, value);
        return sp.edit().putBoolean(key, value).commit();
    }

}
