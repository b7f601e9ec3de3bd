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
 * Applies a rename reply to the row being edited, either locking it as verified or showing the
 * server's error message.
 */
public class RenameAccountResponseListener implements Response.Listener<JSONObject> {

    public final DashboardActivity activity;
    public final String accountId;
    public final String accountName;
    public final TextInputLayout layout;
    public final ImageView verifiedIcon;
    public final ImageView progressIcon;
    public final ImageView errorIcon;

    public RenameAccountResponseListener(DashboardActivity activity, String accountId, String accountName, TextInputLayout layout, ImageView verifiedIcon, ImageView progressIcon, ImageView errorIcon) {
        this.activity = activity;
        this.accountId = accountId;
        this.accountName = accountName;
        this.layout = layout;
        this.verifiedIcon = verifiedIcon;
        this.progressIcon = progressIcon;
        this.errorIcon = errorIcon;
    }

    @Override
    public void onResponse(JSONObject result) {
        JSONObject response = (JSONObject) result;
        try {
            activity.hideProgress();
            // Here "success" is a top-level boolean, not nested under "result" as in the other
            // listeners.
            boolean success = response.getBoolean("success");
            if (success) {
                DashboardActivity.renameAccount(activity, accountId, accountName);
                activity.accountsAdapter.notifyDataSetChanged();
                ((TextView) layout.findViewById(ViewIds.accountName)).setInputType(InputType.TYPE_NULL);
                verifiedIcon.setVisibility(View.VISIBLE);
                progressIcon.setVisibility(View.GONE);
                errorIcon.setVisibility(View.GONE);
                layout.setError(null);
                layout.setErrorEnabled(false);
            } else {
                // A missing errorMessage throws, is only logged, and the field shows no error.
                String errorMessage = response.getString("errorMessage");
                layout.setErrorEnabled(true);
                layout.setError(errorMessage);
            }
        } catch (JSONException e) {
            Log.v("DashboardActivity", e.getMessage() == null ? "null" : e.getMessage());
        } finally {
            activity.pendingFlag = false;
            activity.hideProgress();
        }

    }
}
