/*
 * Holds the preferences screen's views; ButtonClickListener mode 8 and VegetarianSwitchListener
 * serve the button and the switch.
 */
package screens;

import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

/**
 * Views of the preferences screen.
 */
public final class PreferencesBinding {
    public final ConstraintLayout root;
    public final View saveButton;
    public final View vegetarianSwitch;

    public PreferencesBinding(ConstraintLayout root, View saveButton, View vegetarianSwitch) {
        this.root = root;
        this.saveButton = saveButton;
        this.vegetarianSwitch = vegetarianSwitch;
    }
}
