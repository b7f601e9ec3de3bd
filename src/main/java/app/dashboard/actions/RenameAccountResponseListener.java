/*
 * Each listener instance is bound to one rename, holding the names and the row's views it must
 * update. The activity's progress indicator and isEditingAccountName flag are shared with the
 * activity. Both are reset in finally after every reply, whether it succeeds, fails or cannot be
 * parsed.
 */
package app.dashboard.actions;

import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.resources.ViewIds;

import com.android.volley.Response;

import com.google.android.material.textfield.TextInputLayout;
import com.mivinex.syndoclib.ui.dashboard.DashboardActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Applies a rename reply to the row being edited, either ending the edit with the new name or
 * showing the server's error message.
 */
public class RenameAccountResponseListener implements Response.Listener<JSONObject> {

    public final DashboardActivity activity;
    public final String oldName;
    public final String newName;
    /**
     * Input layout of the edited row. On success its accountName child becomes read-only; on
     * failure it shows the server's message.
     */
    public final TextInputLayout layout;
    /**
     * Edit icon, shown again on success so the row can be renamed once more.
     */
    public final ImageView editIcon;
    public final ImageView cancelIcon;
    public final ImageView confirmIcon;

    public RenameAccountResponseListener(DashboardActivity activity, String oldName, String newName, TextInputLayout layout, ImageView editIcon, ImageView cancelIcon, ImageView confirmIcon) {
        this.activity = activity;
        this.oldName = oldName;
        this.newName = newName;
        this.layout = layout;
        this.editIcon = editIcon;
        this.cancelIcon = cancelIcon;
        this.confirmIcon = confirmIcon;
    }

    @Override
    public void onResponse(JSONObject result) {
        JSONObject response = (JSONObject) result;
        try {
            activity.hideProgress();
            // getBoolean takes a JSON boolean or the string true/false. A missing key throws
            // JSONException, which is only logged, and the row stays in edit mode with its icons
            // unchanged.
            boolean success = response.getBoolean("success");
            if (success) {
                // Updates the activity's stored account name from oldName to newName; the adapter
                // refresh that follows redraws the list.
                DashboardActivity.renameAccount(activity, oldName, newName);
                activity.accountsAdapter.notifyDataSetChanged();
                ((TextView) layout.findViewById(ViewIds.accountName)).setInputType(InputType.TYPE_NULL);
                editIcon.setVisibility(View.VISIBLE);
                cancelIcon.setVisibility(View.GONE);
                confirmIcon.setVisibility(View.GONE);
                // Clearing the error and then disabling it removes any message left by an earlier
                // failed attempt on this row.
                layout.setError(null);
                layout.setErrorEnabled(false);
            } else {
                // A failure reply without errorMessage throws here, so no error appears on the
                // field and only the log records it.
                String errorMessage = response.getString("errorMessage");
                layout.setErrorEnabled(true);
                layout.setError(errorMessage);
            }
        } catch (JSONException e) {
            Log.v("DashboardActivity", e.getMessage() == null ? "null" : e.getMessage());
        } finally {
            // Runs even after a parse failure, so the activity no longer treats any row as being
            // edited and a new rename can start.
            activity.isEditingAccountName = false;
            activity.hideProgress();
        }

    }
}
