package app.filemanager.tasks;

import android.app.Dialog;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.OpenableColumns;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import app.resources.StringResources;
import app.resources.ViewIds;

import com.mivinex.syndoclib.ui.filemanager.FileManagerActivity;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uploads the picked files one after another into the destination folder. Each file is one
 * multipart POST to the file manager url: the text fields action=upload, fileId, path, accountName,
 * provider, fileName and fileSize, then the file's bytes as the part "file", sent in chunks of
 * UPLOAD_CHUNK_SIZE bytes. The server's JSON reply for each file is kept in pendingResults.
 */
public class UploadTask extends AsyncTask<String, String, String> {

    /**
     * Separates the multipart parts, so by the multipart rules it must not occur in any field
     * value or file content.
     */
    public static final String BOUNDARY = "----UploadTaskBoundary";

    public final FileManagerActivity activity;
    public final ArrayList<Uri> uris;
    public final Dialog progressDialog;
    public final TextView fileNameView;
    public final ProgressBar progressBar;
    public final String fileId;
    public final String path;
    public final String accountName;
    public final String provider;
    public final int maxFilesPerRequest;
    public final int chunkSize;
    public final int timeout;
    /**
     * True until every file has been sent; a refusal sets it again, so that a subclass's
     * completion ("Upload done.") is skipped.
     */
    public boolean uploading = true;
    /**
     * A concurrent queue because doInBackground adds replies on a worker thread and onPostExecute
     * reads them on the main thread.
     */
    public final Queue<String> pendingResults = new ConcurrentLinkedQueue<>();

    public UploadTask(FileManagerActivity activity, ArrayList<Uri> uris, View v, Dialog progressDialog, String fileId, String path, String accountName, String provider) {
        this.activity = activity;
        this.uris = uris;
        this.progressDialog = progressDialog;
        this.fileNameView = v.findViewById(ViewIds.uploadingFileName);
        this.progressBar = v.findViewById(ViewIds.uploadProgressBar);
        this.fileId = fileId;
        this.path = path;
        this.accountName = accountName;
        this.provider = provider;
        // Each resource must hold a plain integer; anything else makes the constructor throw
        // NumberFormatException.
        maxFilesPerRequest = Integer.parseInt(activity.getString(StringResources.MAX_FILES_PER_REQUEST));
        chunkSize = Integer.parseInt(activity.getString(StringResources.UPLOAD_CHUNK_SIZE));
        // Used for both the connect and the read timeout, in milliseconds.
        timeout = Integer.parseInt(activity.getString(StringResources.FILE_MANAGER_UPLOAD_TIMEOUT));
    }

    @Override
    public String doInBackground(String... params) {
        final String uploadUrl = activity.getString(StringResources.filemanager_url);
        for (Uri uri : uris) {
            try {
                Cursor returnCursor = activity.getContentResolver().query(uri, null, null, null, null);
                returnCursor.moveToFirst();
                long fileSize = returnCursor.getLong(returnCursor.getColumnIndex(OpenableColumns.SIZE));
                String fileName = returnCursor.getString(returnCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                returnCursor.close();
                // Resets the bar to 0 and shows this file's name before any of its bytes are sent.
                publishProgress("0", fileName);
                // If openInputStream throws FileNotFoundException, the file is skipped and adds no
                // reply to pendingResults.
                uploadStream(fileSize, fileName, new BufferedInputStream(activity.getContentResolver().openInputStream(uri)), uploadUrl);
            } catch (FileNotFoundException e) {
                Log.v("UploadAsyncTask", e.getMessage());
            }
        }
        // Cleared only after the last file; onPostExecute sets it again on a refusal.
        uploading = false;
        return null;
    }

    /**
     * Sends one file and queues the server's reply, or an error reply when the request fails.
     * Progress is published as a percentage after every chunk.
     */
    public void uploadStream(long fileSize, String fileName, BufferedInputStream stream, String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            // Chunked streaming sends the body as it is written, without buffering the whole file
            // or needing a Content-Length.
            connection.setChunkedStreamingMode(chunkSize);
            connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);

            OutputStream out = connection.getOutputStream();
            writeField(out, "action", "upload");
            writeField(out, "fileId", fileId);
            writeField(out, "path", path);
            writeField(out, "accountName", accountName);
            writeField(out, "provider", provider);
            writeField(out, "fileName", fileName);
            writeField(out, "fileSize", String.valueOf(fileSize));
            out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + fileName
                    + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));

            // Falls back to 8192 bytes when the configured chunk size is 0 or less; the same
            // buffer is reused to read the reply.
            byte[] buffer = new byte[chunkSize > 0 ? chunkSize : 8192];
            long sent = 0;
            int read;
            while ((read = stream.read(buffer)) != -1) {
                out.write(buffer, 0, read);
                sent += read;
                // With fileSize 2000 and 500 bytes sent this publishes 25; sent * 100 is computed
                // as a long, and a size of 0 shows 100 after every chunk.
                publishProgress(String.valueOf(fileSize > 0 ? (int) (sent * 100 / fileSize) : 100), fileName);
            }
            // The closing boundary with its trailing "--" ends the multipart body.
            out.write(("\r\n--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
            out.close();

            // A status of 400 or above is read from the error stream, so the server's error JSON
            // is still queued; a null stream queues an empty reply, which errorOf turns into the
            // generic error.
            InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream response = new ByteArrayOutputStream();
            while (in != null && (read = in.read(buffer)) != -1)
                response.write(buffer, 0, read);
            pendingResults.add(response.toString("UTF-8"));
        } catch (Exception e) {
            // A file that could not be opened arrives as a null stream and is reported here too.
            Log.v("UploadAsyncTask", String.valueOf(e.getMessage()));
            // Shaped like a server reply so that errorOf reads it the same way as any other.
            pendingResults.add("{\"result\":{\"success\":\"false\",\"error\":\"" + activity.getString(StringResources.generic_error) + "\"}}");
        } finally {
            try {
                if (stream != null)
                    stream.close();
            } catch (IOException e) {
                Log.v("UploadAsyncTask", String.valueOf(e.getMessage()));
            }
            if (connection != null)
                connection.disconnect();
        }
    }

    public static void writeField(OutputStream out, String name, String value) throws IOException {
        out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + name + "\"\r\n\r\n"
                + (value == null ? "" : value) + "\r\n").getBytes("UTF-8"));
    }

    /**
     * The error text of a reply whose result.success is not "true", else null.
     */
    public String errorOf(String reply) {
        try {
            JSONObject result = new JSONObject(reply).getJSONObject("result");
            // A missing result or success gives the generic error, and so does a failure without
            // error text.
            return Boolean.parseBoolean(result.getString("success")) ? null : result.optString("error", activity.getString(StringResources.generic_error));
        } catch (JSONException e) {
            return activity.getString(StringResources.generic_error);
        }
    }

    @Override
    public void onProgressUpdate(String... progress) {
        // progress[0] is always a whole number from 0 to 100 published by this class.
        int percentage = Integer.parseInt(progress[0]);
        // Shows the percentage, the Uploaded string and the file name, in that order.
        fileNameView.setText(String.format("%1$d%% %2$s - %3$s", percentage, activity.getString(StringResources.Uploaded), progress[1]));
        progressBar.setProgress(percentage);
    }

    /**
     * Only the refusal, which app.filemanager.upload.UploadTask leaves to this class after calling
     * it first; that subclass shows "Upload done." itself.
     */
    @Override
    public void onPostExecute(String error) {
        // The first failure reported by the server, or null when every file went through.
        for (String result : pendingResults)
            if (error == null)
                error = errorOf(result);
        if (error != null) {
            uploading = true;
            // On session expiry the dialog is closed and login starts, without a toast or a
            // reload.
            if (error.equals(activity.getString(StringResources.session_expired_message_from_server))) {
                progressDialog.dismiss();
                activity.relogin();
                return;
            }
            Toast.makeText(activity, error, Toast.LENGTH_LONG).show();
            progressDialog.dismiss();
            // After any other refusal the current folder is reloaded so the list matches what the
            // server now holds.
            activity.loadFiles(activity.getCurrentFolder());
        }
    }
}
