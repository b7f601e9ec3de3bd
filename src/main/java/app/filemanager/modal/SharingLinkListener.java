/*
 * Handles the server's reply to PlayModal's sharing-link request: it stores the link on the modal
 * or shows the server's error text, then opens the player dialog through showModal. A malformed
 * reply shows a generic error instead, other failures are reported as a crash, and the progress
 * bar is hidden in every case.
 */
package app.filemanager.modal;

import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.mivinex.opal.R;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.json.JSONException;
import org.json.JSONObject;

public class SharingLinkListener implements Response.Listener<JSONObject> {

    public final PlayModal modal;

    public SharingLinkListener(PlayModal modal){
        this.modal = modal;
    }

    @Override
    public void onResponse(JSONObject response) {
        // Expected response is {"result":{"success":"true or false"}}
        try{
            JSONObject result = response.getJSONObject("result");
            // parseBoolean is true only for "true" in any letter case, so "false" or any other
            // text takes the error branch; a reply without "success" counts as success and must
            // carry "sharingLink".
            if(result.has("success") && !Boolean.parseBoolean(result.getString("success"))){
                String errorMessage = result.getString("error");
                TextView errorView = modal.dialogView.findViewById(R.id.errorMessage);
                errorView.setText(errorMessage);
            }else{
                modal.sharingLink = result.getString("sharingLink");
            }
            modal.showModal();
        }catch(JSONException e){
            // handles the case when an unexpected response format is received
            Log.v("Permissions", "Error parsing response: " + response.toString());
            // Reached when "result", "error" or "sharingLink" is missing; showModal is then not
            // called.
            TextView errorMessage = modal.dialogView.findViewById(R.id.errorMessage);
            errorMessage.setText(modal.activity.getString(R.string.generic_error));
        }catch(Throwable e){
            Toast.makeText(modal.activity, modal.activity.getString(R.string.app_crash_error), Toast.LENGTH_LONG).show();
            StringWriter details = new StringWriter();
            e.printStackTrace(new PrintWriter(details));
            modal.activity.reportCrash("populateSharingLink\t" + details.toString());
        }finally{
            modal.hideProgress();
        }
    }
}
