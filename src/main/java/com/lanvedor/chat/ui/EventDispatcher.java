/*
 * Routes integer-keyed events to the listeners registered for them through one process-wide
 * instance. All state sits behind a lock on the listener map. dispatchDepth counts dispatches in
 * progress, so register and unregister calls made from inside a listener, including during nested
 * dispatches, are queued rather than changing the list being iterated. When the outermost dispatch
 * ends, the queued removals and then the queued adds are replayed through unregister and register,
 * which by then apply directly.
 */
package com.lanvedor.chat.ui;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Sends events to any listener registered for a given event id.
 * Registrations and removals made while an event is being dispatched are
 * applied once dispatching has finished.
 */
public class EventDispatcher {
    public interface EventListener {
        void onEvent(int eventId, Object... args);
    }

    // helper instance getter
    private volatile static EventDispatcher instance = null;

    /**
     * Double-checked locking: the volatile field lets later callers skip the lock once the
     * instance exists.
     */
    public static EventDispatcher getInstance() {
        EventDispatcher localInstance = instance;
        if (localInstance == null) {
            synchronized (EventDispatcher.class) {
                localInstance = instance;
                if (localInstance == null) {
                    instance = localInstance = new EventDispatcher();
                }
            }
        }
        return localInstance;
    }

    final private HashMap<Integer, ArrayList<Object>> listenersByEvent = new HashMap<>();
    final private ArrayList<Map.Entry<Integer, Object>> pendingRemovals = new ArrayList<>();
    final private ArrayList<Map.Entry<Integer, Object>> pendingAdds = new ArrayList<>();
    /**
     * Number of dispatch calls currently on the stack; the map is only modified while it is zero.
     */
    private int dispatchDepth = 0;

    /**
     * @param eventId to trigger all registered objects for this event
     * @param params  parameters passed to each listener
     */
    public void dispatch(int eventId, Object... params) {
        // The lock is reentrant, so a listener may call dispatch, register or unregister on the
        // same thread; other threads wait until the whole dispatch, replay included, finishes.
        synchronized (listenersByEvent) {
            dispatchDepth++;
            try {
                final ArrayList<Object> listenerInstances = listenersByEvent.get(eventId);
                if (listenerInstances != null) {
                    // Each registered object must implement EventListener or the cast throws; the
                    // finally block still lowers the depth and replays queued changes.
                    for (final Object listenerInstance : listenerInstances) {
                        ((EventListener) listenerInstance).onEvent(eventId, params);
                    }
                }
            } finally {
                dispatchDepth--;
                // Only the outermost dispatch replays, while an inner one returning leaves the
                // queues alone. Example: a listener that calls unregister then register for itself
                // mid-dispatch is removed first and re-added after, so it stays registered.
                if (dispatchDepth == 0) {
                    if (!pendingRemovals.isEmpty()) {
                        // Every deferred change is kept. Removals are applied before adds, and an
                        // unregister cancels an earlier deferred register of the same listener.
                        for (final Map.Entry<Integer, Object> entry : pendingRemovals) {
                            unregister(entry.getValue(), entry.getKey());
                        }
                        pendingRemovals.clear();
                    }

                    if (!pendingAdds.isEmpty()) {
                        for (final Map.Entry<Integer, Object> entry : pendingAdds) {
                            register(entry.getValue(), entry.getKey());
                        }
                        pendingAdds.clear();
                    }
                }
            }
        }
    }


    public void register(Object listenerInstance, int eventId) {
        synchronized (listenersByEvent) {
            if (dispatchDepth != 0) {
                // Deferred because adding to the list mid-iteration would break the for-each loop
                // with a ConcurrentModificationException.
                pendingAdds.add(new AbstractMap.SimpleEntry<Integer, Object>(eventId, listenerInstance));
                return;
            }
            ArrayList<Object> listenerInstances = listenersByEvent.get(eventId);
            if (listenerInstances == null) {
                listenerInstances = new ArrayList<Object>();
                listenersByEvent.put(eventId, listenerInstances);
            }

            // Registering the same object twice for one event id keeps a single entry.
            if (!listenerInstances.contains(listenerInstance)) {
                listenerInstances.add(listenerInstance);
            }
        }
    }

    public void unregister(Object listenerInstance, int eventId) {
        synchronized (listenersByEvent) {
            if (dispatchDepth != 0) {
                Map.Entry<Integer, Object> entry = new AbstractMap.SimpleEntry<Integer, Object>(eventId, listenerInstance);
                // SimpleEntry compares by event id and listener, so every queued add of this pair
                // is dropped. Example: register then unregister inside one dispatch ends with
                // nothing added.
                pendingAdds.removeAll(Collections.singleton(entry));
                pendingRemovals.add(entry);
                return;
            }
            ArrayList<Object> listenerInstances = listenersByEvent.get(eventId);
            if (listenerInstances == null) {
                return;
            }
            listenerInstances.remove(listenerInstance);
            // Empty lists are removed, so a later dispatch for that id finds no entry.
            if (listenerInstances.size() == 0) {
                listenersByEvent.remove(eventId);
            }
        }
    }
}
