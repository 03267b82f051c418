/*
 * Dialog button listener whose mode decides whether a click cancels the dialog: modes 1 and 3 do
 * nothing, and every other mode calls cancel().
 */
package app.shoppinglist;

import android.content.DialogInterface;

public final class DialogCancelListener implements DialogInterface.OnClickListener {
    public final int mode;

    public DialogCancelListener(int i) {
        this.mode = i;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (this.mode) {
            case 0:
                dialogInterface.cancel();
                return;
            case 1:
            case 3:
                // these variants leave the dialog as it is
                return;
            // Same action as mode 0, so an unlisted mode such as 2 also cancels.
            default:
                dialogInterface.cancel();
                return;
        }
    }
}
