/*
 * Base for the search-shortcut settings screens. A subclass passes an observable prefix value, the
 * key of the preference that shows it, an XML preference resource and a summary string resource.
 * onCreate inflates the resource, subscribes to the prefix and sets the summary once. Every later
 * prefix change rewrites the summary through the static onPrefixChanged, and onDestroy
 * unsubscribes.
 */
package com.syvorix.fast.preferences;

import kotlin.jvm.internal.Intrinsics;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.view.MenuItem;

import com.syvorix.android.util.AppStrings;
import com.syvorix.observable.api.ReadableValue;
import com.syvorix.observable.ValueListener;

import java.util.HashMap;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public abstract class SearchShortcutPreferenceFragment extends PreferenceFragment {
   private final ReadableValue<String> prefix;
   private final String prefixKey;
   private final int prefsResId;
   private final int summaryResId;
   /**
    * Kept in a field so that onDestroy can remove the same listener instance it added.
    */
   private final ValueListener<String> prefixListener = new ValueListener() {
      @Override
      public final void onDataChanged(ReadableValue source, Object oldValue, Object newValue, boolean forced) {
         SearchShortcutPreferenceFragment.onPrefixChanged(SearchShortcutPreferenceFragment.this);
      }
   };

   /**
    * Overridable, so the call in onDestroyView clears whichever cache the concrete subclass keeps.
    */
   public void clearCache() {
      if (this.cache == null) {
         return;
      } else {
         this.cache.clear();
      }
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // The preferences must be inflated before updateSummary, which looks up the prefix
      // preference by key.
      this.addPreferencesFromResource(this.prefsResId);
      this.setHasOptionsMenu(true);
      // The listener is registered before the first summary update, so a change that arrives
      // afterwards is not lost.
      this.prefix.getObservers().addListener(this.prefixListener);
      this.updateSummary();
   }

   @Override
   public boolean onOptionsItemSelected(MenuItem item) {
      Intrinsics.checkParameterIsNotNull(item, "item");
      // As on the rename screen, the home button reopens the settings activity.
      if (item.getItemId() == android.R.id.home) {
         this.startActivity(new Intent(this.getActivity(), SettingsActivity.class));
         return true;
      } else {
         return super.onOptionsItemSelected(item);
      }
   }

   @Override
   public void onDestroyView() {
      super.onDestroyView();
      this.clearCache();
   }

   @Override
   public void onDestroy() {
      super.onDestroy();
      this.prefix.getObservers().removeListener(this.prefixListener);
   }

   public SearchShortcutPreferenceFragment(ReadableValue<String> prefix, String prefixKey, int prefsResId, int summaryResId) {
      Intrinsics.checkParameterIsNotNull(prefix, "prefix");
      Intrinsics.checkParameterIsNotNull(prefixKey, "prefixKey");
      this.prefix = prefix;
      this.prefixKey = prefixKey;
      this.prefsResId = prefsResId;
      this.summaryResId = summaryResId;
   }

   private final void updateSummary() {
      // If the resource has no preference under prefixKey, the summary is left unchanged.
      Preference preference = this.findPreference(this.prefixKey);
      if (preference != null) {
         // The prefix is read at call time rather than taken from the listener's new value, so the
         // summary always shows the current setting.
         preference.setSummary(AppStrings.getFormattedString(this.summaryResId, prefix.getValue()));
      }

   }

   public static final void onPrefixChanged(SearchShortcutPreferenceFragment fragment) {
      fragment.updateSummary();
   }

   private HashMap cache;
}
