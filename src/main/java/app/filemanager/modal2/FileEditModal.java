/*
 * Shows an edit dialog for the selected file and sends the typed content to the file manager
 * endpoint as a JSON POST. The constructor captures the selection and reads the request timeout.
 * showEdit builds the dialog and, once it is shown, replaces the Save button's click handling so
 * the dialog stays open while the request runs. The outcome goes to EditResponseListener and
 * EditErrorListener, which receive this modal and, through it, the dialog, its view and the
 * content field.
 */
package app.filemanager.modal2;

import android.content.DialogInterface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import app.R;
import app.dashboard.adapter.FileItem;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.mivinex.syndoclib.ui.filemanager.FileManagerActivity;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.json.JSONException;
import org.json.JSONObject;

public class FileEditModal {

    /**
     * Static, so every instance shares it; each constructor call overwrites it with the timeout
     * resource, which the retry policy reads in milliseconds.
     */
    public static int timeout;
    public final FileManagerActivity activity;
    public final FileItem file;
    public EditText contentField;
    public AlertDialog dialog;
    public View dialogView;

    public FileEditModal(FileManagerActivity activity) {
        this.activity = activity;
        this.file = activity.selectedItem;
        // These locals are unused; the request reads file.sortKey and file.parentId directly.
        String account = file.sortKey;
        String provider = file.parentId;
        timeout = Integer.parseInt(activity.getString(R.string.DEFAULT_VOLLEY_TIMEOUT));
    }

    public void showEdit() {
        try {
            LayoutInflater inflater = activity.getLayoutInflater();
            AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.CustomAlertDialogLight);
            builder.setTitle(R.string.edit);
            dialogView = inflater.inflate(R.layout.modal_edit, activity.contentParent, false);
            builder.setView(dialogView);
            ((TextView) dialogView.findViewById(R.id.filePath)).setText(file.path);
            contentField = (EditText) dialogView.findViewById(R.id.content);
            // The empty handlers make the builder create both buttons; the real Save behaviour is
            // attached in onShow.
            builder.setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                }
            });
            // With an empty handler, Cancel just dismisses the dialog.
            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                }
            });
            dialog = builder.create();
            // Buttons exist only once the dialog is shown. Setting the listener on the Button
            // itself replaces the dialog's own handler, which would otherwise close the dialog on
            // every click.
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    // The outer field is named explicitly because the onShow parameter shadows it.
                    final Button button = FileEditModal.this.dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Disabled first so repeated taps do not queue duplicate saves while
                            // the request is in flight.
                            button.setEnabled(false);
                            String content = contentField.getText().toString();
                            JSONObject requestJson = new JSONObject();
                            try {
                                requestJson.put("action", "edit");
                                // The server keys are filled from FileItem fields: fileId from
                                // name, item from path, accountName from sortKey and view from
                                // parentId.
                                requestJson.put("fileId", file.name);
                                requestJson.put("item", file.path);
                                requestJson.put("content", content);
                                requestJson.put("accountName", file.sortKey);
                                requestJson.put("view", file.parentId);
                            } catch (JSONException e) {
                                Log.v("Edit", e.getMessage());
                                ((TextView) dialogView.findViewById(R.id.errorMessage))
                                        .setText(activity.getString(R.string.generic_error));
                                FileEditModal.this.dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
                            }
                            String url = activity.getString(R.string.filemanager_url);
                            JsonObjectRequest request =
                                    new JsonObjectRequest(Request.Method.POST, url, requestJson,
                                            new EditResponseListener(FileEditModal.this), new EditErrorListener(FileEditModal.this));
                            // Allows one retry, and the retry gets the same timeout because the
                            // backoff multiplier is 1.0.
                            request.setRetryPolicy(new DefaultRetryPolicy(timeout, 1, 1.0f));
                            activity.requestQueue.add(request);
                            activity.hideKeyboard(contentField);
                        }
                    });
                }
            });
            dialog.show();
        } catch (Throwable t) {
            // Any failure while building or showing the dialog is reported with the tag
            // showEditModal.
            Toast.makeText(activity, activity.getString(R.string.app_crash_error), Toast.LENGTH_LONG).show();
            StringWriter writer = new StringWriter();
            t.printStackTrace(new PrintWriter(writer));
            activity.reportCrash("showEditModal" + '\t' + writer.toString());
        }
    }
}
