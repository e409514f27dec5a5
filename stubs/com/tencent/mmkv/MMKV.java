// Stand-in for MMKV (Tencent): its native library doesn't load on the JVM; a typed key-value store kept per id in the app's SharedPreferences.
package com.tencent.mmkv;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Base64;

import java.util.Set;

public class MMKV {
    public static final int MULTI_PROCESS_MODE = 2;

    private static Context appContext;
    private final SharedPreferences prefs;

    private MMKV(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    /**
     * Returns nothing here, whereas MMKV's initialize loads its native library and returns its
     * root directory path.
     */
    public static void initialize(Context context) {
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /** Every instance with the same id reads and writes the same store, which outlives the process. */
    public static MMKV mmkvWithID(String mmapID, int mode) {
        if (appContext == null) throw new IllegalStateException("You should Call MMKV.initialize() first.");
        // mode is ignored: each id gets a private SharedPreferences file, whose cached values
        // other processes of the app don't see updated, whereas MMKV's MULTI_PROCESS_MODE keeps
        // processes in step through its shared mapped file.
        return new MMKV(appContext.getSharedPreferences("mmkv." + mmapID, Context.MODE_PRIVATE));
    }

    // Values are read by kind, not by the type they were stored with, as MMKV does (an int reads back as a long).
    private Object value(String key) {
        return prefs.getAll().get(key);
    }

    public boolean encode(String key, boolean value) { return prefs.edit().putBoolean(key, value).commit(); }
    public boolean encode(String key, int value) { return prefs.edit().putInt(key, value).commit(); }
    public boolean encode(String key, long value) { return prefs.edit().putLong(key, value).commit(); }
    public boolean encode(String key, String value) { return prefs.edit().putString(key, value).commit(); }

    public boolean encode(String key, Parcelable value) {
        if (value == null) return removeValueForKeyAndCommit(key);
        Parcel parcel = Parcel.obtain();
        try {
            value.writeToParcel(parcel, 0);
            // The Parcel is kept as Base64 text in a string entry, whereas MMKV stores its raw
            // bytes.
            return encode(key, Base64.encodeToString(parcel.marshall(), Base64.NO_WRAP));
        } finally {
            parcel.recycle();
        }
    }

    public boolean decodeBool(String key, boolean defaultValue) {
        Object v = value(key);
        return v instanceof Boolean ? (Boolean) v : defaultValue;
    }

    public int decodeInt(String key, int defaultValue) {
        Object v = value(key);
        return v instanceof Number ? ((Number) v).intValue() : defaultValue;
    }

    public long decodeLong(String key, long defaultValue) {
        Object v = value(key);
        return v instanceof Number ? ((Number) v).longValue() : defaultValue;
    }

    public String decodeString(String key, String defaultValue) {
        Object v = value(key);
        return v instanceof String ? (String) v : defaultValue;
    }

    @SuppressWarnings("unchecked")
    public <T extends Parcelable> T decodeParcelable(String key, Class<T> tClass) {
        Object v = value(key);
        if (!(v instanceof String)) return null;
        Parcel parcel = Parcel.obtain();
        try {
            byte[] bytes = Base64.decode((String) v, Base64.NO_WRAP);
            parcel.unmarshall(bytes, 0, bytes.length);
            parcel.setDataPosition(0);
            Parcelable.Creator<T> creator = (Parcelable.Creator<T>) tClass.getField("CREATOR").get(null);
            return creator.createFromParcel(parcel);
        } catch (Exception e) {
            return null;
        } finally {
            parcel.recycle();
        }
    }

    public boolean containsKey(String key) { return prefs.contains(key); }

    public void removeValueForKey(String key) { removeValueForKeyAndCommit(key); }

    private boolean removeValueForKeyAndCommit(String key) { return prefs.edit().remove(key).commit(); }

    // The SharedPreferences and Editor members the app calls (MMKV implements both); every write lands at once.
    public String getString(String key, String defValue) { return decodeString(key, defValue); }
    public Set<String> getStringSet(String key, Set<String> defValues) { return prefs.getStringSet(key, defValues); }
    public int getInt(String key, int defValue) { return decodeInt(key, defValue); }
    public long getLong(String key, long defValue) { return decodeLong(key, defValue); }
    public boolean getBoolean(String key, boolean defValue) { return decodeBool(key, defValue); }
    public boolean contains(String key) { return containsKey(key); }
    public MMKV putString(String key, String value) { encode(key, value); return this; }
    public MMKV putStringSet(String key, Set<String> values) { prefs.edit().putStringSet(key, values).commit(); return this; }
    public MMKV putLong(String key, long value) { encode(key, value); return this; }
    public MMKV putBoolean(String key, boolean value) { encode(key, value); return this; }
    public MMKV remove(String key) { removeValueForKeyAndCommit(key); return this; }
}
