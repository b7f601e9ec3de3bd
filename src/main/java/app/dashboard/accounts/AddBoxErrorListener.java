package app.dashboard.accounts;

import android.util.Log;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.mivinex.opal.R;
import com.mivinex.opal.ui.dashboard.DashboardActivityBusiness;

/**
 * Error callback for the add-Box-account request. Besides hiding the progress indicator and clearing
 * the reauthenticate flag, it also clears cookies.
 */
public class AddBoxErrorListener implements Response.ErrorListener {
    /**
     * Required, since every failure reads the activity, strings and progress state from it.
     */
    public final DashboardActivityBusiness business;
    public AddBoxErrorListener(DashboardActivityBusiness business){
        this.business = business;
    }


    @Override
    public void onErrorResponse(VolleyError error) {
        Log.v("DashboardActivityBiz", "Error occurred");
        Toast.makeText(business.activity, business.getString(R.string.generic_error), Toast.LENGTH_LONG).show();
        // Cookies are cleared before the flag is reset; the Dropbox and OneDrive business error
        // listeners leave cookies alone.
        business.clearCookies();
        business.reauthenticate = false;
        business.hideProgress();
    }
}
