package app.dashboard.adapter;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Lists the files chosen for upload by their display name.
 */
public class UploadListAdapter extends ArrayAdapter<Uri> {

  public UploadListAdapter(Context context, ArrayList<Uri> uris){
    super(context, android.R.layout.simple_list_item_1, uris);
  }

  @Override
  public View getView(final int position, View convertView, ViewGroup parent) {
    TextView view = (TextView) super.getView(position, convertView, parent);
    Uri uri = getItem(position);

    // The provider's display name is shown; a uri the provider cannot describe shows its last
    // path segment.
    String name = uri.getLastPathSegment();
    // The provider is queried again on every bind, including recycled rows. A null cursor keeps
    // the last path segment as the name.
    Cursor cursor = getContext().getContentResolver().query(uri, null, null, null, null);
    if (cursor != null) {
      // Only the first row is read. An empty cursor, or one without DISPLAY_NAME, keeps the
      // fallback, and the cursor is closed either way.
      if (cursor.moveToFirst() && cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME) != -1)
        name = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
      cursor.close();
    }
    view.setText(name);
    return view;
  }
}
