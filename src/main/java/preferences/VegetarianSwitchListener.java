/*
 * Each toggle, whether by the user or by code, posts the new value at once as the string "true" or
 * "false".
 */
package preferences;

import android.widget.CompoundButton;

import app.shoppinglist.ServerRequest;

import java.util.HashMap;

import nl.almelin.slimkoken.ui.preferences.PreferencesFragment;

/**
 * Sends each change of the vegetarian switch; the answer arrives in vegetarianSaved.
 */
public final class VegetarianSwitchListener implements CompoundButton.OnCheckedChangeListener {
    public final PreferencesFragment fragment;

    public VegetarianSwitchListener(PreferencesFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("vegetarian", isChecked ? "true" : "false");
        // The fragment receives the answer in vegetarianSaved; the stored vegetarian flag isn't
        // changed here.
        new ServerRequest(this.fragment.requireActivity(), this.fragment, "vegetarianSaved").post(params, "setVegetarian", true, false);
    }
}
