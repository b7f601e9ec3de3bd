/*
 * Integer identifiers for menu resources, one constant per menu; the values are distinct and not
 * in numeric order.
 */
package app.resources;

public final class MenuResources {
    public static final int main_menu               = 2131558405;
    public static final int contacts_menu           = 2131558400;
    public static final int item_context_menu       = 2131558404;
    public static final int dashboard_menu          = 2131558401;
    public static final int filemanager_menu        = 2131558403;
}
