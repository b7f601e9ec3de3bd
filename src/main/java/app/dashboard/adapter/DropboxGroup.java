/*
 * Mutable holder for one selectable group: its key, its label, and whether it is ticked.
 */
package app.dashboard.adapter;

public class DropboxGroup {
  public String key;
  public String label;
  public boolean selected;
}
