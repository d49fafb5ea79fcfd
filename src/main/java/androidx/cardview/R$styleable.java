/*
 * Groups the CardView attribute ids in one array, and each attribute's position in it is its
 * index.
 */
package androidx.cardview;

public final class R$styleable {
    public static final int[] CardView = {16843071, 16843072, 2130968780, 2130968781, 2130968782, 2130968784, 2130968785, 2130968786, 2130968934, 2130968935, 2130968937, 2130968938, 2130968940};
}
