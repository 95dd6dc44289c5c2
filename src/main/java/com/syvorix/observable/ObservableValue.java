/*
 * Holds one value and its lazily created ListenerList. updateValue compares and swaps the value
 * under lock, then notifies listeners outside it with forced=false. fireChange re-sends the
 * current value with forced=true. The transform subclasses drive their derived values through
 * these two methods.
 */
package com.syvorix.observable;

import com.syvorix.listener.ListenerRegistry;
import com.syvorix.listener.legacy.LegacyListener;
import com.syvorix.observable.api.ReadableValue;

public abstract class ObservableValue<T> implements ReadableValue<T> {

	/**
	 * Protected so subclasses synchronize their own binding and initialization state on the same
	 * monitor.
	 */
	protected final Object lock = new Object();
	private final boolean immutable;
	private T value;
	private ListenerList<T> listeners = null;
    private final LegacyListener<? super T> validator = null;

	public ObservableValue() {
		this(null,(byte)0);
	}

	public ObservableValue(byte dummy) {
		this(null, (byte)0);
	}

	public ObservableValue(T value) {
		this(value, (byte)0);
	}

	//The dummy byte parameter keeps this constructor apart from the public ones
	private ObservableValue(T value, byte dummy) {
	    this.value = value;
		this.immutable = false;
	}
	
	@Override
	public T getValue() {
		return value;
	}

    /**
     * Updates the value of this field, firing change events
     * @param value new value
     * @return true if the value changed, false otherwise
     */
	public boolean setValue(T value) {
		return updateValue(value, true, true);
	}

	protected boolean updateValue(T value, boolean checkForChange, boolean fireOnValueChange) {
		if(this.immutable){
			throw new IllegalStateException("The field is final, thus its value can't be changed!");
		}
		T oldValue;
		//Sync this block
		synchronized (lock) {
			oldValue = this.value;
			// Swaps when the references differ and the new value is null, checkForChange is false,
			// or equals says they differ; for example, an equal but distinct string with
			// checkForChange true is rejected.
			if(value != oldValue && (value == null || !checkForChange || !value.equals(oldValue))) {
				this.value = value;
			} else {
				return false;
			}
		}
		//Fire event out of the sync block
		if(fireOnValueChange) {
			ListenerList<T> listeners = this.listeners;
			if (listeners != null) {
				listeners.onDataChanged(this, oldValue, this.value, false);
			}
		}
		return true;
	}

    @Override
    public final ListenerRegistry<ValueListener<? super T>> getObservers() {
        return (ListenerRegistry) getOrCreateListeners();
    }

    public final ListenerList<T> getOrCreateListeners() {
	    synchronized (lock) {
	        if (listeners == null) {
	            listeners = new ListenerList<>();
            }
        }
        return listeners;
    }

	/**
	 * Old and new are the same value with forced=true, so listeners can tell a re-notification
	 * from a real change; this does nothing if no list exists yet.
	 */
	public final void fireChange() {
	    ListenerList<T> listeners = this.listeners;
	    if (listeners != null) {
	        T value = this.value;
	        listeners.onDataChanged(this, value, value, true);
        }
    }
}
