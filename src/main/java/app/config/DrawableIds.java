/*
 * Keeps six int constants in one shared static array, in fixed order.
 */
package app.config;

public final class DrawableIds {
    public static final int[] drawableIds = new int[]{
            2130837627,
            2130837628,
            2130837629,
            2130837630,
            2130837631,
            2130837632,
    };
}
