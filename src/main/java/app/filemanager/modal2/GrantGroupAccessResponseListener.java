/*
 * Handles the server reply to the CreateFolderDialog group-access request. A successful result
 * reloads the current folder's listing, or reruns the search when the current folder is a search
 * root, and then closes the folder dialog. A failed result either sends the user to log in again
 * or shows the server's error text in the dialog.
 */
package app.filemanager.modal2;

import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import app.dashboard.adapter.FileItem;
import app.resources.StringResources;
import app.resources.ViewIds;

import com.android.volley.Response;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Response handler for the CreateFolderDialog group-access request, following the same success and error
 * rules as RemoveTask but always updating the dialog.
 */
public class GrantGroupAccessResponseListener implements Response.Listener<JSONObject>
{
	public final CreateFolderDialog modal;

	@Override
	public void onResponse(final JSONObject response)
	{
	    try
	    {
	        final JSONObject result = response.getJSONObject("result");
	        // The flag arrives as text: Boolean.parseBoolean yields true only for "true" in any
	        // letter case, so values such as "1" or "yes" take the failure branch.
	        final boolean success = Boolean.parseBoolean(result.getString("success"));


	        if(success)
	        {
				FileItem fileItem = modal.activity.getCurrentFolder();
	            if("searchRoot".equals(fileItem.type))
	                modal.activity.searchFiles(fileItem.name);
	            else
	                modal.activity.loadFiles(fileItem);
	            modal.folderDialog.dismiss();
	        }
	        else
	        {
	            final String error = result.getString("error");
	            

                // Session expiry is recognised only by an exact match with the localized resource
                // string; any other error text is shown unchanged.
                if(error.equals(modal.activity.getString(StringResources.session_expired_message_from_server))) {
                    modal.folderDialog.dismiss();
                    modal.activity.relogin();
                } else {
                    ((TextView)modal.dialogView.findViewById(ViewIds.errorMessage)).setText(error);
                }
	        }
	    }
	    catch (JSONException e)
	    {
	        Log.v("grantPermsToGroups", "Error parsing response: " + response.toString());
	        ((TextView) modal.dialogView.findViewById(ViewIds.errorMessage)).setText(modal.activity.getString(StringResources.generic_error));
	    }
	    catch(Throwable e)
	    {
	    	Toast.makeText(modal.activity, modal.activity.getString(StringResources.app_crash_error), Toast.LENGTH_LONG).show();
            // The full stack trace is captured as text so the crash report carries it after the
            // tag prefix.
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            e.printStackTrace(pw);
            modal.activity.reportCrash("grantPermsToGroups\t" + sw.toString());
	    }
	    finally
	    {
	        // Runs whether parsing succeeded, failed or threw, so the button that was disabled for
	        // the request is enabled again and the progress indicator is hidden.
	        modal.folderDialog.getButton(modal.folderDialog.BUTTON_POSITIVE).setEnabled(true);
	        modal.hideProgress();
	    }
	}

	public GrantGroupAccessResponseListener(CreateFolderDialog modal)
	{
		this.modal = modal;
	}
}
