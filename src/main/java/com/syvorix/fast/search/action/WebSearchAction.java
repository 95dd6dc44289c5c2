/*
 * Web search entry for one query. launch first asks for any activity that handles a web search
 * intent carrying the query. If none exists, it opens a results page for the URL-encoded query
 * instead. The title comes from the shared WebSearchLabel.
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

public final class WebSearchAction implements SearchAction {

	@Nullable
	private Transformation badge;
	private boolean enabled;

	@NotNull
	private final String query;

	@NotNull
	private final Attribute<String> title = WebSearchLabel.getLabel();

	@Nullable
	private final RequestGroup icon = new RequestGroup(new DrawableKey(R.drawable.ic_public_white_96dp));

	public WebSearchAction(@NotNull String query) {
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
			Intent intent = new Intent(Intent.ACTION_WEB_SEARCH);
			// The raw query goes into the QUERY extra; encoding is needed only for the fallback
			// URL.
			intent.putExtra(SearchManager.QUERY, query);
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			//Fallback to google
			Uri uri = Uri.parse("http://www.google.com/#q=" + encode(query));
			context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
		}
	}

	// URL-encodes as UTF-8, passing the checked exception on unchanged
	private static String encode(String text) {
		try {
			// For example, "a b&c" becomes "a+b%26c". Every Java platform must support UTF-8, so
			// the catch is not expected to run.
			return URLEncoder.encode(text, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw WebSearchAction.<RuntimeException>sneakyThrow(e);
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
