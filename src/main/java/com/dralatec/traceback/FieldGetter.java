package com.dralatec.traceback;

import java.lang.reflect.Field;

/**
 * Gives the fields of an object that a field search walks through.
 */
public interface FieldGetter {
    Field[] get(Object instance);
}
