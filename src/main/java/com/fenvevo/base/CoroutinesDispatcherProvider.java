/*
 * Holds one IO dispatcher and the immediate main dispatcher, so classes that take this type by
 * injection share the same dispatcher instances.
 */
package com.fenvevo.base;

import javax.inject.Inject;

import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.Dispatchers;

public class CoroutinesDispatcherProvider {
    private final CoroutineDispatcher io = Dispatchers.getIO();
    /**
     * The immediate main dispatcher runs a block straight away when the caller is already on the
     * main thread, instead of posting it to run later.
     */
    private final CoroutineDispatcher main = Dispatchers.getMain().getImmediate();

    @Inject
    public CoroutinesDispatcherProvider() {
    }

    public CoroutineDispatcher getIo() {
        return io;
    }

    public CoroutineDispatcher getMain() {
        return main;
    }
}
