/*
 * Declares an empty public class in the app package.
 */
package com.brilazo.app;

public class DataBindingTriggerClass {
}
