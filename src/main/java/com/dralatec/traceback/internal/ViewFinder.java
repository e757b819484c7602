package com.dralatec.traceback.internal;

import android.view.View;
import android.view.ViewGroup;

import com.dralatec.traceback.ViewFilter;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds views of a type in a view tree.
 */
public final class ViewFinder {

    private ViewFinder() {
    }

    /**
     * Returns the views under the parent, the parent itself included, that are instances of the
     * type, in depth-first order. The list is empty, never null, when there are none.
     *
     * @param parent the view whose tree is searched; null gives an empty list
     * @param type the class the views must be instances of; null accepts any view
     * @param tag when non-null, only views whose tag equals it are taken
     * @param recursive whether the whole tree is searched, or only the parent and its children
     * @param firstOnly whether the search stops at the first match
     * @param filter when non-null, it must accept a view for the view to be taken
     */
    public static List<View> findViews(View parent, Class type, String tag, boolean recursive,
                                       boolean firstOnly, ViewFilter filter) {
        List<View> found = new ArrayList<View>();
        if (parent != null) {
            collect(parent, type, tag, recursive, firstOnly, filter, found, true);
        }
        return found;
    }

    /**
     * Adds the matches of the view and of its children to the list. Returns true once the search
     * must stop.
     */
    private static boolean collect(View view, Class type, String tag, boolean recursive,
                                   boolean firstOnly, ViewFilter filter, List<View> found,
                                   boolean descend) {
        if ((type == null || type.isInstance(view))
                && (tag == null || tag.equals(view.getTag()))
                && (filter == null || filter.accept(view))) {
            found.add(view);
            if (firstOnly) {
                return true;
            }
        }
        if (descend && view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (collect(group.getChildAt(i), type, tag, recursive, firstOnly, filter, found,
                        recursive)) {
                    return true;
                }
            }
        }
        return false;
    }
}
