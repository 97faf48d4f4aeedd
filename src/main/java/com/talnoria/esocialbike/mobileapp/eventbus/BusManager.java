package com.talnoria.esocialbike.mobileapp.eventbus;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

/**
 * This is a singleton class that manages a Bus (from otto) instance.
 */
public class BusManager {

    /**
     * ThreadEnforcer.MAIN makes Otto throw if register, unregister or post runs off the main
     * thread.
     */
    private static final Bus eventBus = new Bus(ThreadEnforcer.MAIN);

    private BusManager() {
    }

    public static Bus getInstance() {
        return eventBus;
    }
}
