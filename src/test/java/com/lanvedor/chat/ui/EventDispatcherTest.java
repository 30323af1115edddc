/*
 * Plain JUnit tests, run without Robolectric, for EventDispatcher's contract. Listeners are
 * registered per integer event id, and registering the same listener twice still delivers the
 * event once. Register and unregister calls made while a dispatch runs take effect only after it
 * ends, in the order they were made. A listener that throws leaves the dispatcher applying changes
 * at once again.
 */
package com.lanvedor.chat.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class EventDispatcherTest {

    @Test
    public void changesMadeDuringADispatchApplyAfterIt() {
        final EventDispatcher dispatcher = new EventDispatcher();
        final List<String> calls = new ArrayList<>();
        final EventDispatcher.EventListener late = new EventDispatcher.EventListener() {
            @Override
            public void onEvent(int eventId, Object... args) {
                calls.add("late " + args[0]);
            }
        };
        EventDispatcher.EventListener first = new EventDispatcher.EventListener() {
            @Override
            public void onEvent(int eventId, Object... args) {
                calls.add("first " + args[0]);
                // Both changes happen during the dispatch of 7. So late is not called for argument
                // 1, and first is called this one time only.
                dispatcher.register(late, 7);
                dispatcher.unregister(this, 7);
            }
        };
        dispatcher.register(first, 7);
        // Registering first twice still yields a single "first 1" entry.
        dispatcher.register(first, 7);
        // Event 8 has no listeners, so it adds nothing.
        dispatcher.dispatch(8, "other id");
        dispatcher.dispatch(7, 1);
        assertEquals(Arrays.asList("first 1"), calls);
        dispatcher.dispatch(7, 2);
        assertEquals(Arrays.asList("first 1", "late 2"), calls);
    }

    private static EventDispatcher.EventListener recorder(final List<String> calls, final String name) {
        return new EventDispatcher.EventListener() {
            @Override
            public void onEvent(int eventId, Object... args) {
                calls.add(name);
            }
        };
    }

    @Test
    public void everyDeferredChangeIsKeptInCallOrder() {
        final EventDispatcher dispatcher = new EventDispatcher();
        final List<String> calls = new ArrayList<>();
        final EventDispatcher.EventListener a = recorder(calls, "a");
        final EventDispatcher.EventListener b = recorder(calls, "b");
        final EventDispatcher.EventListener c = recorder(calls, "c");
        dispatcher.register(new EventDispatcher.EventListener() {
            @Override
            public void onEvent(int eventId, Object... args) {
                // These calls are queued during dispatch 1 and applied in call order. So c is
                // added and then removed, leaving a and b for event 2.
                dispatcher.register(a, 2);
                dispatcher.register(b, 2);
                dispatcher.register(c, 2);
                dispatcher.unregister(c, 2);
            }
        }, 1);
        dispatcher.register(new EventDispatcher.EventListener() {
            @Override
            public void onEvent(int eventId, Object... args) {
                // These removals are queued too; once they are applied, the second dispatch of 2
                // reaches nobody.
                dispatcher.unregister(a, 2);
                dispatcher.unregister(b, 2);
            }
        }, 3);
        dispatcher.dispatch(1);
        dispatcher.dispatch(2);
        assertEquals(Arrays.asList("a", "b"), calls);
        dispatcher.dispatch(3);
        dispatcher.dispatch(2);
        assertEquals(Arrays.asList("a", "b"), calls);
    }

    @Test
    public void aThrowingListenerDoesNotHoldBackLaterChanges() {
        final EventDispatcher dispatcher = new EventDispatcher();
        final List<String> calls = new ArrayList<>();
        dispatcher.register(new EventDispatcher.EventListener() {
            @Override
            public void onEvent(int eventId, Object... args) {
                throw new IllegalStateException();
            }
        }, 1);
        // The exception reaches the caller of dispatch.
        try {
            dispatcher.dispatch(1);
            fail();
        } catch (IllegalStateException expected) {
        }
        // This registration is made outside any dispatch, so it must apply at once. That holds
        // only if the dispatch that threw still ended its dispatching state.
        dispatcher.register(recorder(calls, "a"), 2);
        dispatcher.dispatch(2);
        assertEquals(Arrays.asList("a"), calls);
    }
}
