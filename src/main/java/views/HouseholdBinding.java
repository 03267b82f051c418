/*
 * Bundles public view references for the household screen. There is no constructor, so every field
 * stays null until a caller fills it in.
 */
package views;

import android.view.View;

/**
 * Views of the household screen; radioButton is the male choice of the gender group.
 */
public final class HouseholdBinding {
    public View noCompositionButton;
    public View sizeSeekBar;
    public View sizeLabel;
    public View saveButton;
    public View infoText;
    public View membersList;
    public View radioButton;
}
