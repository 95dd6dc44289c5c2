/*
 * Tests the listener managers behind observable values: strong and weak listeners on a
 * SimpleValue, the proxy caller of a ProxyListenerManager, and removal from a set of many weak
 * listeners. Each test counts calls to show which listeners still run after a change.
 */
package com.syvorix.listener;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.syvorix.observable.SimpleValue;
import com.syvorix.observable.ValueListener;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class ListenerTest {

    @Test
    public void strongAndWeakListenersAreCalledAndRemoved() {
        final SimpleValue<Integer> value = new SimpleValue<>(0);
        final List<String> calls = new ArrayList<>();
        // The fourth lambda argument n is the new value, which is what each call records.
        final ValueListener<Integer> strong = (s, o, n, f) -> calls.add("strong " + n);
        final ValueListener<Integer> weak = (s, o, n, f) -> calls.add("weak " + n);
        value.getObservers().addStrongListener(strong);
        value.getObservers().addListener(weak);

        value.setValue(1);
        // The weak listener runs before the strong one even though it was added second.
        assertEquals(List.of("weak 1", "strong 1"), calls);

        value.getObservers().removeListener(strong);
        value.getObservers().removeListener(weak);
        value.setValue(2);
        // Two calls means neither listener ran after removal; the locals keep the weak one
        // reachable until then.
        assertEquals(2, calls.size());
    }

    private interface Check {
        boolean check(String s);
    }

    @Test
    public void proxyCallerReachesListenersAndAnswersForItself() {
        final ProxyListenerManager<Check> manager = new ProxyListenerManager<>(Check.class);
        final List<String> calls = new ArrayList<>();
        manager.addStrongListener((Check) s -> calls.add(s));
        final Check caller = manager.getCaller();

        // The caller answers false although the listener's add returned true.
        assertFalse(caller.check("a"));
        assertEquals(List.of("a"), calls);
        // equals and hashCode on the caller are answered by the proxy itself, not passed on, so
        // calls stays at one.
        assertEquals(caller, caller);
        assertEquals(System.identityHashCode(caller), caller.hashCode());
        assertEquals(1, calls.size());
    }

    @Test
    public void weakListenersAreRemovedFromALargeSet() {
        final SimpleValue<Integer> value = new SimpleValue<>(0);
        final int[] calls = new int[1];
        final List<ValueListener<Integer>> listeners = new ArrayList<>();
        for (int i = 0; i < 61; i++) {
            final ValueListener<Integer> l = (s, o, n, f) -> calls[0]++;
            listeners.add(l);
            value.getObservers().addListener(l);
        }
        value.setValue(1);
        assertEquals(61, calls[0]);

        // Each of the 61 listeners is removed, and the later change reaches none of them.
        for (ValueListener<Integer> l : listeners) value.getObservers().removeListener(l);
        value.setValue(2);
        assertEquals(61, calls[0]);
    }
}
