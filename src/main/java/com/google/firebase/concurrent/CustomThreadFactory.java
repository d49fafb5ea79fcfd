/*
 * Creates threads through the platform default factory, naming each with a prefix and a running
 * number. Each task is wrapped so that the new thread sets its own priority and optional
 * StrictMode policy before running it.
 */
package com.google.firebase.concurrent;

import android.os.Process;
import android.os.StrictMode;

import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicLong;

import javax.annotation.Nullable;

/** Thread factory used for our executors. */
public final class CustomThreadFactory implements ThreadFactory {
  public static final ThreadFactory DEFAULT = Executors.defaultThreadFactory();

  public final String namePrefix;
  public final int priority;
  @Nullable public final StrictMode.ThreadPolicy policy;

  /**
   * Shared across all calls; getAndIncrement makes the first thread #0, then #1, and so on, with
   * no duplicates under concurrent calls.
   */
  public final AtomicLong threadCount = new AtomicLong();

  public CustomThreadFactory(
      String namePrefix, int priority, @Nullable StrictMode.ThreadPolicy policy) {
    this.namePrefix = namePrefix;
    this.priority = priority;
    this.policy = policy;
  }

  @Override
  public final Thread newThread(Runnable runnable) {
    // The wrapper runs on the new thread, so priority and policy affect that thread rather than
    // the caller of newThread.
    Runnable wrappedRunnable = () -> {
      Process.setThreadPriority(priority);
      if (policy != null) {
        StrictMode.setThreadPolicy(policy);
      }

      runnable.run();
    };

    Thread ret = DEFAULT.newThread(wrappedRunnable);
    // With prefix "Worker" the first name is "Worker Thread #0"; Locale.ROOT keeps the number's
    // format independent of the device locale.
    ret.setName(
        String.format(
            Locale.ROOT, "%s Thread #%d", namePrefix, threadCount.getAndIncrement()));

    return ret;
  }
}
