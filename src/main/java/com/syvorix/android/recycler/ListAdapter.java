/*
 * Adapter showing the list held by an observable. It keeps a snapshot in items and listens to the
 * source; each change runs refresh through runWhenAttached, which swaps in the latest list and id
 * mapper and calls notifyDataSetChanged. viewFactory builds views per view type, taken from
 * typeMapper, ItemViewHolder wraps them, and binder fills each with an AdapterItem carrying the
 * item, its position and view type.
 */
package com.syvorix.android.recycler;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syvorix.observable.ValueListener;
import com.syvorix.observable.api.ReadableValue;
import com.syvorix.util.function.BiAction;
import com.syvorix.util.function.BiFunction;
import com.syvorix.util.function.Function;

import java.util.List;

public final class ListAdapter<V extends View, T> extends AttachAwareAdapter implements ValueListener {
	
	private final BiAction<? super AdapterItem<T>, ? super V> binder;
	private final Function<? super T, Integer> typeMapper;
	private final ReadableValue<? extends List<? extends T>> source;
	private final BiFunction<? super Context, Integer, ? extends V> viewFactory;
	
	private Function<? super T, ? extends Long> pendingIdMapper = null;
	private Function<? super T, ? extends Long> idMapper = null;
	
	
	/**
	 * Snapshot replaced only in refresh; null counts as empty in getItemCount. Position lookups
	 * use this snapshot, not the source, so they match the last notifyDataSetChanged.
	 */
	private List<? extends T> items;
	
	/**
	 * What binder receives for one bind: the item, its adapter position and the holder's view
	 * type.
	 */
	public static final class AdapterItem<T> {
		
		private final T item;
		private final int position;
		@SuppressWarnings("FieldCanBeLocal")
		private final int viewType;
		
		AdapterItem(final T item, final int position, final int viewType) {
			this.item = item;
			this.position = position;
			this.viewType = viewType;
		}
		
		public final T getItem() {
			return item;
		}
		
		public final int getPosition() {
			return position;
		}
	}
	
	public ListAdapter(
			final ReadableValue<? extends List<? extends T>> source, final BiFunction<? super Context, Integer, V> viewFactory,
			final BiAction<? super AdapterItem<T>, ? super V> binder, final Function<? super T, Integer> typeMapper) {
		this.source = source;
		this.viewFactory = viewFactory;
		this.binder = binder;
		this.typeMapper = typeMapper;
		// Listening before the first read means a change landing in between still triggers a
		// refresh.
		source.getObservers().addListener(this);
		this.items = source.getValue();
	}
	
	@Override public final int getItemCount() {
		return items == null ? 0 : items.size();
	}
	
	@Override public final int getItemViewType(final int position) {
		// With a null list getItemCount is 0, so no position is asked for.
		return typeMapper.apply(items.get(position));
	}
	
	@Override public final RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
		final V v = viewFactory.apply(parent.getContext(), viewType);
		final ItemViewHolder<V> holder = new ItemViewHolder<>(v);
		// Layout params are set only when the factory left none. Under a horizontal
		// LinearLayoutManager the view gets the manager's defaults with height MATCH_PARENT.
		// Otherwise width becomes MATCH_PARENT, with RecyclerView.LayoutParams(MATCH_PARENT,
		// WRAP_CONTENT) created when missing.
		if (v.getLayoutParams() == null) {
			if (parent instanceof RecyclerView) {
				final RecyclerView rv = (RecyclerView) parent;
				if (rv.getLayoutManager() instanceof LinearLayoutManager && ((LinearLayoutManager) rv.getLayoutManager()).getOrientation() == LinearLayoutManager.HORIZONTAL) {
					final RecyclerView.LayoutManager lm = rv.getLayoutManager();
					if (holder.view.getLayoutParams() == null) {
						holder.view.setLayoutParams(lm.generateDefaultLayoutParams());
					}
					// Horizontal lists: the item fills the height
					holder.view.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
					return holder;
				}
			}
			if (holder.view.getLayoutParams() == null) {
				holder.view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			}
			holder.view.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
		}
		return holder;
	}
	
	@SuppressWarnings("unchecked")
	@Override public final void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
		final ItemViewHolder<V> vh = (ItemViewHolder<V>) holder;
		final T item = items.get(position);
		final AdapterItem<T> ai = new AdapterItem<>(item, position, vh.getItemViewType());
		binder.accept(ai, vh.view);
	}
	
	@Override public final long getItemId(final int position) {
		final T t = items.get(position);
		if (idMapper == null) {
			// Without an id mapper the id is the item's hashCode widened to long, 0 for null;
			// equal items get equal ids.
			return t == null ? 0 : t.hashCode();
		} else {
			return idMapper.apply(t);
		}
	}
	
	private void refresh() {
		// The mapper switches together with the list, so ids and items change in the same
		// notifyDataSetChanged.
		idMapper = pendingIdMapper;
		items = source.getValue();
		notifyDataSetChanged();
	}
	
	@Override public final void onDataChanged(final ReadableValue observable, final Object oldValue, final Object newValue,
	                                          final boolean forced) {
		// The arguments are ignored because refresh rereads the source. runWhenAttached keeps
		// refresh on the main thread and outside layout computation.
		runWhenAttached(new RunnableAction(() -> refresh()));
	}
}
