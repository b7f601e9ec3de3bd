/*
 * Plain holder for one drive's byte totals, type key and display name.
 */
package app.filemanager.adapters;

public class DriveInfo {

    public long total;
    public long used;
    public String type;
    public String name;
}
