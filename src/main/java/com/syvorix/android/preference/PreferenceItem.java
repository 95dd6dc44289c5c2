/*
 * A Preference whose title and summary live in bindable values, so they can be set directly or
 * bound to other observable values. Each setTitle or setSummary overload only stores into those
 * values. Any change to either value posts a refresh to the main thread, which pushes both current
 * values into the base Preference.
 */
package com.syvorix.android.preference;

import android.content.Context;
import android.preference.Preference;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.syvorix.android.application.BaseApplication;
import com.syvorix.observable.ValueListener;
import com.syvorix.observable.api.ReadableValue;
import com.syvorix.observable.transform.BindableValue;

/**
 * A custom subclass of preference where titlec and summary can be set as strings or ids.
 */
@SuppressWarnings("FieldCanBeLocal")
public final class PreferenceItem extends Preference implements ValueListener<Object> {
	private final BindableValue<CharSequence> titleValue = new BindableValue<>();
	private final BindableValue<CharSequence> summaryValue = new BindableValue<>();

	public PreferenceItem(Context context) {
		super(context);
		titleValue.getObservers().addListener(this);
		summaryValue.getObservers().addListener(this);
	}

	@Override
	public final void onDataChanged(@NonNull ReadableValue<?> source, @Nullable Object oldValue, @Nullable Object newValue, boolean forced) {
		// Both fields are refreshed whichever one fired, because refresh reads both current
		// values.
		BaseApplication.runOnMainThread(this::refresh);
	}

	private void refresh() {
		// The calls go to super because this class's own setters only write the bindable values
		// and never reach the base Preference.
		super.setTitle(titleValue.getValue());
		super.setSummary(summaryValue.getValue());
	}

	@Override
	public final void setSummary(int summaryId) {
		// The resource id is resolved to text when called, so the value stores the string, not the
		// id.
		setSummary(getContext().getString(summaryId));
	}

	@Override
	public final void setSummary(CharSequence summary) {
		summaryValue.setValue(summary);
	}

	@Override
	public final void setTitle(int titleId) {
		setTitle(getContext().getString(titleId));
	}

	@Override
	public final void setTitle(CharSequence title) {
		titleValue.setValue(title);
	}

	public final BindableValue<CharSequence> getTitleValue() {
		return titleValue;
	}

	public final BindableValue<CharSequence> getSummaryValue() {
		return summaryValue;
	}
}
