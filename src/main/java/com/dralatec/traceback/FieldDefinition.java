package com.dralatec.traceback;

/**
 * Describes a field to look up: the type of its value.
 */
public final class FieldDefinition {
    private final Class typeToFind;

    public FieldDefinition(Class typeToFind) {
        this.typeToFind = typeToFind;
    }

    public final Class getTypeToFind() {
        return typeToFind;
    }
}
