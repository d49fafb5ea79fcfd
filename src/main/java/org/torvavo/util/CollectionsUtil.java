/*
 * Utility methods that null-check an argument, pick a uniformly random element from a
 * copy-on-write set, and route an uncaught coroutine exception through the platform coroutine
 * handlers before the current thread's uncaught-exception handler. As a Gson object constructor it
 * also supplies empty concurrent maps.
 */
package org.torvavo.util;

import com.google.gson.internal.ObjectConstructor;

import java.util.Arrays;
import java.util.Iterator;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

import kotlin.ExceptionsKt;
import kotlin.coroutines.CoroutineContext;

import kotlinx.coroutines.CoroutineExceptionHandler;
import kotlinx.coroutines.internal.CoroutineExceptionHandlerImplKt;
import kotlinx.coroutines.internal.DiagnosticCoroutineContextException;

public final class CollectionsUtil implements ObjectConstructor {

    public static void checkNotNull(Object obj, String str) {
        if (obj == null) {
            throw new NullPointerException(str);
        }
    }

    /**
     * Works on one array snapshot, so an element removed concurrently can still be returned.
     */
    public static Object getRandomFrom(CopyOnWriteArraySet copyOnWriteArraySet, Random random) {
        Object[] snapshot = copyOnWriteArraySet.toArray();
        // An empty set gives a bound of zero, and Random.nextInt then throws
        // IllegalArgumentException. With three elements and a draw of 2, the loop skips two and
        // the third is returned.
        int nextInt = random.nextInt(snapshot.length);
        // The bound and the iterator come from the same snapshot, so later changes to the set
        // cannot make the iterator shorter than the bound.
        Iterator it = Arrays.asList(snapshot).iterator();
        int i = 0;
        while (i < nextInt && it.hasNext()) {
            it.next();
            i++;
        }
        return it.next();
    }

    public static final void handleUncaughtCoroutineException(CoroutineContext coroutineContext, Throwable exception) {
        Throwable toReport;
        // A failing handler is reported at once and the loop goes on, so the remaining handlers
        // still run.
        for (CoroutineExceptionHandler coroutineExceptionHandler : CoroutineExceptionHandlerImplKt.getPlatformExceptionHandlers()) {
            try {
                coroutineExceptionHandler.handleException(coroutineContext, exception);
            } catch (Throwable handlerException) {
                // A handler that rethrows the very exception it was given has it reported
                // unwrapped; any other failure is wrapped, with the original attached as
                // suppressed.
                if (exception == handlerException) {
                    toReport = exception;
                } else {
                    RuntimeException runtimeException = new RuntimeException("Exception while trying to handle coroutine exception", handlerException);
                    ExceptionsKt.addSuppressed(runtimeException, exception);
                    toReport = runtimeException;
                }
                Thread currentThread = Thread.currentThread();
                currentThread.getUncaughtExceptionHandler().uncaughtException(currentThread, toReport);
            }
        }
        // Attaching the context as a suppressed diagnostic may fail; it is ignored so the final
        // report below always happens.
        try {
            ExceptionsKt.addSuppressed(exception, new DiagnosticCoroutineContextException(coroutineContext));
        } catch (Throwable unused) {
        }
        Thread currentThread = Thread.currentThread();
        currentThread.getUncaughtExceptionHandler().uncaughtException(currentThread, exception);
    }

    @Override
    public Object construct() {
        return new ConcurrentHashMap();
    }
}
