/*
 * Integer identifiers for array resources, one public constant per named list, for code that looks
 * lists up by id instead of by name. The values are all distinct and are not listed in numeric
 * order, so the order here carries no meaning. The class holds no state and no methods, and only
 * these constants are read from it.
 */
package app.resources;

public final class ArrayResources {
    public static final int image_quality                   = 2130903045;
    public static final int dark_theme                      = 2130903042;
    public static final int date_formats                    = 2130903043;
    public static final int video_quality                   = 2130903054;
    public static final int drive_values                    = 2130903044;
    public static final int sharing_link_access_general     = 2130903050;
    public static final int sharing_link_access_onedrive    = 2130903051;
    public static final int image_size                      = 2130903046;
    public static final int image_type                      = 2130903047;
    public static final int video_size                      = 2130903055;
    public static final int video_type                      = 2130903056;
    public static final int overwrite_file_values           = 2130903048;
    public static final int shared_drives                   = 2130903049;
    public static final int size_condition                  = 2130903052;
    public static final int size_unit                       = 2130903053;
}
