/*
 * Shows a horizontal breadcrumb trail of FileItems in a RecyclerView. Each crumb shows its display
 * name and an arrow, except the first. A BreadcrumbClickListener is attached to each crumb; it
 * cuts the shared items list back to that crumb and uses the stored RecyclerView to scroll. The
 * list is therefore owned jointly with the listener, and the adapter must be attached before any
 * crumb is clicked.
 */
package app.dashboard.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.client.lib.R;

import java.util.ArrayList;

public class BreadcrumbAdapter extends RecyclerView.Adapter<BreadcrumbAdapter.BreadcrumbViewHolder> {
  public static class BreadcrumbViewHolder extends RecyclerView.ViewHolder {
    public final TextView label;
    public final ImageView arrow;

    public BreadcrumbViewHolder(View view) {
      super(view);
      label = view.findViewById(R.id.breadcrumbText);
      arrow = view.findViewById(R.id.breadcrumbArrow);
    }
  }

  /**
   * This is the same list the click listener truncates, so both see its changes.
   */
  public final ArrayList<FileItem> items;
  public RecyclerView recyclerView;
  public final Context context;

  public BreadcrumbAdapter(Context context, ArrayList<FileItem> items) {
    this.context = context;
    this.items = items;
  }

  @Override
  public void onAttachedToRecyclerView(RecyclerView recyclerView) {
    // The RecyclerView is kept so the click listener can scroll after trimming the trail.
    this.recyclerView = recyclerView;
  }

  @Override
  public BreadcrumbViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    LayoutInflater inflater = LayoutInflater.from(parent.getContext());
    View itemView = inflater.inflate(
            R.layout.filemanager_breadcrumb_item,
            parent, false);

    return new BreadcrumbViewHolder(itemView);
  }

  @Override
  public void onBindViewHolder(BreadcrumbViewHolder holder, int position) {
    final FileItem item = items.get(position);
    holder.label.setText(item.displayName);

    // The first crumb has no arrow, and every later crumb shows one.
    if(position == 0) {
      holder.arrow.setVisibility(View.GONE);
    }else{
      holder.arrow.setVisibility(View.VISIBLE);
    }

    // The listener captures the position at bind time; this holds because a click rebinds every
    // row through notifyDataSetChanged.
    holder.label.setOnClickListener(new BreadcrumbClickListener(this, position, item));
  }

  @Override
  public int getItemCount() {
    return items.size();
  }
}
