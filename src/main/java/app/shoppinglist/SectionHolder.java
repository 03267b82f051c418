package app.shoppinglist;

import android.view.View;
import android.widget.TextView;

import nl.almelin.slimkoken.R;

import v0.Y_2;

/**
 * Header row that shows the recipe description.
 */
public final class SectionHolder extends Y_2 {
    public final TextView titleText;

    public SectionHolder(View view) {
        super(view);
        this.titleText = view.findViewById(R.id.titleText);
    }
}
