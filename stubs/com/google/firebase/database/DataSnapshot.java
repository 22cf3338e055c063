package com.google.firebase.database;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

/**
 * Stand-in for Firebase's DataSnapshot (see FirebaseDatabase): what a node held when it was read.
 */
public class DataSnapshot {
    private final Object value;

    DataSnapshot(Object value) {
        this.value = value;
    }

    /**
     * Null when the node is absent. A node with children fills a bean through its setters, one
     * child a property, the way Firebase maps objects; a leaf is returned as it is.
     */
    public <T> T getValue(Class<T> type) {
        if (!(value instanceof JSONObject)) {
            return type.cast(value);
        }
        JSONObject node = (JSONObject) value;
        try {
            T bean = type.newInstance();
            for (Iterator<String> keys = node.keys(); keys.hasNext(); ) {
                String key = keys.next();
                String setter = "set" + Character.toUpperCase(key.charAt(0)) + key.substring(1);
                type.getMethod(setter, String.class).invoke(bean, node.getString(key));
            }
            return bean;
        } catch (Exception e) {
            throw new IllegalStateException("Cannot convert the node to " + type.getName(), e);
        }
    }

    /**
     * The children in the order of their keys.
     */
    public Iterable<DataSnapshot> getChildren() {
        ArrayList<DataSnapshot> children = new ArrayList<>();
        if (value instanceof JSONObject) {
            JSONObject node = (JSONObject) value;
            ArrayList<String> keys = new ArrayList<>();
            for (Iterator<String> it = node.keys(); it.hasNext(); ) {
                keys.add(it.next());
            }
            Collections.sort(keys);
            for (String key : keys) {
                children.add(new DataSnapshot(node.opt(key)));
            }
        }
        return children;
    }
}
