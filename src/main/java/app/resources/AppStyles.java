package app.resources;

/**
 * Integer ids of style resources, pinned in res/values/public.xml so that each value equals the
 * generated id of its style.
 */
public final class AppStyles {
    /**
     * Theme of the app's alert dialogs, passed to AlertDialog.Builder.
     */
    public static final int CustomAlertDialogLight = 2131755776;
}
