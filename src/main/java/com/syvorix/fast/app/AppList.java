/*
 * Keeps the list of launchable installed apps as a chain of attributes: a background load fills
 * appsCache, and the static initialiser derives from it a list without hidden apps, a sorted copy
 * of that list, and the sorted apps paired with their name tokens. refresh queues CacheRefresher
 * on the TaskExecutor, which replaces the cached list with a fresh load, and the initialiser calls
 * it once after building the chain. The nested selector, filter, sorter and pairer classes are
 * stateless singletons handed to AttributeCombiners.combine to build each stage. Two boolean
 * preferences for display direction and automatic opening are also held here.
 */
package com.syvorix.fast.app;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.syvorix.android.util.TaskExecutor;
import com.syvorix.android.application.BaseApplication;
import com.syvorix.android.preference.typed.BooleanSharedPreference;
import com.syvorix.util.Function5;
import com.syvorix.attribute.Attribute;
import com.syvorix.attribute.impl.AttributesKt;
import com.syvorix.attribute.impl.MutableAttribute;
import com.syvorix.attribute.impl.collect.AttributeCombiners;
import com.syvorix.observable.api.ReadableValue;
import com.syvorix.util.function.BiFunction;
import com.syvorix.util.function.Function;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.TuplesKt;
import kotlin.comparisons.ComparisonsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.sequences.Sequence;
import kotlin.sequences.SequencesKt;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.threeten.bp.Duration;
import org.threeten.bp.Instant;

public final class AppList {
	public static final AppList INSTANCE = new AppList();
	/**
	 * Source of the chain, holding hidden apps too and in load order; it starts as
	 * Attribute.Data.empty() and CacheRefresher replaces it whole.
	 */
	private static final MutableAttribute<List<App>> appsCache = new MutableAttribute<>(Attribute.Data.empty());
	private static final Attribute<List<App>> notHiddenApps;
	private static final Attribute<List<App>> sortedApps;
	/**
	 * End of the chain: the visible apps in sorted order, each paired with its nameTokens.
	 */
	private static final Attribute<List<Pair<App, List<String>>>> pairedApps;
	private static final BooleanSharedPreference displayRightToLeft;
	private static final BooleanSharedPreference automaticallyOpen;
	/**
	 * An app opened within this window counts as recently opened.
	 */
	private static final Duration RECENTLY_OPENED_WINDOW = Duration.ofHours(1);

	private AppList() {
	}

	/**
	 * Returns each app's nameTokens. This function fills the name slot of AppSorter.
	 */
	private static class NameSelector<T, R> implements Function<T, R> {
		public static final NameSelector INSTANCE = new NameSelector();

		@Override
		public final R apply(T value) {
			App app = (App) value;
			return (R) app.nameTokens;
		}
	}

	/**
	 * Orders the visible apps by five keys; the four selectors passed in give each app's name
	 * tokens, open count, last-open time and priority.
	 */
	private static class AppSorter<I1, I2, I3, I4, I5, O> implements Function5<I1, I2, I3, I4, I5, O> {
		public static final AppSorter INSTANCE = new AppSorter();

		@Override
		public final O apply(I1 appsValue, I2 nameValue, I3 openCountValue, I4 lastOpenValue, I5 priorityValue) {
			List apps = (List) appsValue;
			final Function nameSelector = (Function) nameValue;
			final Function openCountSelector = (Function) openCountValue;
			final Function lastOpenSelector = (Function) lastOpenValue;
			final Function prioritySelector = (Function) priorityValue;
			// The sorts are stable, so each one takes precedence over the ones before it
			Sequence sequence = CollectionsKt.asSequence(apps);
			// Least significant key: ascending by the text of the name tokens, so apps tied on
			// every other key appear in name order.
			sequence = SequencesKt.sortedWith(sequence, new Comparator<App>() {
				@Override
				public final int compare(App first, App second) {
					Comparable firstName = nameSelector.apply(first).toString();
					return ComparisonsKt.compareValues(firstName, nameSelector.apply(second).toString());
				}
			});
			// Descending by last-open time; compareValues ranks null below any Instant, so apps
			// never opened fall after opened ones.
			sequence = SequencesKt.sortedWith(sequence, new Comparator<App>() {
				@Override
				public final int compare(App first, App second) {
					Comparable secondLastOpen = (Instant) lastOpenSelector.apply(second);
					return ComparisonsKt.compareValues(secondLastOpen, (Instant) lastOpenSelector.apply(first));
				}
			});
			// Descending open count: at equal priority and recency, an app opened 10 times
			// precedes one opened 2 times.
			sequence = SequencesKt.sortedWith(sequence, new Comparator<App>() {
				@Override
				public final int compare(App first, App second) {
					Comparable secondOpenCount = (Long) openCountSelector.apply(second);
					return ComparisonsKt.compareValues(secondOpenCount, (Long) openCountSelector.apply(first));
				}
			});
			// Apps opened within RECENTLY_OPENED_WINDOW of now come first, since true ranks above
			// false and the arguments are swapped; a null time counts as not recent. Example: at
			// equal priority, an app opened 30 minutes ago with 2 opens precedes one opened 3
			// hours ago with 10 opens, because this sort runs after the open-count one.
			sequence = SequencesKt.sortedWith(sequence, new Comparator<App>() {
				@Override
				public final int compare(App first, App second) {
					Instant time = (Instant) lastOpenSelector.apply(second);
					Comparable secondRecent = Boolean.valueOf(time != null ? time.isAfter(Instant.now().minus(RECENTLY_OPENED_WINDOW)) : false);
					Instant time1 = (Instant) lastOpenSelector.apply(first);
					return ComparisonsKt.compareValues(secondRecent, Boolean.valueOf(time1 != null ? time1.isAfter(Instant.now().minus(RECENTLY_OPENED_WINDOW)) : false));
				}
			});
			// Applied last, so it is the primary key: priority 1 comes before priority 0 whatever
			// the other keys say.
			sequence = SequencesKt.sortedWith(sequence, new Comparator<App>() {
				@Override
				public final int compare(App first, App second) {
					Comparable secondPriority = (Long) prioritySelector.apply(second);
					return ComparisonsKt.compareValues(secondPriority, (Long) prioritySelector.apply(first));
				}
			});
			// toList forces the lazy sequence, so all five sorts run here.
			return (O) SequencesKt.toList(sequence);
		}
	}

	/**
	 * Selects each app's hide setting, as an attribute, for the filter stage.
	 */
	private static class HiddenFlagSelector<T, R> implements Function<T, R> {
		public static final HiddenFlagSelector INSTANCE = new HiddenFlagSelector();

		@Override
		public final R apply(T value) {
			App app = (App) value;
			return (R) AttributesKt.toAttribute(app.settings.hide);
		}
	}

	private static class NotHiddenFilter<T, U, R> implements BiFunction<T, U, R> {
		public static final NotHiddenFilter INSTANCE = new NotHiddenFilter();

		@Override
		public final R apply(T listValue, U hiddenHolderValue) {
			List list = (List) listValue;
			Function hiddenHolder = (Function) hiddenHolderValue;
			Intrinsics.checkExpressionValueIsNotNull(list, "list");
			Iterable iterable = list;
			Collection destination = new ArrayList();
			Iterator iterator = iterable.iterator();

			Object element;
			while (iterator.hasNext()) {
				element = iterator.next();
				App it = (App) element;
				// The hide value comes through the function handed in by combine; a null result
				// fails the check below and throws instead of counting as visible.
				Object hidden = hiddenHolder.apply(it);
				Intrinsics.checkExpressionValueIsNotNull(hidden, "hiddenHolder.apply(it)");
				if (!((Boolean) hidden).booleanValue()) {
					destination.add(element);
				}
			}

			return (R) ((List) destination);
		}
	}

	/**
	 * Supplies the open count, which the sorter casts to Long.
	 */
	private static class OpenCountSelector<T, R> implements Function<T, R> {
		public static final OpenCountSelector INSTANCE = new OpenCountSelector();

		@Override
		public final R apply(T value) {
			App app = (App) value;
			return (R) AttributesKt.toAttribute(app.settings.openCount);
		}
	}

	/**
	 * Supplies the last-open Instant; the sorter treats null as never opened.
	 */
	private static class LastOpenSelector<T, R> implements Function<T, R> {
		public static final LastOpenSelector INSTANCE = new LastOpenSelector();

		@Override
		public final R apply(T value) {
			App app = (App) value;
			return (R) AttributesKt.toAttribute(app.settings.lastOpen);
		}
	}

	/**
	 * Supplies the priority the sorter uses as its primary key.
	 */
	private static class PrioritySelector<T, R> implements Function<T, R> {
		public static final PrioritySelector INSTANCE = new PrioritySelector();

		@Override
		public final R apply(T value) {
			App app = (App) value;
			return (R) AttributesKt.toAttribute(app.settings.priority);
		}
	}

	/**
	 * Loads the apps on the TaskExecutor and replaces the whole cached list with the result.
	 * Refreshes run one at a time, so the list published last is the one loaded last.
	 */
	private static class CacheRefresher implements Runnable {
		public static final CacheRefresher INSTANCE = new CacheRefresher();

		@Override
		public final synchronized void run() {
			AppList.getAppsCache().setReadyValue(AppList.loadInstalledApps());
		}
	}

	/**
	 * Gives the same value as NameSelector, but for the pairing stage instead of the sort.
	 */
	private static class NameTokensSelector<T, R> implements Function<T, R> {
		public static final NameTokensSelector INSTANCE = new NameTokensSelector();

		@Override
		public final R apply(T value) {
			App it = (App) value;
			return (R) it.nameTokens;
		}
	}

	private static class AppValuePairer<T, U, R> implements BiFunction<T, U, R> {
		public static final AppValuePairer INSTANCE = new AppValuePairer();

		@Override
		public final R apply(T appsValue, U selectorValue) {
			List apps = (List) appsValue;
			Function nameValueSelector = (Function) selectorValue;
			Intrinsics.checkExpressionValueIsNotNull(apps, "apps");
			Iterable iterable = apps;
			// Presized to the input size (10 if unknown) because each app yields exactly one pair,
			// kept in input order.
			Collection destination = new ArrayList(CollectionsKt.collectionSizeOrDefault(iterable, 10));
			Iterator iterator = iterable.iterator();

			while (iterator.hasNext()) {
				App it = (App) iterator.next();
				Pair pair = TuplesKt.to(it, nameValueSelector.apply(it));
				destination.add(pair);
			}

			return (R) ((List) destination);
		}
	}

	public static final MutableAttribute getAppsCache() {
		return appsCache;
	}

	/**
	 * Returns the raw cache, so callers see hidden apps in load order, not the sorted view from
	 * getPairedApps.
	 */
	public static Attribute<List<App>> getApps() {
		return (Attribute) appsCache;
	}

	public static Attribute<List<Pair<App, List<String>>>> getPairedApps() {
		return pairedApps;
	}

	public static BooleanSharedPreference getDisplayRightToLeft() {
		return displayRightToLeft;
	}

	public static BooleanSharedPreference getAutomaticallyOpen() {
		return automaticallyOpen;
	}

	/**
	 * Returns at once; the package scan and cache update happen on the TaskExecutor.
	 */
	public static void refresh() {
		TaskExecutor.execute(CacheRefresher.INSTANCE);
	}

	/**
	 * Returns the installed apps that can be launched, excluding this one.
	 */
	public static final List loadInstalledApps() {
		BaseApplication application = BaseApplication.getInstance();
		Intrinsics.checkExpressionValueIsNotNull(application, "BaseApplication.getInstance()");
		PackageManager packageManager = application.getPackageManager();
		// Flag 0 requests no extra ApplicationInfo data; a null result yields an empty list
		// instead of failing.
		List<ApplicationInfo> installedApplications = packageManager.getInstalledApplications(0);
		if (installedApplications != null) {
			Iterable list = installedApplications;
			Collection destination = new ArrayList();
			Iterator iterator = list.iterator();

			Object element;
			String packageName;
			// First pass drops this app's own package so it never lists itself; running it before
			// the launch-intent pass saves one lookup.
			while (iterator.hasNext()) {
				element = iterator.next();
				packageName = ((ApplicationInfo) element).packageName;
				BaseApplication current = BaseApplication.getInstance();
				Intrinsics.checkExpressionValueIsNotNull(current, "BaseApplication.getInstance()");
				if (!Intrinsics.areEqual(packageName, current.getPackageName())) {
					destination.add(element);
				}
			}

			list = destination;
			destination = new ArrayList();
			iterator = list.iterator();

			// Keeps only packages that have a launch intent.
			while (iterator.hasNext()) {
				element = iterator.next();
				packageName = ((ApplicationInfo) element).packageName;
				if (packageManager.getLaunchIntentForPackage(packageName) != null) {
					destination.add(element);
				}
			}

			list = destination;
			destination = new ArrayList(CollectionsKt.collectionSizeOrDefault(list, 10));
			iterator = list.iterator();

			// Wraps each remaining ApplicationInfo in an App built with the same PackageManager.
			while (iterator.hasNext()) {
				element = iterator.next();
				ApplicationInfo it = (ApplicationInfo) element;
				Intrinsics.checkExpressionValueIsNotNull(packageManager, "pm");
				Intrinsics.checkExpressionValueIsNotNull(it, "it");
				destination.add(new App(packageManager, it));
			}

			return (List) destination;
		} else {
			List emptyList = Collections.emptyList();
			Intrinsics.checkExpressionValueIsNotNull(emptyList, "Collections.emptyList()");
			return emptyList;
		}
	}

	static {
		// Stages must be built in this order because each reads the field set before it:
		// notHiddenApps from appsCache, sortedApps from notHiddenApps, pairedApps from sortedApps.
		Attribute combined = AttributeCombiners.combine(appsCache, HiddenFlagSelector.INSTANCE, NotHiddenFilter.INSTANCE);
		if (combined == null) {
			Intrinsics.throwNpe();
		}

		notHiddenApps = combined;
		combined = AttributeCombiners.combine(notHiddenApps, NameSelector.INSTANCE, OpenCountSelector.INSTANCE, LastOpenSelector.INSTANCE, PrioritySelector.INSTANCE, AppSorter.INSTANCE);
		if (combined == null) {
			Intrinsics.throwNpe();
		}

		sortedApps = combined;
		pairedApps = AttributeCombiners.combine(sortedApps, NameTokensSelector.INSTANCE, AppValuePairer.INSTANCE);
		// Key display_apps_right_to_left defaults to false; automatically_open_apps below defaults
		// to true.
		displayRightToLeft = new BooleanSharedPreference(BaseApplication.getInstance(), "display_apps_right_to_left", Boolean.FALSE);
		automaticallyOpen = new BooleanSharedPreference(BaseApplication.getInstance(), "automatically_open_apps", Boolean.TRUE);
		// Called last so the first load starts only after every derived attribute exists; until it
		// finishes the cache holds its empty initial data.
		refresh();
	}
}
