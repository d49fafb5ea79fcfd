package org.torvavo.util;

import android.graphics.Bitmap;
import android.os.RemoteException;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.internal.maps.zzi;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.RuntimeRemoteException;
import com.google.gson.internal.ObjectConstructor;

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

    public static zzi bitmapFactory;

    public static void checkNotNull(Object obj, String str) {
        if (obj == null) {
            throw new NullPointerException(str);
        }
    }

    public static BitmapDescriptor defaultMarker() {
        try {
            zzi factory = bitmapFactory;
            Preconditions.checkNotNull(factory, "IBitmapDescriptorFactory is not initialized");
            IObjectWrapper wrapper = factory.zzd();
            return new BitmapDescriptor(wrapper);
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }
    }

    public static BitmapDescriptor fromBitmap(Bitmap bitmap) {
        Preconditions.checkNotNull(bitmap, "image must not be null");
        try {
            zzi factory = bitmapFactory;
            Preconditions.checkNotNull(factory, "IBitmapDescriptorFactory is not initialized");
            IObjectWrapper wrapper = factory.zzg(bitmap);
            return new BitmapDescriptor(wrapper);
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }
    }

    /**
     * Picks one element uniformly at random. An empty set throws IllegalArgumentException, because
     * nextInt requires a positive bound.
     */
    public static Object getRandomFrom(CopyOnWriteArraySet copyOnWriteArraySet, Random random) {
        int nextInt = random.nextInt(copyOnWriteArraySet.size());
        // The iterator walks a snapshot that may differ from the size read above if the set
        // changed in between; the hasNext guard stops skipping early when the snapshot is shorter.
        Iterator it = copyOnWriteArraySet.iterator();
        int i = 0;
        while (i < nextInt && it.hasNext()) {
            it.next();
            i++;
        }
        return it.next();
    }

    /**
     * Every platform handler gets the exception before the final report. A handler that throws
     * causes its own report to the thread's handler, so one failure can be reported more than
     * once.
     */
    public static final void handleUncaughtCoroutineException(CoroutineContext coroutineContext, Throwable exception) {
        Throwable toReport;
        for (CoroutineExceptionHandler coroutineExceptionHandler : CoroutineExceptionHandlerImplKt.platformExceptionHandlers) {
            try {
                coroutineExceptionHandler.handleException(coroutineContext, exception);
            } catch (Throwable handlerException) {
                // If a handler rethrew the same exception, it is reported unwrapped, so it is not
                // made suppressed inside itself.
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
        // Attaching the context is best effort. Any failure is ignored so that the report below
        // still happens.
        try {
            ExceptionsKt.addSuppressed(exception, new DiagnosticCoroutineContextException(coroutineContext));
        } catch (Throwable unused) {
        }
        Thread currentThread = Thread.currentThread();
        currentThread.getUncaughtExceptionHandler().uncaughtException(currentThread, exception);
    }

    /**
     * Returns a new, empty ConcurrentHashMap on every call.
     */
    @Override
    public Object construct() {
        return new ConcurrentHashMap();
    }
}
