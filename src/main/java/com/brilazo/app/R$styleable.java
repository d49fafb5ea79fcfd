/*
 * Holds the RecyclerView attribute id array, and element order fixes each attribute's index.
 */
package com.brilazo.app;

public final class R$styleable {
    public static final int[] RecyclerView = {16842948, 16842987, 16842993, 2130969101, 2130969102, 2130969103, 2130969104, 2130969105, 2130969272, 2130969590, 2130969659, 2130969669};
}
