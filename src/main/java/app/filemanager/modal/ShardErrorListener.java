/*
 * Handles a failed shard request from the Volley queue. It hides the modal's progress indicator
 * and shows either a no-internet message or a generic error, depending on whether the activity
 * reports a network. It then re-enables the positive button so the user can retry without
 * reopening the dialog.
 */
package app.filemanager.modal;

import android.content.DialogInterface;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.mivinex.opal.R;

public class ShardErrorListener implements Response.ErrorListener {
    public final ShardModal shardModal;

    public ShardErrorListener(ShardModal shardModalInstance) {
        this.shardModal = shardModalInstance;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        shardModal.hideProgress();
        TextView errorView;
        if (!shardModal.activity.isNetworkAvailable()) {
            errorView = shardModal.dialogView.findViewById(R.id.errorMessage);
            errorView.setText(R.string.no_internet_available);
        } else {
            errorView = shardModal.dialogView.findViewById(R.id.errorMessage);
            errorView.setText(R.string.generic_error);
        }
        // The button was disabled when the request was sent; this line is what allows another
        // attempt after a failure.
        shardModal.dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
        // Passes this listener to the queue's cancelAll once the error has been handled.
        shardModal.activity.requestQueue.cancelAll(this);
    }}
