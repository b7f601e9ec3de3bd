/*
 * Lists DropboxGroup entries as checkboxes in a modal. Each tick or untick is written straight
 * back into that group's selected field, so the caller reads the choice from the list it passed
 * in.
 */
package app.dashboard.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;

import app.client.lib.R;

import java.util.ArrayList;

public class DropboxGroupAdapter extends ArrayAdapter<DropboxGroup> {

  public DropboxGroupAdapter(Context context, ArrayList<DropboxGroup> items) {
    super(context, 0, items);
  }

  @Override
  public View getView(final int position, View view, ViewGroup parent) {
    final DropboxGroup item = getItem(position);
    if(view == null){
      view = LayoutInflater.from(getContext())
        .inflate(R.layout.modal_dropbox_groups_list_item, parent, false);
    }

    final CheckBox checkbox = view.findViewById(R.id.dropboxGroupCheckbox);
    // The checked state is set from item.selected on bind, so a recycled row shows this group's
    // tick, not another's.
    checkbox.setText(item.label);
    // The row's listener is replaced on each bind, so a recycled checkbox updates only the group
    // now shown in it.
    checkbox.setChecked(item.selected);
    checkbox.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // Stores the checkbox's new state after the click has toggled it.
        item.selected = checkbox.isChecked()? true : false;
      }
    });
    return view;
  }
}
