/*
 * An insertion-ordered, string-keyed map with typed getters that cast the stored values. It can be
 * built from key/value pairs, from another map or from an Android Bundle, and it renders itself as
 * JSON. Getters return a default when a key is absent, and a value of the wrong type makes the
 * cast throw ClassCastException.
 */
package flipboard.model;

import android.os.Bundle;

import flipboard.json.JsonSerializationWrapper;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FLObject extends LinkedHashMap<String, Object> {
    public FLObject(FLObject object) {
        super(object);
    }

    public FLObject(Map map) {
        super(map);
    }

    public FLObject() {
        super();
    }

    /**
     * Arguments alternate key and value, so ("a", 1, "b", 2) stores a→1 and b→2. Each key must be
     * a String, and an odd count throws on the final index.
     */
    public FLObject(Object... fields) {
        for (int i = 0; i < fields.length; i += 2) {
            set((String) fields[i], fields[i + 1]);
        }
    }

    /**
     * Copies each non-null key that has a non-null value and skips the rest.
     */
    public FLObject(Bundle extras) {
        for (String key : extras.keySet()) {
            if (key == null) continue;
            Object value = extras.get(key);
            if (value != null) {
                set(key, value);
            }
        }
    }

    public String getString(String key) {
        return getString(key, null);
    }

    /**
     * A value that is not a String is serialized to JSON text rather than passed through toString,
     * so a stored Map comes back as its JSON form. An absent or null value gives the default.
     */
    public String getString(String key, String defaultValue) {
        Object value = get(key);
        if (value != null) {
            if (value instanceof String) {
                defaultValue = (String) value;
            } else {
                defaultValue = JsonSerializationWrapper.toJson(value);
            }
        }
        return defaultValue;
    }

    public boolean has(String key) {
        return this.containsKey(key);
    }

    /**
     * Wraps a copy of the stored map, so changes to the returned object don't reach this object's
     * entry.
     */
    public FLObject getObject(String key) {
        Map map = (Map) this.get(key);
        if (map != null) {
            return new FLObject(map);
        }
        return null;
    }

    /**
     * The default is used only when the key is absent; a present key is always unboxed from its
     * stored value.
     */
    public boolean getBoolean(String key, boolean defaultValue) {
        if (has(key)) return (Boolean) get(key);
        return defaultValue;
    }

    public boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    public void set(String key, Object value) {
        this.put(key, value);
    }

    public void set(String name, FLObject object) {
        this.put(name, object);
    }

    public void set(String name, String value) {
        this.put(name, value);
    }

    public List<Map> getList(String name) {
        return (List<Map>) get(name);
    }

    public int getInt(String key) {
        return getInt(key, 0);
    }

    /**
     * Any Number is narrowed with intValue, so 3.9 gives 3 and a Long outside the int range wraps.
     */
    public int getInt(String key, int defaultValue) {
        Number number = (Number) get(key);
        if (number != null) {
            return number.intValue();
        }
        return defaultValue;
    }

    @Override
    public String toString() {
        return JsonSerializationWrapper.toJson(this);
    }
}
