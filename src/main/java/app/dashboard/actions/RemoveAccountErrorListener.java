package app.dashboard.actions;

import com.mivinex.syndoclib.ui.dashboard.DashboardActivity;

/**
 * Error listener of the remove-account request: like GenericErrorListener, a generic error toast and
 * the progress indicator hidden; the account list is left as it is.
 */
public class RemoveAccountErrorListener extends GenericErrorListener {

    /**
     * Adds nothing of its own; all handling comes from GenericErrorListener.
     */
    public RemoveAccountErrorListener(DashboardActivity activity) {
        super(activity);
    }
}
