package g;

import android.content.DialogInterface;

/**
 * Parameters of an alert dialog: d the title, f the message, g and h the positive button's text
 * and listener, i and j the negative button's.
 */
public final class b_2 {
    public CharSequence d;
    public CharSequence f;
    public CharSequence g;
    public DialogInterface.OnClickListener h;
    public CharSequence i;
    public DialogInterface.OnClickListener j;
}
