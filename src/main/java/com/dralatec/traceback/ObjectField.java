package com.dralatec.traceback;

import java.lang.reflect.Field;

/**
 * A field together with the object that owns it.
 */
public interface ObjectField<T> {
    T getValue();

    void setValue(T value);

    Field getField();

    /**
     * Decides whether a field's value is the object searched for.
     */
    interface ObjectComparator {
        boolean applies(Object object);
    }

    /**
     * Told when the value held by a found field changes.
     */
    interface ObjectUpdateListener {
        void onObjectUpdated(Object updatedObject);
    }
}
