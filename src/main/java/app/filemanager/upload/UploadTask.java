/*
 * Uploads a list of content URIs in batches, after reading each file's size and display name from
 * its content provider. doInBackground opens one stream per URI. It then runs batches of at most
 * maxFilesPerRequest uploads on a new thread pool and waits for each batch to finish before
 * starting the next. onProgressUpdate shows a percentage with the current file name. onPostExecute
 * closes the progress dialog and reloads the folder once uploading has been cleared.
 */
package app.filemanager.upload;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.mivinex.opal.R;
import com.mivinex.syndoclib.ui.filemanager.FileManagerActivity;

import java.io.BufferedInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class UploadTask extends app.filemanager.tasks.UploadTask {
    /**
     * Written by the batching loop and read by onProgressUpdate. Once a batch is queued, it holds
     * that batch's last file name.
     */
    public String currentFileName;

    public UploadTask
            (
                FileManagerActivity activity,
                ArrayList<Uri> uris,
                View v,
                Dialog progressDialog,
                String fileId,
                String path,
                String accountName,
                String provider
            )
    {
        super(activity, uris, v, progressDialog, fileId, path, accountName, provider);
    }

    @Override
    @SuppressLint("StringFormatInvalid")
    public String doInBackground(String... response)
    {
        // remainingTotal fixes the array sizes and the loop bound, while remaining counts down as
        // uploads are queued.
        final int remainingTotal = uris.size();
        int remaining = uris.size();
        final long[] fileSizes = new long[remainingTotal];
        final String[] filenamesToDisplay = new String[remainingTotal];
        final BufferedInputStream[] streams = new BufferedInputStream[remainingTotal];
        final String uploadUrl = activity.getString(R.string.filemanager_url);


        // Size and display name are read from the provider's OpenableColumns row, then a stream is
        // opened; a FileNotFoundException leaves that slot's stream null, and the slot is still sent
        // so that its failure is reported.
        for(int i=0; i<remainingTotal; i++){
            try {
                Cursor returnCursor = activity.getContentResolver().query(uris.get(i), null, null, null, null);
                returnCursor.moveToFirst();
                fileSizes[i] = returnCursor.getLong(returnCursor.getColumnIndex(OpenableColumns.SIZE));
                filenamesToDisplay[i] = returnCursor.getString(returnCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                returnCursor.close();
                streams[i] = new BufferedInputStream(activity.getContentResolver().openInputStream(uris.get(i)));
            }catch (FileNotFoundException e) {
                Log.v("UploadAsyncTaskPro", e.getMessage());
            }
        }

        // Batches start at 0, then maxFilesPerRequest, then twice that, and so on. For example, 5
        // URIs with a limit of 2 run batches of 2, 2 and 1, and remaining goes 5, 3, 1, 0.
        for(int i=0; i< remainingTotal; i+=maxFilesPerRequest) {

            // The last batch shrinks to what is left, so the pool and the latch match the number
            // of tasks queued in this batch.
            int currentFilesInProcess = maxFilesPerRequest < remaining ? maxFilesPerRequest : remaining;
            ExecutorService executor = Executors.newFixedThreadPool(currentFilesInProcess);
            // The latch counts one per queued upload, so await returns only after every upload in
            // the batch has counted down.
            final CountDownLatch doneSignal = new CountDownLatch(currentFilesInProcess);

            for(int j=0; j< currentFilesInProcess; j++) {

                final int fileIndex = i + j;

                currentFileName = filenamesToDisplay[fileIndex];

                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        // fileIndex is a fresh final for each iteration, so each task reads its
                        // own slot in the arrays.
                        uploadStream(fileSizes[fileIndex], filenamesToDisplay[fileIndex], streams[fileIndex], uploadUrl);
                        doneSignal.countDown();
                    }
                });
                remaining--;
            }
            // The queued uploads still run; the pool's threads end once they are done.
            executor.shutdown();
            try {
                doneSignal.await();
            } catch (InterruptedException e) {
                Log.v("UploadAsyncTaskPro", e.getMessage());
                // A cancelled task queues no further batches and keeps its interrupt status.
                Thread.currentThread().interrupt();
                break;
            }
        }

        // uploading is false from here on, and onPostExecute checks it after calling the
        // superclass.
        uploading = false;
        return null;
    }

    @Override
    public void onPostExecute(final String success) {
        super.onPostExecute(success);
        // While uploading is still set, one entry is removed from pendingResults and the
        // completion steps are skipped.
        if(uploading) {
            pendingResults.remove();
            return;
        }
        Toast.makeText(activity, "Upload done.", Toast.LENGTH_SHORT).show();
        progressDialog.dismiss();
        // The current folder is reloaded so that its listing shows the new contents.
        activity.loadFiles(activity.getCurrentFolder());
        return;
    }

    @Override
    public void onProgressUpdate(String... progress)
    {
        // progress[0] must be a decimal integer, or parseInt throws. Values outside 0 to 100 are
        // ignored. For example, "42" shows 42%, the Uploaded text and currentFileName.
        int percentage = Integer.parseInt(progress[0]);
        if(percentage >= 0 && percentage <= 100) {
            fileNameView.setText(String.format("%1$d%% %2$s - %3$s",
                    percentage,
                    activity.getString(R.string.Uploaded),
                    currentFileName));
            progressBar.setProgress(percentage);
        }
    }
}
