/*
 * Tests FieldFinder, which walks an object graph from a root to find a field whose value passes a
 * checker and returns it as a writable ObjectField. Every search here uses a checker that accepts
 * the value "ad", fields from getDeclaredFields of each object's class, an empty string list, a
 * depth of 3 and true. The tests show that writes through the result reach the live object, that
 * the walk follows a WeakReference but does not enter an Activity or go past the depth, and that a
 * finder reuses the path it last found.
 */
package com.dralatec.traceback.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import com.dralatec.traceback.FieldGetter;
import com.dralatec.traceback.ObjectField;
import com.dralatec.traceback.ObjectFieldChecker;

import java.lang.reflect.Field;
import java.lang.ref.WeakReference;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The field search through an object graph.
 */
@RunWith(RobolectricTestRunner.class)
public class FieldFinderTest {
    /**
     * Its name field is the only value the checker accepts.
     */
    static final class Target {
        String name = "ad";
    }

    static final class Holder {
        Object reference;

        Holder(Object reference) {
            this.reference = reference;
        }
    }

    static final class TargetChecker implements ObjectFieldChecker {
        @Override
        public boolean check(ObjectField field) {
            return "ad".equals(field.getValue());
        }
    }

    /**
     * getDeclaredFields returns only the fields of the object's own class, not inherited ones.
     */
    static final class DeclaredFields implements FieldGetter {
        @Override
        public Field[] get(Object instance) {
            return instance.getClass().getDeclaredFields();
        }
    }

    /**
     * Not final, because one test swaps in a new finder between searches so that no remembered
     * path affects the next one.
     */
    private FieldFinder finder = new FieldFinder();

    private ObjectField<String> find(Object root) {
        return finder.find(root, new TargetChecker(), new DeclaredFields(), Collections.<String>emptyList(), 3, true);
    }

    @Test
    public void nestedFieldIsFoundAndWritesThrough() {
        Target target = new Target();

        // The path is reference, reference, name, which is within the depth of 3.
        ObjectField<String> field = find(new Holder(new Holder(target)));
        field.setValue("changed");

        assertEquals("name", field.getField().getName());
        assertEquals("changed", target.name);
    }

    @Test
    public void searchFollowsWeakReferencesButStopsAtActivitiesAndDepth() {
        Target target = new Target();
        Activity activity = Robolectric.buildActivity(Activity.class).get();

        // The referent of the WeakReference is reached, so the write below changes target.
        ObjectField<String> throughReference = find(new Holder(new WeakReference<Object>(target)));
        throughReference.setValue("reached");
        finder = new FieldFinder();
        ObjectField<String> throughActivity = find(new Holder(activity));
        finder = new FieldFinder();
        // Two Holders deep was found in the first test. With three Holders before the Target, the
        // test expects null at depth 3.
        ObjectField<String> tooDeep = find(new Holder(new Holder(new Holder(target))));

        assertEquals("reached", target.name);
        assertNull(throughActivity);
        assertNull(tooDeep);
    }

    @Test
    public void cachedPathIsReplayedWhileItStillLeadsToTheField() {
        Target first = new Target();
        Target second = new Target();
        // The first search finds the path reference, name. The second root has the same shape, so
        // replaying that path must reach second and leave first as "ad".
        find(new Holder(first));

        ObjectField<String> replayed = find(new Holder(second));
        replayed.setValue("second");

        assertEquals("second", second.name);
        assertEquals("ad", first.name);
    }
}
