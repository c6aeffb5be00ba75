package com.inet.designer.remote;

import com.inet.adhoc.base.model.ValueAccessor;

import java.util.HashMap;

/**
 * Store object names with a reference to the object.
 */
public class ObjectNameMap implements ValueAccessor{

    /**
     * Maps object to name. A later store for the same key replaces the name.
     */
    private HashMap<Object, String> names = new HashMap<Object, String>();

    @Override
    public String convert(Object key) {
        // Returns null for an object never stored.
        return names.get(key);
    }

    /**
     * Set the convertion between the key and the name
     */
    @Override
    public void store(String name, Object key) {
        names.put(key, name);
    }

}
