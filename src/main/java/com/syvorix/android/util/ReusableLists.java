/*
 * Shared pool of ArrayLists that empties each list as it is handed back, so a list taken from the
 * pool starts empty.
 */
package com.syvorix.android.util;

import com.syvorix.util.ObjectPool;

import java.util.ArrayList;

public final class ReusableLists {
    public static final ObjectPool<ArrayList> LIST_RECYCLER = new ObjectPool<ArrayList>(ArrayList::new) {
        @Override
        public final void release(ArrayList list) {
            list.clear();

            super.release(list);
        }
    };
}
