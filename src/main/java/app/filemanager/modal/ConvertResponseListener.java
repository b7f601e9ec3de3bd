/*
 * Handles the server's reply to a convert request. On success it refreshes the activity's current
 * listing, clears the selection and closes the dialog. On failure it shows the server's error in
 * the dialog, or hands off to relogin when the session has expired. Every path ends in the finally
 * block, which re-enables the positive button and hides progress.
 */
package app.filemanager.modal;

import android.content.DialogInterface;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import app.dashboard.adapter.FileItem;

import androidx.appcompat.app.AlertDialog;

import com.android.volley.Response;
import com.mivinex.opal.R;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.json.JSONException;
import org.json.JSONObject;

public class ConvertResponseListener implements Response.Listener<JSONObject> {

    public final ConvertDialog convertDialog;
    public final AlertDialog dialog;

    public ConvertResponseListener(ConvertDialog convertDialog,
                            AlertDialog dialog){
        this.convertDialog = convertDialog;
        this.dialog = dialog;
    }

    @Override
    public void onResponse(JSONObject response) {
        String errorMessage;
        try {
            JSONObject result = response.getJSONObject("result");
            // success is read as text and parsed, so a boolean true or a "true" string both count
            // as success, and anything else is a failure.
            if(Boolean.parseBoolean(result.getString("success")))
            {
                FileItem currentFile = convertDialog.activity.getCurrentFolder();
                // A search-result listing is refreshed by running the search again with the
                // folder's name; any other folder is reloaded.
                if("searchRoot".equals(currentFile.type)) {
                    convertDialog.activity.searchFiles(currentFile.name);
                } else {
                    convertDialog.activity.loadFiles(currentFile);
                }
                convertDialog.activity.clearSelection();
                dialog.dismiss();
            }
            else
            {
                errorMessage = result.getString("error");
                if(errorMessage.equals(convertDialog.activity.getString(R.string.session_expired_message_from_server))) {
                    // The return below still runs the finally block.
                    dialog.dismiss();
                    convertDialog.activity.relogin();

                    return;
                }
                TextView errorView = convertDialog.dialogView.findViewById(R.id.errorMessage);
                // A literal "null" error text is replaced by the invalid-filename message.
                if("null".equals(errorMessage)) {
                    errorView.setText(R.string.error_invalid_filename);
                } else {
                    errorView.setText(errorMessage);
                }
            }
        } catch (JSONException e) {
            Log.v("Convert", "Error parsing response: " + response.toString());
            TextView errorView = convertDialog.dialogView.findViewById(R.id.errorMessage);
            errorView.setText(convertDialog.activity.getString(R.string.generic_error));
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
        }
        catch(Throwable e)
        {
            Toast.makeText(convertDialog.activity, convertDialog.activity.getString(R.string.app_crash_error), Toast.LENGTH_LONG).show();
            StringWriter out = new StringWriter();
            e.printStackTrace(new PrintWriter(out));
            convertDialog.activity.reportCrash("convert" + "\t" + out.toString());
        }
        finally
        {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
            convertDialog.hideProgress();
        }
    }
}
