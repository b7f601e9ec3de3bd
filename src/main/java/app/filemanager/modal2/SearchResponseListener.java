/*
 * Applies a search response to the shared FileManagerState. On success, the file list is rebuilt
 * from the result array, fresh list and grid adapters are set on both views, and the no-results
 * message follows the count. On a reported failure, the list is emptied and a message is shown for
 * two known errors. Parse errors empty the list and show a toast, other failures are reported as
 * crashes, and the progress indicator is hidden in every case.
 */
package app.filemanager.modal2;

import android.util.Log;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Toast;

import app.R;
import app.dashboard.adapter.FileItem;
import app.dashboard.adapter.FileListAdapter;
import app.dashboard.adapter.FileListAdapter2;

import com.android.volley.Response;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchResponseListener implements Response.Listener {

    public final String query;
    public final FileManagerState state;

    public SearchResponseListener(FileManagerState state, String query) {
        this.state = state;
        this.query = query;
    }

    @Override
    public void onResponse(Object response) {
        JSONObject json = (JSONObject) response;
        try {
            // The breadcrumb shows the query before the success flag is read, so it changes even
            // when the search failed.
            state.activity.setSearchBreadcrumb(query);
            state.breadcrumbAdapter.notifyDataSetChanged();
            String error;
            if (json.getBoolean("success")) {
                state.files.clear();
                JSONArray result = json.getJSONArray("result");
                for (int i = 0; i < result.length(); i++) {
                    JSONObject fileObj = (JSONObject) result.get(i);
                    FileItem file = new FileItem();
                    // The id, size, parentId and shared ID keys are optional. The name, date,
                    // type, pathInDrive, account and provider keys are required, and a missing one
                    // throws JSONException.
                    file.name = fileObj.has("id") ? fileObj.getString("id") : "";
                    file.displayName = fileObj.getString("name");
                    file.modified = fileObj.getString("date");
                    // Stored under the same FileItem names as FileManagerActivity.loadFiles uses, so
                    // every reader finds them there. A missing size becomes "0".
                    file.owner = fileObj.has("size") ? fileObj.getString("size") : "0";
                    file.mimeType = fileObj.has("parentId") ? fileObj.getString("parentId") : "";
                    file.type = fileObj.getString("type");
                    // The path is the match's own place in its drive, so a match in a subfolder
                    // keeps that subfolder.
                    file.path = fileObj.getString("pathInDrive");
                    // When both shared IDs are present, sharedDriveId is read second and
                    // overwrites sharedFolderId in extension.
                    if (fileObj.has("sharedFolderId")) {
                        file.extension = fileObj.getString("sharedFolderId");
                    }
                    if (fileObj.has("sharedDriveId")) {
                        file.extension = fileObj.getString("sharedDriveId");
                    }
                    file.pathInDrive = fileObj.getString("pathInDrive");
                    // Account and provider go to sortKey and parentId, which FileDetailsModal
                    // prefers over the activity's current account and provider.
                    file.sortKey = fileObj.getString("account");
                    file.parentId = fileObj.getString("provider");
                    state.files.add(file);
                }
                // New adapters are built over the same list and stored in state, so the failure
                // paths later notify these rather than the activity's originals.
                state.listAdapter = new FileListAdapter2(
                        state.activity, state.files);
                ((ListView) state.activity.findViewById(R.id.fileList)).setAdapter(state.listAdapter);
                GridView gridView = (GridView) state.activity.findViewById(R.id.filemanagerIconsView);
                state.gridAdapter = new FileListAdapter(state.activity, state.files);
                gridView.setAdapter(state.gridAdapter);
                // Only an empty result shows the no-results message. The empty-folder message is
                // always hidden, because the list now holds search results.
                if (state.files.size() != 0) {
                    state.activity.findViewById(R.id.noSearchResultsMessage).setVisibility(View.GONE);
                } else {
                    state.activity.findViewById(R.id.noSearchResultsMessage).setVisibility(View.VISIBLE);
                }
                state.activity.findViewById(R.id.emptyFolderMessage).setVisibility(View.GONE);
                state.activity.clearSelection();
            } else {
                state.files.clear();
                // Both adapters must already exist in state here; they are notified because the
                // list they show was just cleared.
                state.gridAdapter.notifyDataSetChanged();
                state.listAdapter.notifyDataSetChanged();
                error = json.getString("error");
                // The error text is compared exactly; any other error only leaves the list empty,
                // with no message.
                if (error.equals("Search has timed out.")) {
                    state.activity.findViewById(R.id.searchTimedOutMessage).setVisibility(View.VISIBLE);
                } else if (error.equals("Session Expired")) {
                    state.activity.findViewById(R.id.sessionExpiredMessage).setVisibility(View.VISIBLE);
                }
            }
        } catch (JSONException ex) {
            Log.v("Search", "Error parsing response: " + json.toString());
            // The list may be cleared and partly refilled by now, so it is emptied and redrawn.
            state.files.clear();
            state.gridAdapter.notifyDataSetChanged();
            state.listAdapter.notifyDataSetChanged();
            Toast.makeText(state.activity, state.activity.getString(R.string.generic_error), Toast.LENGTH_LONG).show();
        } catch (Throwable t) {
            Toast.makeText(state.activity, state.activity.getString(R.string.app_crash_error), Toast.LENGTH_LONG).show();
            StringWriter stack = new StringWriter();
            t.printStackTrace(new PrintWriter(stack));
            state.activity.reportCrash("search" + '\t' + stack.toString());
        } finally {
            // Runs after success, failure and both catches, so the indicator never stays up after
            // a response.
            state.activity.hideProgress();
        }
    }
}
