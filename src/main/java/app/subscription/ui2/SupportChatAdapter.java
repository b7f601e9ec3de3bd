/*
 * Renders SupportChat entries as list rows, one TextView each, with the title and detail on two
 * lines. Highlighted entries are drawn on the accent colour and aligned to the end. The
 * constructor copies the list into an array that getView reads by position.
 */
package app.subscription.ui2;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.mivinex.opal.R;

import java.util.ArrayList;

public class SupportChatAdapter extends ArrayAdapter<SupportChat> {

    public SupportChat[] items;

    /**
     * items is a copy taken here, and getView reads it rather than the adapter's own list. An
     * empty list leaves items null, and rows then come back unbound.
     */
    public SupportChatAdapter(Context context, ArrayList<SupportChat> list, String username) {
        super(context, 0, list);
        if(list.size() != 0) {
            items = new SupportChat[list.size()];
            items = list.toArray(items);
        } else {
            items = null;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (items != null) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.support_list_item, parent, false);
            }
            TextView supportTextView = convertView.findViewById(R.id.supportTextView);
            supportTextView.setText(items[position].title + "\n" + items[position].detail);
            // Gravity and background are reset on every bind because a recycled convertView may
            // still carry a highlighted row's accent and END alignment.
            int gravity = Gravity.START;
            supportTextView.setBackgroundResource(0);
            if(items[position].highlighted) {
                supportTextView.setBackgroundResource(R.color.colorAccent);
                gravity = Gravity.END;
            }
            supportTextView.setGravity(gravity);
        }
        return convertView;
    }
}
