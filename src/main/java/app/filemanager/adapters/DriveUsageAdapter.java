/*
 * Turns a list of drive records into rows that each show a logo, a name, usage text and a progress
 * bar. getView picks the logo from the drive's type string. It formats the used and total bytes
 * through formatSize and turns their ratio into a bar percentage. Rows are inflated only when
 * convertView is null and are otherwise reused, so each view it touches is set again on every
 * call.
 */
package app.filemanager.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mivinex.opal.R;

import java.text.StringCharacterIterator;
import java.util.ArrayList;

public class DriveUsageAdapter extends ArrayAdapter<DriveInfo> {

    public final Context context;

    public DriveUsageAdapter(@NonNull Context context, ArrayList<DriveInfo> drives) {
        // Layout id 0 is passed because getView inflates its own row layout.
        super(context, 0, drives);

        this.context = context;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {

        DriveInfo drive = getItem(position);

        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.usage_chart_item, parent, false);
        }

        ImageView driveLogoView = convertView.findViewById(R.id.driveLogo);

        // Unknown drive types clear the image drawable and any background set on a recycled view.
        switch (drive.type) {
            case "dropbox":
                driveLogoView.setBackgroundResource(R.drawable.dropbox);
                break;

            case "gdrive":
                driveLogoView.setBackgroundResource(R.drawable.drive);
                break;

            case "onedrive":
                driveLogoView.setBackgroundResource(R.drawable.onedrive);
                break;

            case "box":
                driveLogoView.setBackgroundResource(R.drawable.box);
                break;

            case "s3drive":
                driveLogoView.setBackgroundResource(R.drawable.amazon);
                break;

            case "unix":
                driveLogoView.setBackgroundResource(R.drawable.mivinex);
                break;

            default:
                driveLogoView.setImageDrawable(null);
                driveLogoView.setBackgroundResource(0);
                break;
        }

        TextView nameView = convertView.findViewById(R.id.driveName);
        nameView.setText(drive.name);

        TextView usageTextView = convertView.findViewById(R.id.usageText);

        // Produces text such as "1.5 MB/2.0 GB" followed by the localized used_text string.
        usageTextView.setText(formatSize(drive.used) + "/" + formatSize(drive.total) + " " + context.getString(R.string.used_text));

        ProgressBar progressBar = convertView.findViewById(R.id.stats_progressbar);
        int progress = (int) (((double) drive.used / (double) drive.total) * 100);
        // A zero percentage becomes 1, so the bar is never drawn completely empty.
        progressBar.setProgress(progress != 0 ? progress : 1);

        return convertView;
    }

    /**
     * Values strictly between -1000 and 1000 print as whole bytes, so 512 gives "512 B". Larger
     * magnitudes are divided by 1000 in the loop while the iterator steps from k toward M, G, T, P
     * and E. A final division by 1000 gives the one-decimal figure. For 1,500,000 the loop runs
     * once to 1500 with the iterator on M, and the output is "1.5 MB". String.format uses the
     * default locale for the decimal separator.
     */
    public static String formatSize(long size) {
        if(-1000 < size && size < 1000) {
            return size + " B";
        }
        StringCharacterIterator ci = new StringCharacterIterator("kMGTPE");
        // The 999,950 bound moves a value up a unit once it would round to 1000.0. For example,
        // 999,950 becomes 999, which prints as "1.0 MB" rather than "1000.0 kB".
        while (size <= -999_950 || size >= 999_950) {
            size /= 1000;
            ci.next();
        }

        return String.format("%.1f %cB", size / 1000.0, ci.current());
    }
}
