/*
 * One click handler for two household buttons, chosen by mode, where any mode other than 0 resets.
 * Each click builds a fresh server request, with the fragment as the receiver of the answer.
 */
package household;

import android.view.View;
import android.widget.RadioButton;
import android.widget.SeekBar;

import app.shoppinglist.ServerRequest;

import java.util.HashMap;

import nl.almelin.slimkoken.ui.household.HouseholdFragment;

/**
 * 0: adds a member of the chosen gender and age; 1: no specific composition, which empties the
 * household. Both answer in householdUpdated.
 */
public final class HouseholdClickListener implements View.OnClickListener {
    public final HouseholdFragment fragment;
    public final int mode;

    public HouseholdClickListener(HouseholdFragment fragment, int mode) {
        this.fragment = fragment;
        this.mode = mode;
    }

    @Override
    public void onClick(View view) {
        ServerRequest request = new ServerRequest(this.fragment.requireActivity(), this.fragment, "householdUpdated");
        HashMap<String, Object> params = new HashMap<>();
        if (this.mode == 0) {
            // A checked radio button sends "M" and an unchecked one sends "V".
            params.put("gender", ((RadioButton) this.fragment.binding.radioButton).isChecked() ? "M" : "V");
            // The seek bar's progress is sent as the age, the same number the label shows.
            params.put("age", ((SeekBar) this.fragment.binding.sizeSeekBar).getProgress());
            request.post(params, "addHouseholdPerson", true, true);
        } else {
            // The map stays empty, because the action name alone asks for the reset.
            request.post(params, "resetHousehold", true, true);
        }
    }
}
