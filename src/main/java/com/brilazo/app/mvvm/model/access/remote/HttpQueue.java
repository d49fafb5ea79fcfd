package com.brilazo.app.mvvm.model.access.remote;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * The application's one Volley RequestQueue. It is built from the application context on the
 * first getInstance call, so it outlives the activity that asked for it.
 */
public class HttpQueue implements IHttpQueue {

  private static volatile HttpQueue INSTANCE;
  private final RequestQueue mRequestQueue;

  private HttpQueue(Context context) {
    mRequestQueue = Volley.newRequestQueue(context.getApplicationContext());
  }

  /**
   * @param context any context; only its application context is kept.
   * @return the singleton queue, created on the first call.
   */
  public static HttpQueue getInstance(Context context) {
    if (INSTANCE == null) {
      synchronized (HttpQueue.class) {
        if (INSTANCE == null) {
          INSTANCE = new HttpQueue(context);
        }
      }
    }
    return INSTANCE;
  }

  @Override
  public RequestQueue getRequestQueue() {
    return mRequestQueue;
  }

  @Override
  public <T> void addToRequestQueue(Request<T> req) {
    mRequestQueue.add(req);
  }
}
