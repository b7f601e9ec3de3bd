/*
 * Spinner adapter for drive filter keys. It maps each known key to a readable label, leaves
 * unknown keys as they are, and cuts every label to maxLength characters. The closed view and the
 * dropdown rows are built the same way.
 */
package app.dashboard.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

public class DriveFilterAdapter extends ArrayAdapter<String> {
  public final List<String> items;
  public final int maxLength;

  public DriveFilterAdapter(
    Context context, int resource, List items, int maxLength) {
    super(context,resource,items);
    this.items = items;
    this.maxLength = maxLength;
  }

  /**
   * Keys with no case here are shown as the raw key.
   */
  public final String getDisplayLabel(String key){
    switch(key){
      case "allDrives":
        return "All Drives";
      case "allGdrive":
        return "All GDrive";
      case "allOnedrive":
        return "All OneDrive";
      case "allDropbox":
        return "All Dropbox";
      case "allBox":
        return "All Box";
      case "allS3drive":
        return "All S3Drive";
      default:
        return key;
    }
  }
  @Override
  public View getDropDownView(int position,
                              View convertView, ViewGroup parent) {

    // The dropdown uses super.getView, so it is built from the same resource layout as the closed
    // spinner view.
    TextView item = (TextView) super.getView(position, convertView, parent);

    String text = getDisplayLabel(items.get(position));
    // With maxLength 5, "All Drives" is shown as "All D"; text at or under the limit is left
    // unchanged.
    text = text.length() > maxLength ? text.substring(0, maxLength) : text;
    item.setText(text);
    return item;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    TextView item = (TextView) super.getView(position, convertView, parent);
    String text = getDisplayLabel(items.get(position));
    text = text.length() > maxLength ? text.substring(0, maxLength) : text;
    item.setText(text);
    return item;
  }

}
