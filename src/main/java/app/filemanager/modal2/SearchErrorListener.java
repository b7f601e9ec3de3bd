/*
 * On a failed search request, cancels queued requests tagged with this listener and hides the
 * activity's progress indicator; no message is shown.
 */
package app.filemanager.modal2;

import com.android.volley.Response;
import com.android.volley.VolleyError;

public class SearchErrorListener implements Response.ErrorListener {

    public final FileManagerState state;

    public SearchErrorListener(FileManagerState state) {
        this.state = state;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        state.activity.requestQueue.cancelAll(this);
        state.activity.hideProgress();
    }
}
