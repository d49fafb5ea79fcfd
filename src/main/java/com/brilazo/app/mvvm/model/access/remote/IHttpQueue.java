package com.brilazo.app.mvvm.model.access.remote;

import com.android.volley.Request;
import com.android.volley.RequestQueue;

/**
 * Wraps the application's Volley RequestQueue so HttpAccess submits requests through an interface
 * rather than a fixed queue.
 */
public interface IHttpQueue {

  /**
   * Getter for the application's RequestQueue.
   *
   * @return Returns the RequestQueue for the application.
   */
  RequestQueue getRequestQueue();

  /**
   * Adds the passed in request to the RequestQueue.
   *
   * @param req Any Volley Request, to be added to the application's requestQueue.
   *
   * @param <T> Allows this method to be called with Volley Requests of different generics.
   *
   */
  <T> void addToRequestQueue(Request<T> req);
}
