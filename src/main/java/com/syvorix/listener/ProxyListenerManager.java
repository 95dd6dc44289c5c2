/*
 * Uses java.lang.reflect.Proxy to build a caller implementing the given interface. Each call on
 * the caller puts the Method and its argument array into a pooled two-slot array and passes it to
 * dispatch. call then invokes the matching public method on each listener by reflection. Listener
 * return values never reach the caller.
 */
package com.syvorix.listener;

import com.syvorix.util.ObjectPool;

import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public final class ProxyListenerManager<Interface> extends ListenerManager<Interface> {

    private final Class<? extends Interface> interfaceType;

    /**
     * Shared by every ProxyListenerManager; each acquired array is cleared and released after its
     * dispatch.
     */
    private static final ObjectPool<Object[]> argumentPool = new ObjectPool<>(() -> createArgumentArray(), 50);

    public ProxyListenerManager(Class<? extends Interface> interfaceType) {
        this.interfaceType = interfaceType;
    }

    @Override
    protected final Interface createCaller() {
        // Proxy can only implement interfaces, so a class type is refused here, on the first
        // getCaller call.
        if (!interfaceType.isInterface())
            throw new IllegalArgumentException("The passed generic type isn't an interface!");
        try {
            return (Interface) Proxy.newProxyInstance(interfaceType.getClassLoader(), new Class[]{interfaceType},
                    (proxy, method, arguments) -> {
                        // Object's own methods answer for the proxy itself and reach no listener.
                        if (method.getDeclaringClass() == Object.class) {
                            // Of Object's methods, only equals, hashCode and toString reach a
                            // proxy handler, so default covers toString.
                            switch (method.getName()) {
                                case "equals":
                                    return proxy == arguments[0];
                                case "hashCode":
                                    return System.identityHashCode(proxy);
                                default:
                                    return interfaceType.getName() + " caller";
                            }
                        }
                        // Pooled array holding the invoked method and its arguments
                        Object[] args = argumentPool.acquire();
                        args[0] = method;
                        args[1] = arguments;
                        try {
                            // Inside the lambda, this is the manager, so its call method serves as
                            // the ListenerCaller.
                            dispatch(this, args);
                        } finally {
                            // Clearing the slots keeps the pooled array from holding on to the
                            // method and arguments.
                            args[0] = null;
                            args[1] = null;
                            argumentPool.release(args);
                        }
                        // Listener return values are dropped: every proxied method returns null,
                        // or zero or false where its return type is primitive.
                        final Class<?> returnType = method.getReturnType();
                        // Example: for an int method, Array.newInstance(int.class, 1) gives a
                        // zeroed array, and its element 0 is returned.
                        return returnType.isPrimitive() && returnType != void.class ? Array.get(Array.newInstance(returnType, 1), 0) : null;
                    }
            );
        } catch (ClassCastException e) {
            throw new IllegalArgumentException("The class you passed is different from the generic type!");
        }
    }

    @Override
    public final void call(Interface listener, Object... methodAndArguments) {
        try {
            Method method = (Method) methodAndArguments[0];
            Object[] arguments = (Object[]) methodAndArguments[1];

            // The method is looked up on the listener's runtime class by name and parameter types,
            // so only public methods, including inherited ones, match. For a method with no
            // parameters, arguments is null, which invoke accepts.
            Method m = listener.getClass().getMethod(method.getName(), method.getParameterTypes());
            m.setAccessible(true);
            m.invoke(listener, arguments);
        } catch (Exception e) {
            // Any lookup or listener failure becomes an IllegalStateException, which dispatch
            // collects.
            throw new IllegalStateException("Listener error!", e);
        }
    }

    private static Object[] createArgumentArray() {
        return new Object[2];
    }

}
