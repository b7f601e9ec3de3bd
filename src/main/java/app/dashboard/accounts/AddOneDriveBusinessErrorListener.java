package app.dashboard.accounts;

import android.util.Log;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.mivinex.opal.R;
import com.mivinex.opal.ui.dashboard.DashboardActivityBusiness;

/**
 * Error callback for the add-OneDrive-business-account request. It logs, shows a generic toast, hides the
 * progress indicator and clears the reauthenticate flag, so the next add is treated as new.
 */
public class AddOneDriveBusinessErrorListener implements Response.ErrorListener {
    public final DashboardActivityBusiness business;
    public AddOneDriveBusinessErrorListener(DashboardActivityBusiness business) {
        this.business = business;
    }

    /**
     * The error is not inspected, so network and server failures show the same toast. Cookies stay
     * as they are, unlike the Box listener.
     */
    @Override
    public void onErrorResponse(VolleyError error) {
        Log.v("DashboardActivityBiz", "Error occurred");
        Toast.makeText(business.activity, business.getString(R.string.generic_error), Toast.LENGTH_LONG).show();
        business.reauthenticate = false;
        business.hideProgress();
    }
}
