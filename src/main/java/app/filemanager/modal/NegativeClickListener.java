/*
 * Click handler that does nothing when clicked; the controller passed to the constructor is not
 * kept.
 */
package app.filemanager.modal;

import android.content.DialogInterface;

public class NegativeClickListener implements DialogInterface.OnClickListener {

    public NegativeClickListener(ChecksumController controller){}

    @Override
    public void onClick(DialogInterface dialog, int which) {
        //do nothing
    }
}
