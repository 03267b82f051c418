package I;

import android.app.Dialog;
import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import g.b_2;

/**
 * Builds an alert dialog from the texts and listeners set on its parameters o.
 */
public final class h {
    public final Context context;
    public final b_2 o = new b_2();

    public h(Context context) {
        this.context = context;
    }

    public Dialog c() {
        return new AlertDialog.Builder(this.context).setTitle(o.d).setMessage(o.f)
                .setPositiveButton(o.g, o.h).setNegativeButton(o.i, o.j).create();
    }
}
