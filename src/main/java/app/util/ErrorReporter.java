package app.util;

import android.content.Context;
import android.widget.Toast;

import com.mivinex.syndoclib.ui.filemanager.FileManagerActivity;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Crash reporting steps shared by the file manager dialogs: tell the user, capture the stack
 * trace, and send it with a tag naming where it happened.
 */
public final class ErrorReporter {

    private ErrorReporter() {
    }

    /** Shows the crash message and returns the writer that collects the report. */
    public static StringWriter startReport(Context context, int messageId, Context textSource, int duration) {
        // The text is read from textSource and the toast is shown on context; the two may differ.
        Toast.makeText(context, textSource.getString(messageId), duration).show();
        return new StringWriter();
    }

    public static void writeStackTrace(StringWriter writer, Throwable e) {
        // A PrintWriter over a Writer adds no buffer, so the trace is in writer as soon as this
        // returns.
        e.printStackTrace(new PrintWriter(writer));
    }

    public static StringBuilder newBuilder(String tag) {
        return new StringBuilder(tag);
    }

    /** Appends the collected trace to the tag and sends it as a crash report. */
    public static void sendReport(StringWriter writer, StringBuilder report, FileManagerActivity activity) {
        // The tag comes first, so the report begins with the tag text followed by the trace.
        report.append(writer.toString());
        activity.reportCrash(report.toString());
    }
}
