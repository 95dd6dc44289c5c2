/*
 * Maps an app to its label object, which the sorter hands to the name comparator as the sort key.
 */
package com.syvorix.fast.preferences;

import com.syvorix.fast.app.App;
import com.syvorix.util.function.Function;

final class ItemNameMapper<T, R> implements Function {
   public static final ItemNameMapper INSTANCE = new ItemNameMapper();

   @Override
   public final Object apply(Object item) {
      return ((App)item).label;
   }
}
