/*
 * Holds the attribute id arrays for navigation actions, arguments, deep links, graphs and
 * navigators, and an attribute's position in its array is the index it is looked up by.
 */
package androidx.navigation.common;

public final class R$styleable {
    public static final int[] NavAction = {16842960, 2130968995, 2130969059, 2130969072, 2130969268, 2130969544, 2130969545, 2130969546, 2130969547, 2130969548, 2130969589};
    public static final int[] NavArgument = {16842755, 16843245, 2130968647, 2130969499};
    public static final int[] NavDeepLink = {16844014, 2130968576, 2130969435, 2130969906};
    public static final int[] NavGraphNavigator = {2130969671};
    public static final int[] Navigator = {16842753, 16842960, 2130969594};
}
