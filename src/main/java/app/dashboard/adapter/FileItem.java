/*
 * Describes one file or folder in the file manager. It holds metadata as strings and offers three
 * orderings: display name and sort key ignoring case, and modified compared as plain text. Two
 * items are equal when they have the same name and path.
 */
package app.dashboard.adapter;

import java.util.Comparator;

public class FileItem {
  public static class DisplayNameComparator implements Comparator<FileItem> {

    @Override
    public int compare(FileItem a1, FileItem a2) {
      String name1 = a1.displayName;
      String name2 = a2.displayName;
      return name1.compareToIgnoreCase(name2);
    }
  }

  public static class SortKeyComparator implements Comparator<FileItem> {

    @Override
    public int compare(FileItem a1, FileItem a2) {
      String name1 = a1.sortKey;
      String name2 = a2.sortKey;
      return name1.compareToIgnoreCase(name2);
    }
  }

  public static class ModifiedComparator implements Comparator<FileItem> {

    @Override
    public int compare(FileItem a1, FileItem a2) {
      String lastModified1 = a1.modified;
      String lastModified2 = a2.modified;

      // The comparison is character by character, so the order follows the text of the stored
      // timestamps.
      return lastModified1.compareTo(lastModified2);

    }
  }

  public static final Comparator<FileItem> displayNameComparator =
    new DisplayNameComparator();

  public static final Comparator<FileItem> sortKeyComparator =
    new SortKeyComparator();

  public static final Comparator<FileItem> modifiedComparator =
    new ModifiedComparator();

  public String url;
  public String id;
  /**
   * Defaults to "/", so items whose path is never set are compared by name alone in equals.
   */
  public String path = "/";
  public String name;
  public String parentId;
  public String type;
  public String displayName;
  public String mimeType;
  public String modified;
  public String extension;
  public String size;
  public String owner;
  public String sortKey;
  public String pathInDrive;

  @Override
  public boolean equals(Object o) {
    return o instanceof FileItem
      && ((FileItem) o).name.equals(this.name)
      && ((FileItem) o).path.equals(this.path);
  }
}
