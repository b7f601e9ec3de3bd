/*
 * Handles the server's JSON reply to a decrypt request for one open decrypt dialog. A true success
 * flag refreshes the listing being viewed, clears the selection and closes the dialog. A failure
 * either closes the dialog and starts a new login, when the error text is the session-expired
 * message, or shows that text in the dialog. Whatever the outcome, the positive button is
 * re-enabled and the progress indicator is hidden at the end.
 */
package app.filemanager.modal2;

import android.content.DialogInterface;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.android.volley.Response;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.json.JSONException;
import org.json.JSONObject;

import app.resources.StringResources;
import app.resources.ViewIds;
import app.dashboard.adapter.FileItem;

public class DecryptResponseListener
    implements Response.Listener
{

    public final DecryptDialog decryptDialog;
    public final AlertDialog alert;

    public DecryptResponseListener(DecryptDialog decryptDialog, AlertDialog alert)
    {
        super();
        this.decryptDialog = decryptDialog;
        this.alert = alert;
    }

    @Override
    public void onResponse(final Object response)
    {
        // The request is a JsonObjectRequest, which delivers a JSONObject, so the cast holds.
        JSONObject responseObj = (JSONObject)response;
        
        try
        {
            JSONObject resultObj = responseObj.getJSONObject("result");
            // parseBoolean yields true only for the text "true" in any letter case; any other
            // success value takes the failure branch.
            if (Boolean.parseBoolean(resultObj.getString("success")))
            {
                FileItem currentDir = decryptDialog.activity.getCurrentFolder();
                // A search view is refreshed by running the search again with the folder's name;
                // any other folder is reloaded.
                if ("searchRoot".equals(currentDir.type))
                {
                    decryptDialog.activity.searchFiles(currentDir.name);
                }
                else
                {
                    decryptDialog.activity.loadFiles(currentDir);
                }
                decryptDialog.activity.clearSelection();
                alert.dismiss();
            }
            else
            {
                String errorMessage = resultObj.getString("error");
                // Only an exact match with the session-expired text triggers a re-login; any other
                // error is shown as the server sent it.
                if (errorMessage.equals(decryptDialog.activity.getString(StringResources.session_expired_message_from_server)))
                {
                    alert.dismiss();
                    decryptDialog.activity.relogin();
                }
                else
                {
                    ((TextView)decryptDialog.dialogView.findViewById(ViewIds.errorMessage)).setText(errorMessage);
                }
            }
        }
        catch (JSONException e)
        {
            Log.v("Decrypt", (new StringBuilder()).append("Error parsing response: ").append(responseObj.toString()).toString());
            ((TextView)decryptDialog.dialogView.findViewById(ViewIds.errorMessage)).setText(decryptDialog.activity.getString(StringResources.generic_error));
        }
        catch (Throwable t)
        {
            Toast.makeText(decryptDialog.activity, decryptDialog.activity.getString(StringResources.app_crash_error), Toast.LENGTH_LONG).show();
            StringWriter st = new StringWriter();
            t.printStackTrace(new PrintWriter(st));
            decryptDialog.activity.reportCrash((new StringBuilder()).append("decrypt\t").append(st.toString()).toString());
        }
        finally
        {
            alert.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
            decryptDialog.hideProgress();
        }
        return;
    }
}
