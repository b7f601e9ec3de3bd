/*
 * Gives each layout a named int, so code such as MainActivity's
 * setContentView(LayoutRes.activity_main) can refer to it; the class holds nothing but these
 * constants.
 */
package app.resources;

/**
 * Integer ids of layout resources. Each value has to equal the generated id of its layout, which
 * res/values/public.xml pins, or inflating by these ids loads another layout or fails.
 */
public final class LayoutRes {
    /**
     * The values run one apart, in the alphabetical order of the names, but a new entry must take
     * the value pinned for its layout rather than just continue the run.
     */
    public static final int activity_dashboard       = 2130968832;
    public static final int activity_file_manager    = 2130968833;
    /**
     * As static final int constants, these values are copied into each class that reads them, so a
     * changed value takes effect there only after that class is recompiled.
     */
    public static final int activity_main            = 2130968834;
    public static final int dashboard_add_account_s3 = 2130968835;
    public static final int dashboard_spinner_item   = 2130968836;
    public static final int fragment_signup          = 2130968837;
    public static final int fragment_wrapper         = 2130968838;
    public static final int modal_compress           = 2130968839;
    public static final int modal_copy               = 2130968840;
    public static final int modal_create_folder      = 2130968841;
    public static final int modal_decrypt            = 2130968842;
    public static final int modal_encrypt            = 2130968843;
    public static final int modal_enter_userid       = 2130968844;
    public static final int modal_extract            = 2130968845;
    public static final int modal_move               = 2130968846;
    public static final int modal_permissions        = 2130968847;
    public static final int modal_remove             = 2130968848;
    public static final int modal_rename             = 2130968849;
    public static final int modal_select_destination = 2130968850;
    public static final int modal_select_language    = 2130968851;
    public static final int modal_spinner_item       = 2130968852;
    public static final int modal_upload             = 2130968853;
}
