package com.syvorix.android.recycler;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

// View holder wrapping a single item view
public final class ItemViewHolder<T extends View> extends RecyclerView.ViewHolder {
	
	/**
	 * Same instance as itemView, kept with its concrete type so binders need no cast.
	 */
	final T view;
	
	public ItemViewHolder(final T v) {
		super(v);
		this.view = v;
	}
}
