package app.filemanager.modal2;

import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.resources.StringResources;
import app.resources.ViewIds;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * Error listener for the CreateFolderDialog request: it shows a network or generic message,
 * re-enables the folder dialog's positive button and hides its progress indicator.
 */
public class CreateFolderErrorListener implements Response.ErrorListener
{
    public final CreateFolderDialog modal;

    @Override
    public void onErrorResponse(VolleyError error)
    {
        // The message goes in modal.dialogView, while the button that is re-enabled belongs to
        // modal.folderDialog.
        final TextView errorView = (TextView)modal.dialogView.findViewById(ViewIds.errorMessage);

        // Checked when the failure arrives; with no connection the no-internet text is shown
        // instead of the generic one.
        if(! modal.activity.isNetworkAvailable())
        {
            errorView.setText(StringResources.no_internet_available);
        }
        else
        {
            errorView.setText(StringResources.generic_error);
        }

        modal.folderDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
        modal.hideProgress();
        
        // This runs after hideProgress. Only queued requests tagged with this listener object are
        // cancelled.
        modal.activity.requestQueue.cancelAll(this);
    }

    /**
     * dialogView, folderDialog and activity of modal are all read without null checks, so they
     * must be set before any failure is delivered.
     */
    public CreateFolderErrorListener(CreateFolderDialog modal)
    {
        this.modal = modal;
    }
}
