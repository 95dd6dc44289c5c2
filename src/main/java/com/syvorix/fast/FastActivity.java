/*
 * Builds the search screen and keeps it in step with a ShortcutSearch. The field's text and a
 * fixed, ordered set of four providers feed the search. The search's observed info becomes the
 * `result` value, and a mapping of that value's action list feeds the tile adapter. Two listeners
 * post their work to the main thread: one updates the field's hint when the selection changes, and
 * one may open an app when the result changes. onCreate builds all views before attaching the
 * listeners, then sets the hint once for the starting selection.
 */
package com.syvorix.fast;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syvorix.android.application.BaseApplication;
import com.syvorix.android.permission.BaseAppCompatActivity;
import com.syvorix.android.recycler.ListAdapter;
import com.syvorix.android.util.Dimens;
import com.syvorix.attribute.Attribute;
import com.syvorix.attribute.impl.AttributesKt;
import com.syvorix.fast.app.App;
import com.syvorix.fast.app.AppList;
import com.syvorix.fast.image.search.AppSearch;
import com.syvorix.fast.image.search.ContactSearch;
import com.syvorix.fast.image.search.SearchProvider;
import com.syvorix.fast.image.search.SearchResult;
import com.syvorix.fast.image.search.ShortcutInfo;
import com.syvorix.fast.image.search.ShortcutSearch;
import com.syvorix.fast.image.search.WebSearchShortcut;
import com.syvorix.fast.image.search.YoutubeSearchShortcut;
import com.syvorix.fast.preferences.SettingsActivity;
import com.syvorix.fast.search.action.SearchAction;
import com.syvorix.fast.ui.ResultItemView;
import com.syvorix.fast.ui.SearchEditText;
import com.syvorix.observable.ValueListener;
import com.syvorix.observable.api.ReadableValue;
import com.syvorix.observable.transform.MappedValue;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import kotlin.Unit;

/**
 * The search screen: the query field and a row of result tiles.
 */
public final class FastActivity extends BaseAppCompatActivity {
    /**
     * Built in onCreate. The callback passed to its constructor runs launchFirst, so the field can
     * open the first tile.
     */
    private SearchEditText searchEditText;
    private ShortcutSearch shortcutSearch;
    /**
     * Can hold null, so every reader below checks for it before using actions, query or
     * shortcutInfo.
     */
    private ReadableValue<SearchResult> result;
    /**
     * Kept so onOptionsItemSelected can recognise the item by identity, since menu.add(int) gives
     * it no item id of its own.
     */
    private MenuItem settingsItem;
    /**
     * The last query for which an app was opened on its own, so it opens once.
     */
    private String autoOpenedQuery;

    // Held here: the values hold their listeners weakly.
    private final ValueListener<Object> selectionListener = (source, oldValue, newValue, forced) ->
            BaseApplication.runOnMainThread(this::updateHint);
    /**
     * Both listeners post to the main thread, whichever thread changes the value. openSingleApp
     * starts an activity and updateHint writes to a view.
     */
    private final ValueListener<Object> resultListener = (source, oldValue, newValue, forced) ->
            BaseApplication.runOnMainThread(this::openSingleApp);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The callback is a Kotlin function type, so the Java lambda must return Unit.INSTANCE.
        searchEditText = new SearchEditText(this, () -> {
            launchFirst();
            return Unit.INSTANCE;
        });
        // LinkedHashSet keeps the listed order, with AppSearch first, and collapses any duplicate
        // provider.
        final Set<SearchProvider> shortcuts = new LinkedHashSet<>(Arrays.asList(AppSearch.INSTANCE,
                WebSearchShortcut.INSTANCE, YoutubeSearchShortcut.INSTANCE, new ContactSearch(this)));
        // The providers are a constant attribute, while the query attribute follows the field's
        // text state, so the search sees each edit.
        shortcutSearch = new ShortcutSearch(AttributesKt.toConstantAttribute(shortcuts),
                AttributesKt.toAttribute(searchEditText.getTextState()));
        result = shortcutSearch.getInfo().observe();

        final RecyclerView results = new RecyclerView(this);
        // Right-to-left is read once with getValue(), so the row's direction is fixed when the
        // screen is created.
        results.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL,
                AppList.getDisplayRightToLeft().getValue()));
        // A null result maps to a null list instead of throwing.
        final ReadableValue<List<SearchAction>> actions = new MappedValue<>(result, r -> r == null ? null : r.actions);
        // The view-type function returns 0 for every action, so all tiles share one ResultItemView
        // type, and bindItem fills each one.
        results.setAdapter(new ListAdapter<ResultItemView, SearchAction>(actions,
                (context, viewType) -> new ResultItemView(context), this::bindItem, action -> 0));

        final LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        // A height of 0 with weight 1 gives the field all space left over after the fixed-height
        // row of image size plus 40dp.
        root.addView(searchEditText, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        root.addView(results, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ResultItemView.getImageSize() + Dimens.dp40));
        setContentView(root);

        // The listeners are attached only after the field and list exist. The direct updateHint
        // call then covers the selection that was already present.
        shortcutSearch.getSelection().getObservers().addListener(selectionListener);
        result.getObservers().addListener(resultListener);
        updateHint();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshed on each return to the front, so the app list is read again every time the
        // screen is shown.
        AppList.refresh();
    }

    private void bindItem(ListAdapter.AdapterItem<SearchAction> item, ResultItemView view) {
        final SearchAction action = item.getItem();
        // The label follows the action's observed title rather than a copied string.
        view.labelView.getTextState().bind(action.getTitle().observe());
        view.imageView.setMainTransformation(action.getBadge());
        view.imageView.setMainImage(action.getIcon());
        view.setOnClickListener(v -> action.launch(this));
        view.setOnLongClickListener(new ResultItemView.ItemLongClickListener(view, action));
    }

    private void updateHint() {
        final Attribute.Data<? extends ShortcutInfo> selection = shortcutSearch.getSelection().getValue();
        // An unavailable selection leaves the previous hint in place.
        if (selection.isAvailable()) {
            searchEditText.setHint(selection.getValue().activeShortcut.getHint().getValue());
        }
    }

    private void launchFirst() {
        final SearchResult current = result.getValue();
        // Does nothing for a null result or no actions; otherwise launches index 0, the first tile
        // in the row.
        if (current != null && !current.actions.isEmpty()) {
            current.actions.get(0).launch(this);
        }
    }

    /**
     * With automatically_open_apps on, a definitive app search that finds exactly one app opens it.
     */
    private void openSingleApp() {
        final SearchResult current = result.getValue();
        // Stops unless the result is definitive and comes from AppSearch, the setting is exactly
        // TRUE (null counts as off), and this query has not already opened an app.
        if (current == null || !current.shortcutInfo.isDefinitive || current.shortcutInfo.activeShortcut != AppSearch.INSTANCE
                || !Boolean.TRUE.equals(AppList.getAutomaticallyOpen().getValue()) || current.query.equals(autoOpenedQuery)) {
            return;
        }
        App single = null;
        // Only App actions count. For [App A, web search], A opens; for [App A, web search, App
        // B], the second App returns with nothing opened.
        for (SearchAction action : current.actions) {
            if (action instanceof App) {
                if (single != null) return;
                single = (App) action;
            }
        }
        if (single != null) {
            // Recorded before launching, so later result updates for the same query do not open
            // the app again.
            autoOpenedQuery = current.query;
            single.launch(this);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true makes the menu show.
        settingsItem = menu.add(R.string.settings);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item == settingsItem) {
            startActivity(new Intent(this, SettingsActivity.class));
            return true;
        }
        // Any other item goes to the superclass.
        return super.onOptionsItemSelected(item);
    }
}
