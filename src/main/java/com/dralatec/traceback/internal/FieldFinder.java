/*
 * Finds, by reflection, a field somewhere in an object graph that an ObjectFieldChecker accepts,
 * and remembers the chain of fields that led to it. find keys a cache on the classes of the root,
 * checker and getter plus the package list and depth limit. On a hit it replays the stored path
 * with searchFields and rechecks the result; on a miss, or when the replay fails, search walks the
 * graph depth-first. During that walk a FieldStack records the current path, and isSearchable
 * decides which values may be entered. BoundField pairs a Field with its owner so callers can read
 * and write the value.
 */
package com.dralatec.traceback.internal;

import android.app.Activity;

import com.dralatec.traceback.FieldGetter;
import com.dralatec.traceback.LogUtils;
import com.dralatec.traceback.ObjectField;
import com.dralatec.traceback.ObjectFieldChecker;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Searches an object graph for a field accepted by an ObjectFieldChecker and
 * caches the field path that led to it.
 */
public class FieldFinder {

    /**
     * The instance, checker and getter must be non-null, because their classes are read to build
     * the key; a failed search returns null and leaves nothing cached.
     */
    public final <T> ObjectField<T> find(Object instance, ObjectFieldChecker checker, FieldGetter getter, List<String> packages, int maxDepth, boolean followWeakReferences) {
        // The key holds classes, not objects, so any two roots of the same class with the same
        // checker, getter, packages and depth share one cached path.
        SearchKey searchKey = new SearchKey(instance.getClass(), checker.getClass(), getter.getClass(), packages, maxDepth);
        ObjectField<T> field = null;

        FieldStack stack = this.cache.get(searchKey);
        switch ((stack != null ? 84 : 32))
        {
            case 84:
                {
                    // Replay the cached path and keep it while it still leads to an accepted field
                    field = searchFields(instance, stack);
                    // A replayed field is run through the checker again, because the cached path
                    // may have been learned on a different instance of the same class, whose
                    // values need not satisfy the checker.
                    switch ((field != null ? 1 : 0))
                    {
                        case 1:
                            int counter = seed + 27;
                            state = counter % 128;
                            switch ((counter % 2 != 0 ? 50 : 18))
                            {
                                case 50:
                                    boolean passed = passes(checker, field);
                                    ((FieldFinder) null).hashCode();
                                    switch ((passed ? 1 : 0))
                                    {
                                        case 1:
                                            return field;
                                    }
                                    break;
                                default:
                                    switch ((passes(checker, field) ? 1 : 0))
                                    {
                                        case 1:
                                            return field;
                                    }
                                    break;
                            }
                            break;
                    }

                    // The stale path is dropped before the fresh search, so if that search also
                    // fails the next call starts from scratch rather than replaying a dead path.
                    this.cache.remove(searchKey);
                    seed = (state + 77) % 128;
                }
                // falls through to a fresh search
            default:
                // The visited set is shared across the whole recursive walk, so an object
                // reachable by several routes is examined only once.
                Set<Object> visited = new HashSet<>();

                stack = new FieldFinder.FieldStack();
                // The walk starts at depth 0 on the root itself.
                field = search(instance, checker, getter, packages, maxDepth, 0, followWeakReferences, visited, stack);
                switch ((field != null ? 1 : 0))
                {
                    case 1:
                        seed = (state + 15) % 128;
                        // The stack now holds the fields from the root down to the accepted field,
                        // and it is stored as the path to replay for later calls with an equal
                        // key.
                        this.cache.put(searchKey, stack);
                        return field;
                }

                break;
        }

        // Reached only when the fresh search found nothing, so this returns null.
        return field;
    }

    /*
     * Replays a cached field path from the given instance, dereferencing
     * WeakReference fields on the way, and wraps the last field with its owner.
     */
    @SuppressWarnings("unchecked")
    private static <T> ObjectField<T> searchFields(Object instance, FieldStack stack)
    {
        ObjectField<T> field = null;
        try {
            // The fields are applied in the order they were tracked, from the root's own field
            // down to the matched one.
            Iterator<Field> iterator = stack.getFields().iterator();
            seed = (state + 101) % 128;

            Object parent = null;
            // Each step reads the current field from currentObj, so after the last step parent is
            // the object that owns the final field.
            Object currentObj = instance;
            Field currentField = null;
            while (iterator.hasNext())
            {
                int counter = seed + 63;
                state = counter % 128;

                currentField = iterator.next();
                // Here the WeakReference test uses the field's declared type, not the runtime
                // class of its value.
                boolean isWeakReference = WeakReference.class.isAssignableFrom(currentField.getType());
                switch ((counter % 2 != 0 ? 1 : 0))
                {
                    case 1:
                        int trap = 0 / 0;
                        break;
                }

                parent = currentObj;
                if (isWeakReference)
                {
                    // The referent replaces the reference itself. If it has been cleared,
                    // currentObj becomes null, the next Field.get throws, and the catch below
                    // returns null.
                    currentObj = ((WeakReference<T>)currentField.get(currentObj)).get();
                    continue;
                }

                currentObj = currentField.get(currentObj);
            }

            // Only the last field and its owner are wrapped; intermediate objects are not kept.
            field = ListenerManager.getInstance().wrapField(currentField, parent);
        }
        catch (Exception ex)
        {
            // Any failure during replay is logged and yields null, which makes find drop the cache
            // entry and search again.
            LogUtils.LogError(decodeString("", new int[]{}, true).intern(), decodeString("", new int[]{}, false).intern(), ex);
        }

        return field;
    }

    /**
     * Depth-first search over the fields that the getter lists for instance. It returns the first
     * field the checker accepts, either directly on this object or found by recursing into field
     * values at currentDepth + 1.
     */
    @SuppressWarnings("unchecked")
    private <T> ObjectField<T> search(Object instance, ObjectFieldChecker checker, FieldGetter getter, List<String> packages, int maxDepth, int currentDepth, boolean followWeakReferences, Set<Object> visited, FieldStack stack) {
        ObjectField<T> field = null;

        // When currentDepth reaches maxDepth the object is not inspected. For example, maxDepth 2
        // examines fields of the root (depth 0) and of its direct children (depth 1) only.
        switch ((currentDepth != maxDepth ? 11 : 12))
        {
            case 11:
                switch ((instance != null ? 57 : 37))
                {
                    case 57:
                        switch ((visited.contains(instance) ? 2 : 32))
                        {
                            case 32:
                                // Activity objects are inspected only when they are the root; an
                                // Activity met deeper in the graph ends that branch.
                                switch ((currentDepth > 0 ? 36 : 9))
                                {
                                    case 36:
                                        switch ((instance instanceof Activity ? 74 : 20))
                                        {
                                            case 74:
                                                return null;
                                        }

                                        break;
                                }

                                // Marking before iterating means a cycle that leads back to this
                                // object stops at the contains check. HashSet compares with
                                // equals, so a distinct but equal object counts as already
                                // visited.
                                visited.add(instance);

                                try
                                {
                                    // Fields are tried in the order the getter returns them, which
                                    // decides which match wins when several would pass.
                                    for (Field f : getter.get(instance))
                                    {
                                        try
                                        {
                                            f.setAccessible(true);
                                            // The field is pushed before the check and before
                                            // recursion, so a match found deeper in the graph
                                            // returns with this field still on the path.
                                            stack.track(f);

                                            // The candidate is bound to instance, the object that
                                            // owns f, so the checker sees the field together with
                                            // its owner.
                                            field = new BoundField<T>(f, instance);
                                            switch ((passes(checker, field) ? 1 : 0))
                                            {
                                                case 1:
                                                    return field;
                                            }

                                            // Descend into the referent of a live WeakReference when asked to, else into the value itself
                                            boolean followedReference = false;
                                            switch ((f.get(instance) instanceof WeakReference ? 76 : 35))
                                            {
                                                case 76:
                                                    // A cleared WeakReference is not followed. Control
                                                    // then falls through to the branch below, which
                                                    // treats the WeakReference object itself as the
                                                    // value to descend into.
                                                    switch ((((WeakReference)f.get(instance)).get() != null ? 16 : 65))
                                                    {
                                                        case 16:
                                                            int counter = seed + 89;
                                                            state = counter % 128;
                                                            switch ((counter % 2 != 0 ? 73 : 64))
                                                            {
                                                                case 73:
                                                                    ((FieldFinder) null).hashCode();
                                                                    break;
                                                            }

                                                            // When followWeakReferences is false, or the
                                                            // referent is not searchable, followedReference
                                                            // stays false. The reference object itself may then
                                                            // still be searched below if isSearchable accepts
                                                            // it.
                                                            switch ((followWeakReferences ? 26 : 39))
                                                            {
                                                                case 26:
                                                                    switch ((isSearchable(((WeakReference<T>)f.get(instance)).get(), packages) ? 69 : 1))
                                                                    {
                                                                        case 69:
                                                                            field = search(((WeakReference<T>)f.get(instance)).get(), checker, getter, packages, maxDepth, currentDepth + 1, followWeakReferences, visited, stack);
                                                                            followedReference = true;
                                                                            break;
                                                                    }

                                                                    break;
                                                            }

                                                            break;
                                                    }

                                                    break;
                                            }

                                            switch ((followedReference ? 1 : 0))
                                            {
                                                case 0:
                                                    // This path runs whenever the referent branch did
                                                    // not recurse, including for values that are not
                                                    // references at all.
                                                    switch ((isSearchable(f.get(instance), packages) ? 0 : 1))
                                                    {
                                                        case 0:
                                                            field = search(f.get(instance), checker, getter, packages, maxDepth, currentDepth + 1, followWeakReferences, visited, stack);
                                                            break;
                                                        default:
                                                            // This clears the BoundField for f, which the
                                                            // checker already rejected; without it the non-null
                                                            // test below would return a rejected field.
                                                            field = null;
                                                            break;
                                                    }

                                                    break;
                                            }

                                            // A non-null result here comes from a deeper level,
                                            // and f stays tracked as part of its path.
                                            switch ((field != null ? 14 : 27))
                                            {
                                                case 14:
                                                    return field;
                                            }

                                            // This backtrack step removes f so the stack again
                                            // holds only the path to this object before the next
                                            // field is tried.
                                            stack.untrack(f);
                                        }
                                        catch (IllegalAccessException legalEx)
                                        {
                                            // An access failure on one field is logged and the
                                            // loop moves on to the next field.
                                            LogUtils.LogError(decodeString("", new int[]{}, true).intern(), (new StringBuilder()).append(decodeString("", new int[]{}, false).intern()).append(legalEx.getLocalizedMessage()).toString());
                                        }
                                    }
                                }
                                catch (Throwable ex)
                                {
                                    // Any other throwable, including one from the getter or a
                                    // deeper level, is logged and ends the search of this object
                                    // with null.
                                    LogUtils.LogError(decodeString("", new int[]{}, true).intern(), decodeString("", new int[]{}, false).intern(), ex);
                                }

                                // No field of this object, nor anything below it, was accepted.
                                field = null;
                                seed = (state + 55) % 128;
                                return field;
                        }

                        return null;
                }

                return null;
        }

        return null;
    }

    private static boolean passes(ObjectFieldChecker checker, ObjectField field)
    {
        seed = (state + 85) % 128;

        boolean passed = false;

        try
        {
            // A checker that throws counts as rejecting the field; the exception is swallowed and
            // false is returned.
            passed = checker.check(field);
        }
        catch (Exception ex)
        {
            return passed;
        }

        int counter = state + 41;
        seed = counter % 128;
        switch ((counter % 2 == 0 ? 44 : 34))
        {
            case 44:
                {
                    int length = ((Object[]) null).length;
                    break;
                }
        }

        return passed;
    }

    /**
     * Decides whether search may descend into a value. Null is never searchable, an empty package
     * list accepts every non-null value, and otherwise a listed prefix must match the class name.
     */
    private static boolean isSearchable(Object instance, List<String> packages) throws IllegalAccessException
    {
        seed = (state + 85) % 128;
        switch ((instance != null ? 33 : 18))
        {
            case 18:
                return false;
        }

        seed = (state + 61) % 128;
        // With an empty list the package filter is off, so the depth limit, the visited set and
        // the Activity rule are the only bounds on the walk.
        switch ((!packages.isEmpty() ? 16 : 1))
        {
            case 16:
                for (String packageName : packages)
                {
                    // An empty entry matches classes in the default package
                    switch ((!packageName.equals("") || instance.getClass().getPackage() != null && !instance.getClass().getPackage().getName().equals("") ? 2 : 32))
                    {
                        case 32:
                            return true;
                    }

                    // The match is a plain prefix test on the fully qualified class name, so an
                    // entry "com.foo" also matches "com.foobar.Thing".
                    switch ((!packageName.equals("") && instance.getClass().getName().startsWith(packageName) ? 71 : 6))
                    {
                        case 71:
                            return true;
                    }
                }

                break;
            default:
                return true;
        }

        // Otherwise accept classes that share this class's package
        if (!FieldFinder.class.getName().startsWith(decodeString("", new int[]{}, true).intern()))
        {
            int counter = seed + 105;
            state = counter % 128;

            Package ownPackage = FieldFinder.class.getPackage();
            switch ((counter % 2 != 0 ? 1 : 0))
            {
                case 1:
                    ((FieldFinder) null).hashCode();
                    break;
            }

            // When this class has no Package object, a value whose class also has none is
            // accepted.
            switch ((ownPackage == null ? 1 : 0))
            {
                case 1:
                    counter = seed + 103;
                    state = counter % 128;

                    Package instancePackage = instance.getClass().getPackage();
                    switch ((counter % 2 != 0 ? 1 : 0))
                    {
                        case 1:
                            int trap = 5 / 0;
                            break;
                    }

                    switch ((instancePackage == null ? 1 : 0))
                    {
                        case 1:
                            return true;
                    }

                    break;
            }

            // Otherwise a value is accepted when its class's Package equals this class's Package.
            if (FieldFinder.class.getPackage() != null)
            {
                switch ((FieldFinder.class.getPackage().equals(instance.getClass().getPackage()) ? 2 : 29))
                {
                    case 2:
                        return true;
                }
            }
        }

        return false;
    }

    /*
     * This method wraps a given field and an owner, such that the final field
     * returned is an ObjectField.  An ObjectField is a representation of the
     * field and also allows the setting and getting of its value.
     */
    public final <T> ObjectField<T> wrap(Field field, Object owner)
    {
        ObjectField<T> f = new BoundField<T>(field, owner);

        seed = (state + 59) % 128;

        return f;
    }

    /**
     * Holds the path of fields from the search root to the object currently being inspected.
     * search pushes and pops entries, and the cache keeps the finished instance.
     */
    final class FieldStack
    {
        private List<Field> fields;

        private FieldStack()
        {
            this.fields = new ArrayList<Field>();
        }

        final void track(Field f)
        {
            this.fields.add(f);
        }

        final void untrack(Field f)
        {
            // lastIndexOf removes the most recent occurrence, so a field that repeats along the
            // path (for example next, next in a linked structure) keeps its outer entries. With
            // the path [next, next], untrack(next) removes index 1.
            this.fields.remove(this.fields.lastIndexOf(f));
        }

        final List<Field> getFields()
        {
            // The live list is returned, not a copy, so the cached stack and the replay loop see
            // the same list.
            return this.fields;
        }
    }

    /*
     * A SearchKey is a way to identify a unique field-search services with the correct
     * parameters.  Two field searches can return different fields and should not replace each other.
     */
    final class SearchKey
    {
        private Class objectClass;
        private Class<? extends ObjectFieldChecker> checkerClass;
        private Class<? extends FieldGetter> getterClass;
        private List<String> packages;
        private int depth;

        SearchKey(Class objectClass, Class<? extends ObjectFieldChecker> checkerClass, Class<? extends FieldGetter> getterClass, List<String> packages, int depth)
        {
            this.objectClass = objectClass;
            this.checkerClass = checkerClass;
            this.getterClass = getterClass;
            // The list is held by reference; changing it after the key is cached changes the key's
            // equals and hashCode results.
            this.packages = packages;
            this.depth = depth;
        }

        @Override
        public final boolean equals(Object o)
        {
            boolean equal = false;

            if (this == o) {
                equal = true;
            }
            else if (o == null || getClass() != o.getClass())
            {
                equal = false;
            }
            else
            {
                SearchKey searchKey = (SearchKey) o;
                // The depth is compared first because it is the cheapest check; after it, each
                // class and the package list must match, with null matching only null.
                if (this.depth != searchKey.depth)
                {
                    equal = false;
                }
                else
                {
                    if (objectClass != null ? !objectClass.equals(searchKey.objectClass) : searchKey.objectClass != null)
                    {
                        equal = false;
                    }
                    else
                    {
                        if (checkerClass != null ? !checkerClass.equals(searchKey.checkerClass) : searchKey.checkerClass != null)
                        {
                            equal = false;
                        }
                        else
                        {
                            if (getterClass != null ? !getterClass.equals(searchKey.getterClass) : searchKey.getterClass != null)
                            {
                                equal = false;
                            }
                            else if (this.packages != null ? !packages.equals(searchKey.packages) : searchKey.packages != null)
                            {
                                equal = false;
                            }
                            else {
                                equal = true;
                            }
                        }
                    }
                }
            }

            return equal;
        }

        @Override
        public final int hashCode()
        {
            int result;
            result = (objectClass != null ? objectClass.hashCode() : 0);
            result = 31 * result + (checkerClass != null ? checkerClass.hashCode() : 0);
            result = 31 * result + (getterClass != null ? getterClass.hashCode() : 0);
            result = 31 * result + (packages != null ? packages.hashCode() : 0);
            // This combines the same five values that equals compares, using multiplier 31, so
            // equal keys produce equal hash codes.
            result = 31 * result + depth;

            return result;
        }

    }

    /*
     * Represents a field and the object that owns it.  Provides a simple
     * way to get and set a field's value.
     */
    final class BoundField<T> implements ObjectField<T> {
        /**
         * Both the owner and the Field are needed for every read and write; a static field would
         * ignore the owner.
         */
        private Object owner;
        private Field field;
        BoundField(Field field, Object owner)
        {
            this.field = field;
            this.owner = owner;
        }

        @Override
        public final T getValue() {
            T value = null;
            try
            {
                // A failed read, such as an access error, yields null instead of an exception. The
                // cast to T is unchecked, so a type mismatch surfaces only where the caller uses
                // the value.
                value = (T)field.get(this.owner);
            }
            catch (Exception e)
            {
            }

            return value;
        }

        @Override
        public final void setValue(T newValue) {
            try
            {
                // A failed write, such as an access error or a wrong type, is silently ignored, so
                // callers cannot tell whether the value changed.
                field.set(this.owner, newValue);
            }
            catch (Exception e) {
            }
        }

        @Override
        public final Field getField() {
            return field;
        }
    }

    private static String decodeString(String stringToDecode, int[] params, boolean reverseStringWhenDecoding) {
        try
        {
            byte[] stringInBytes = (stringToDecode != null ? stringToDecode.getBytes("") : null);
            // params supplies, in order, the start offset into charTable, the output length, a
            // subtraction amount and a rotation amount.
            int charTableOffset = params[0];
            int length = params[1];
            int secondXor = params[2];
            int shiftAmount = params[3];
            char[] nameTableInUse = charTable;
            char[] charsToDecode = new char[length];
            System.arraycopy(nameTableInUse, charTableOffset, charsToDecode, 0, length);

            switch ((stringInBytes != null ? 9 : -4))
            {
                case 9:
                    char[] xorString = new char[length];
                    seed = (state + 1) % 128;

                    char lastXorDigit = '\0';
                    // Each output char depends on the previous output: it is the input char
                    // shifted left one bit, plus 1 when the matching byte equals 1, minus the
                    // previous output. For example, input 3 with byte 1 after a previous output of
                    // 0 gives 7.
                    for (int i = 0; i < length; i++)
                    {
                        char arg1 = charsToDecode[i];
                        byte arg2 = stringInBytes[i];
                        int xor = (arg2 == 1 ? 0 : 1);
                        switch (xor)
                        {
                            case 0:
                                xorString[i] = (char)(((arg1 << 1) + 1) - lastXorDigit);
                                break;
                            default:
                                xorString[i] = (char)((arg1 << 1) - lastXorDigit);

                                state = (seed + 25) % 128;

                                break;
                        }

                        lastXorDigit = xorString[i];
                    }

                    charsToDecode = xorString;

                    break;
            }

            switch ((shiftAmount > 0 ? 45 : 84))
            {
                case 45:
                    state = (seed + 27) % 128;

                    char[] shiftedString = new char[length];
                    System.arraycopy(charsToDecode, 0, shiftedString, 0, length);
                    // Together these two copies rotate the array left by shiftAmount. For "abcde"
                    // with a shift of 2, the result is "cdeab".
                    System.arraycopy(shiftedString, 0, charsToDecode, length - shiftAmount, shiftAmount);
                    System.arraycopy(shiftedString, shiftAmount, charsToDecode, 0, length - shiftAmount);

                    break;
            }

            switch ((reverseStringWhenDecoding ? 15 : -8))
            {
                case 15:
                    seed = (state + 77) % 128;

                    char[] reversedString = new char[length];
                    // This reverses the chars in place of the rotated array, so the reversal is
                    // applied after the rotation.
                    for (int i = 0; i < length; i++)
                    {
                        reversedString[i] = charsToDecode[length - i - 1];
                    }
                    charsToDecode = reversedString;
                    break;
            }

            switch ((secondXor > 0 ? 36 : 24))
            {
                case 36:
                    int i = 0;
                    while (i < length)
                    {
                        int counter = seed + 65;
                        state = counter % 128;
                        switch ((counter % 2 != 0 ? 47 : 76))
                        {
                            case 47:
                                charsToDecode[i] %= params[2];
                                i += 63;
                                break;
                            default:
                                charsToDecode[i] -= params[2];
                                i++;
                                break;
                        }
                    }
                    break;
            }

            return new String(charsToDecode);
        }
        catch (Throwable throwable)
        {
            // Any throwable, checked or not, propagates unchanged to the caller without being
            // wrapped.
            throw rethrow(throwable);
        }
    }
    /**
     * Because the type parameter T is erased, the cast is unchecked, which lets a checked
     * exception escape without a throws clause; the declared RuntimeException return type only
     * lets callers write throw rethrow(...).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
        throw (T) t;
    }
    private static int state;
    private static int seed = 1;
    private static char[] charTable = "".toCharArray();
    /**
     * The cache belongs to each FieldFinder instance, so separate finders learn their paths
     * independently.
     */
    private Map<SearchKey, FieldStack> cache = new HashMap<SearchKey, FieldStack>();

}
