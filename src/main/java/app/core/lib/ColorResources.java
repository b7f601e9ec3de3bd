package app.core.lib;

/**
 * Integer ids of color resources, pinned in res/values/public.xml so that each value equals the
 * generated id of its color.
 */
public final class ColorResources {
    /**
     * Text color of a success message.
     */
    public static final int green = 2131493152;
}
