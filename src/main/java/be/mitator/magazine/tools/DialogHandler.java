/*
 * Builds and shows a two-button AlertDialog that hands the user's choice to Runnables the caller
 * supplies. Nothing is returned, and each callback runs later, on its click.
 */
package be.mitator.magazine.tools;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

public class DialogHandler {

    /**
     * Asks to confirm: the ok button runs ok, the cancel button runs cancel.
     */
    public void Confirm(Activity activity, String title, String message, String cancelText, String okText, final Runnable ok, final Runnable cancel) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(title);
        builder.setMessage(message);
        // ok and cancel are final so the listeners can hold them; both must be non-null, because
        // each is run without a check.
        builder.setPositiveButton(okText, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                ok.run();
            }
        });
        builder.setNegativeButton(cancelText, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                cancel.run();
            }
        });
        // show() returns at once; the answer arrives only through the Runnables.
        builder.create().show();
    }
}
