package app.dashboard.accounts;

import android.util.Log;
import android.widget.Toast;

import c.a.c.q;
import c.a.c.u;

import com.mivinex.opal.R;
import com.mivinex.opal.ui.dashboard.DashboardActivityBusiness;

/**
 * Error callback for the add-Box-account request. It logs and shows a generic toast only, and does
 * not hide the progress indicator.
 */
public class BoxErrorListener implements q.a_2 {
    public final DashboardActivityBusiness business;
    public BoxErrorListener(DashboardActivityBusiness business){
        this.business = business;
    }
    @Override
    public void b(u error) {
        Log.v("DashboardActivityBiz", "Error occurred");
        Toast.makeText(DashboardActivityBusiness.getHostActivity(business), business.getString(R.string.generic_error), Toast.LENGTH_LONG).show();
    }


}
