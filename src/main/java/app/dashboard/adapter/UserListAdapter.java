/*
 * Lists user ids chosen to be added, each row with a remove button. The adapter shows the list it
 * was given and keeps it in users, so a click removes that id from the shared list and refreshes
 * the rows.
 */
package app.dashboard.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import app.client.lib.R;

import java.util.ArrayList;

public class UserListAdapter extends ArrayAdapter<String>{

  public final ArrayList<String> users;

  public UserListAdapter(Context context, ArrayList<String> items){
    super(context, 0, items);
    // ArrayAdapter shows this same list, so changes made through users appear after
    // notifyDataSetChanged.
    users = items;
  }

  @Override
  public View getView(final int position, View convertView, ViewGroup parent) {

    String item = getItem(position);

    View view = convertView;
    if(view == null){
      view = LayoutInflater.from(getContext())
        .inflate(R.layout.modal_add_user_list_item, parent, false);
    }
    final TextView userIdToAdd = view.findViewById(R.id.userIdToAdd);
    userIdToAdd.setText(item);

    ImageButton removeButton = view.findViewById(R.id.removeButton);
    removeButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // The row's current text is removed, not an index, so the first matching entry goes. With
        // duplicates this is the earliest copy, and the list looks the same either way.
        users.remove(userIdToAdd.getText().toString());
        notifyDataSetChanged();
      }
    });
    return view;
  }
}
