/*
 * Video search entry for one query. launch sends a search intent carrying the query, restricted to
 * the YouTube app's package. If that app cannot take the intent, it opens the site's results page
 * for the URL-encoded query instead. The title comes from the shared YoutubeSearchLabel.
 */
package com.syvorix.fast.search.action;

import android.app.SearchManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.syvorix.android.core.RequestGroup;
import com.syvorix.android.core.Transformation;
import com.syvorix.android.resource.DrawableKey;
import com.syvorix.fast.R;
import com.syvorix.attribute.Attribute;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class YoutubeSearchAction implements SearchAction {

	@Nullable
	private Transformation badge;
	private boolean enabled;

	@NotNull
	private final String query;

	@NotNull
	private final Attribute<String> title = YoutubeSearchLabel.getLabel();

	@NotNull
	private final RequestGroup icon = new RequestGroup(new DrawableKey(R.drawable.ic_youtube_white_96dp));

	public YoutubeSearchAction(@NotNull String query) {
		Intrinsics.checkParameterIsNotNull(query, "query");
		this.query = query;
	}

	@Nullable
	@Override
	public Transformation getBadge() {
		return badge;
	}

	@Override
	public void launch(@NotNull Context context) {
		Intrinsics.checkParameterIsNotNull(context, "context");
		try {
			Intent intent = new Intent(Intent.ACTION_SEARCH);
			// Restricting the intent to one package means no other search app receives it. If that
			// package has no matching activity, startActivity throws ActivityNotFoundException and
			// the fallback runs.
			intent.setPackage("com.google.android.youtube");
			intent.putExtra(SearchManager.QUERY, query);
			// The new-task flag lets launch start the activity from a Context that is not an
			// Activity.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			//Fallback to youtube website
			Uri uri = Uri.parse("https://www.youtube.com/results?search_query=" + encode(query));
			// If no activity can view the fallback URL either, that exception is not caught and
			// reaches the caller.
			context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
		}
	}

	// URL-encodes as UTF-8, passing the checked exception on unchanged
	private static String encode(String text) {
		try {
			return URLEncoder.encode(text, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw YoutubeSearchAction.<RuntimeException>sneakyThrow(e);
		}
	}

	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

	@Override
	public boolean isEnabled() {
		return enabled;
	}

	@NotNull
	@Override
	public Attribute<String> getTitle() {
		return title;
	}

	@Nullable
	@Override
	public RequestGroup getIcon() {
		return icon;
	}

	@Override
	public void prepare(Context context) {
		Intrinsics.checkParameterIsNotNull(context, "context");
	}
}
