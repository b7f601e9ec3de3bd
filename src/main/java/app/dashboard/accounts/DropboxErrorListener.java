package app.dashboard.accounts;

import android.util.Log;
import android.widget.Toast;

import c.a.c.q;
import c.a.c.u;

import com.mivinex.opal.R;
import com.mivinex.opal.ui.dashboard.DashboardActivityBusiness;

/**
 * Error callback for the add-Dropbox-account request. It only logs and shows a generic toast; the
 * progress indicator is left as it is here.
 */
public class DropboxErrorListener implements q.a_2 {
    public final DashboardActivityBusiness business;
    public DropboxErrorListener(DashboardActivityBusiness business) {
        this.business = business;
    }

    @Override
    public void b(u error) {
        Log.v("DashboardActivityBiz", "Error occurred");
        Toast.makeText(DashboardActivityBusiness.getActivityForList(business), business.getString(R.string.generic_error), Toast.LENGTH_LONG).show();
    }
}
