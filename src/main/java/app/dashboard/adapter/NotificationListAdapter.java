/*
 * Fills the platform's two-line list row from a NotificationItem, inflating it only when no
 * recycled row is given.
 */
package app.dashboard.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Two-line list of notifications: the title, then the message with its date.
 */
public class NotificationListAdapter extends ArrayAdapter<NotificationItem> {

  public NotificationListAdapter(Context context, ArrayList<NotificationItem> items){
    super(context, 0, items);
  }

  @Override
  public View getView(final int position, View convertView, ViewGroup parent) {

    NotificationItem item = getItem(position);

    // The second line adds the date only when it is neither null nor empty: message "Saved" with
    // date "Mon" shows "Saved - Mon", with date "" just "Saved".
    View view = convertView;
    if(view == null){
      view = LayoutInflater.from(getContext())
        .inflate(android.R.layout.simple_list_item_2, parent, false);
    }
    ((TextView) view.findViewById(android.R.id.text1)).setText(item.title);
    ((TextView) view.findViewById(android.R.id.text2)).setText(item.date == null || item.date.equals("") ? item.message : item.message + " - " + item.date);
    return view;
  }
}
