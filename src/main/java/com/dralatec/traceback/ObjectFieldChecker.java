package com.dralatec.traceback;

/**
 * Decides whether a field found by a field search is the one searched for.
 */
public interface ObjectFieldChecker {
    boolean check(ObjectField field) throws Exception;
}
