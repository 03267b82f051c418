package app.shoppinglist;

import android.view.View;
import android.widget.TextView;

import nl.almelin.slimkoken.R;

import v0.Y_2;

/**
 * Step row with the instruction text and its 1-based number.
 */
public final class StepHolder extends Y_2 {
    public final TextView instructionText;
    public final TextView stepNumberText;

    public StepHolder(View view) {
        super(view);
        this.instructionText = view.findViewById(R.id.instructionText);
        this.stepNumberText = view.findViewById(R.id.stepNumberText);
    }
}
