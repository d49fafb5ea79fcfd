/*
 * Holds the attribute id arrays for CoordinatorLayout and for its children's layout params, and
 * element order fixes each attribute's index.
 */
package androidx.coordinatorlayout;

public final class R$styleable {
    public static final int[] CoordinatorLayout = {2130969256, 2130969688};
    public static final int[] CoordinatorLayout_Layout = {16842931, 2130969273, 2130969274, 2130969275, 2130969320, 2130969329, 2130969330};
}
