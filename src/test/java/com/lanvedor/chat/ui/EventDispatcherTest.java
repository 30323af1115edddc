package com.lanvedor.chat.ui;

import static org.junit.Assert.assertEquals;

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
                dispatcher.register(late, 7);
                dispatcher.unregister(this, 7);
            }
        };
        dispatcher.register(first, 7);
        dispatcher.register(first, 7);
        dispatcher.dispatch(8, "other id");
        dispatcher.dispatch(7, 1);
        assertEquals(Arrays.asList("first 1"), calls);
        dispatcher.dispatch(7, 2);
        assertEquals(Arrays.asList("first 1", "late 2"), calls);
    }
}
