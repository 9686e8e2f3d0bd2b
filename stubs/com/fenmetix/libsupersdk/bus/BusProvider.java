// Stand-in for the SuperSDK host library (the maker's, served nowhere): the host's event bus.
package com.fenmetix.libsupersdk.bus;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * post() calls, on the posting thread, every registered @Subscribe method whose single parameter
 * type accepts the event. Every handler gets the event; the first handler failure is rethrown after.
 */
public class BusProvider {

    private static final BusProvider INSTANCE = new BusProvider();

    private static final class Handler {
        final Object target;
        final Method method;

        Handler(Object target, Method method) {
            this.target = target;
            this.method = method;
        }
    }

    private final List<Handler> handlers = new CopyOnWriteArrayList<>();

    private BusProvider() {
    }

    public static BusProvider getInstance() {
        return INSTANCE;
    }

    public synchronized void register(Object target) {
        if (target == null) return;
        for (Handler h : handlers) {
            if (h.target == target) return;
        }
        // Methods of superclasses too; an overridden method is registered once, from the subclass.
        Set<String> seen = new HashSet<>();
        for (Class<?> type = target.getClass(); type != null && type != Object.class; type = type.getSuperclass()) {
            for (Method m : type.getDeclaredMethods()) {
                if (!m.isAnnotationPresent(Subscribe.class) || m.getParameterTypes().length != 1) continue;
                if (!seen.add(m.getName() + "(" + m.getParameterTypes()[0].getName() + ")")) continue;
                m.setAccessible(true);
                handlers.add(new Handler(target, m));
            }
        }
    }

    public synchronized void unregister(Object target) {
        List<Handler> gone = new ArrayList<>();
        for (Handler h : handlers) {
            if (h.target == target) gone.add(h);
        }
        handlers.removeAll(gone);
    }

    public void post(Object event) {
        if (event == null) return;
        Throwable failure = null;
        for (Handler h : handlers) {
            if (!h.method.getParameterTypes()[0].isInstance(event)) continue;
            try {
                h.method.invoke(h.target, event);
            } catch (InvocationTargetException e) {
                if (failure == null) failure = e.getCause();
            } catch (IllegalAccessException e) {
                if (failure == null) failure = e;
            }
        }
        if (failure instanceof RuntimeException) throw (RuntimeException) failure;
        if (failure instanceof Error) throw (Error) failure;
        if (failure != null) throw new RuntimeException(failure);
    }
}
