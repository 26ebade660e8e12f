// Stand-in for Cloud Firestore: a small working document store kept in memory for this run.
// Collections hold documents by id; values are stored as Firestore would return them: maps as
// HashMap, lists as ArrayList, whole numbers as Long, other numbers as Double, and other objects
// (beans) as the map of their getters. Results come back as completed gms Tasks.
package com.google.firebase.firestore;

import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class FirebaseFirestore {
    private static final FirebaseFirestore INSTANCE = new FirebaseFirestore();
    private final Map<String, TreeMap<String, HashMap<String, Object>>> collections = new HashMap<>();

    public static FirebaseFirestore getInstance() {
        return INSTANCE;
    }

    /** Test hook: empties every collection. */
    public static synchronized void reset() {
        INSTANCE.collections.clear();
    }

    public CollectionReference collection(String path) {
        return new CollectionReference(this, path);
    }

    synchronized TreeMap<String, HashMap<String, Object>> documents(String collection) {
        TreeMap<String, HashMap<String, Object>> docs = collections.get(collection);
        if (docs == null) {
            docs = new TreeMap<>();
            collections.put(collection, docs);
        }
        return docs;
    }

    /** Writes each field of source into target; with deep, maps are merged into existing maps. */
    static void apply(Map<String, Object> target, Map<?, ?> source, boolean deep) {
        for (Map.Entry<?, ?> e : source.entrySet()) {
            String key = String.valueOf(e.getKey());
            Object value = e.getValue();
            if (value instanceof FieldValue) {
                ((FieldValue) value).applyTo(target, key);
            } else if (value instanceof Map) {
                Object current = deep ? target.get(key) : null;
                @SuppressWarnings("unchecked")
                HashMap<String, Object> sub = current instanceof HashMap
                        ? (HashMap<String, Object>) current : new HashMap<String, Object>();
                apply(sub, (Map<?, ?>) value, true);
                target.put(key, sub);
            } else {
                target.put(key, toStored(value));
            }
        }
    }

    /** The form a value is stored and read back in. */
    static Object toStored(Object v) {
        if (v == null || v instanceof String || v instanceof Boolean || v instanceof Long
                || v instanceof Double || v instanceof FieldValue) {
            return v;
        }
        if (v instanceof Integer || v instanceof Short || v instanceof Byte) {
            return ((Number) v).longValue();
        }
        if (v instanceof Float) {
            return ((Float) v).doubleValue();
        }
        if (v instanceof Character || v instanceof Enum) {
            return v.toString();
        }
        if (v instanceof Map) {
            HashMap<String, Object> map = new HashMap<>();
            apply(map, (Map<?, ?>) v, true);
            return map;
        }
        if (v instanceof Collection) {
            ArrayList<Object> list = new ArrayList<>();
            for (Object o : (Collection<?>) v) list.add(toStored(o));
            return list;
        }
        if (v.getClass().isArray()) {
            ArrayList<Object> list = new ArrayList<>();
            for (int i = 0; i < Array.getLength(v); i++) list.add(toStored(Array.get(v, i)));
            return list;
        }
        String type = v.getClass().getName();
        if (type.startsWith("java.") || type.startsWith("android.")) {
            return v;
        }
        HashMap<String, Object> bean = new HashMap<>();
        for (Method m : v.getClass().getMethods()) {
            String n = m.getName();
            int skip = n.startsWith("get") ? 3 : n.startsWith("is") ? 2 : 0;
            if (skip == 0 || n.length() == skip || m.getParameterTypes().length > 0
                    || Modifier.isStatic(m.getModifiers()) || m.getDeclaringClass() == Object.class) {
                continue;
            }
            String field = n.substring(skip);
            if (field.length() < 2 || !Character.isUpperCase(field.charAt(1))) {
                field = Character.toLowerCase(field.charAt(0)) + field.substring(1);
            }
            try {
                bean.put(field, toStored(m.invoke(v)));
            } catch (ReflectiveOperationException ex) {
                throw new IllegalArgumentException("Could not serialize " + type + "." + n, ex);
            }
        }
        return bean;
    }

    /** A fresh copy of a stored value, so readers never share the store's maps and lists. */
    @SuppressWarnings("unchecked")
    static <T> T copy(T v) {
        if (v instanceof Map) {
            HashMap<String, Object> map = new HashMap<>();
            for (Map.Entry<String, Object> e : ((Map<String, Object>) v).entrySet()) {
                map.put(e.getKey(), copy(e.getValue()));
            }
            return (T) map;
        }
        if (v instanceof List) {
            ArrayList<Object> list = new ArrayList<>();
            for (Object o : (List<Object>) v) list.add(copy(o));
            return (T) list;
        }
        return v;
    }
}
