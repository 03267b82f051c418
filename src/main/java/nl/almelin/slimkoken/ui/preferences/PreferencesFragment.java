/*
 * Shows the vegetarian preference as a switch and stores it once a save is confirmed. onCreateView
 * inflates the layout, checks six children and keeps the save button and the switch in a
 * PreferencesBinding. onResume attaches a ButtonClickListener, sets the switch from
 * AppSettings.isVegetarian and attaches a VegetarianSwitchListener. vegetarianSaved receives the
 * reply: on failure it resets the switch to the stored value, and on success it writes the switch
 * state to the vegetarian preference.
 */
package nl.almelin.slimkoken.ui.preferences;

import kotlin.reflect.KClass;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;

import android.content.SharedPreferences;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.os.Bundle;

import androidx.annotation.Keep;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStore;

import listener.ButtonClickListener;

import fragment.BaseFragment;

import androidx.lifecycle.viewmodel.CreationExtras;
import androidx.viewbinding.ViewBindings;

import org.json.JSONObject;

import preferences.PreferencesViewModel;
import preferences.VegetarianSwitchListener;

import screens.PreferencesBinding;

import settings.AppSettings;

import nl.almelin.slimkoken.R;

public class PreferencesFragment extends BaseFragment {

    /**
     * Root layout, save button and switch from the last onCreateView; null after onDestroyView.
     */
    public PreferencesBinding binding;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // ViewModel ophalen
        ViewModelStore store = getViewModelStore();
        ViewModelProvider.Factory factory = getDefaultViewModelProviderFactory();
        CreationExtras extras = getDefaultViewModelCreationExtras();
        Intrinsics.checkNotNullParameter(factory, "factory");
        ViewModelProvider provider = new ViewModelProvider(store, factory, extras);
        KClass modelClass = Reflection.getOrCreateKotlinClass(PreferencesViewModel.class);
        String className = modelClass.getQualifiedName();
        if (className == null) {
            throw new IllegalArgumentException("Local and anonymous classes can not be ViewModels");
        }
        PreferencesViewModel preferencesViewModel =
                (PreferencesViewModel) provider.get("androidx.lifecycle.ViewModelProvider.DefaultKey:".concat(className), modelClass);

        View view = inflater.inflate(R.layout.fragment_preferences, container, false);

        // Alle vereiste views opzoeken; ontbreekt er een, dan melden we welke
        int missingId = R.id.button;
        // Each lookup first sets missingId, so the exception below names the view that was not
        // found.
        Button saveButton = (Button) ViewBindings.findChildViewById(view, R.id.button);
        if (saveButton != null) {
            missingId = R.id.divider;
            if (ViewBindings.findChildViewById(view, R.id.divider) != null) {
                missingId = R.id.headerText;
                if ((TextView) ViewBindings.findChildViewById(view, R.id.headerText) != null) {
                    missingId = R.id.preferences_title;
                    if ((TextView) ViewBindings.findChildViewById(view, R.id.preferences_title) != null) {
                        missingId = R.id.preferences_vegetarian_switch;
                        SwitchCompat vegetarianSwitch = (SwitchCompat) ViewBindings.findChildViewById(view, R.id.preferences_vegetarian_switch);
                        if (vegetarianSwitch != null) {
                            missingId = R.id.preferences_info;
                            if ((TextView) ViewBindings.findChildViewById(view, R.id.preferences_info) != null) {
                                ConstraintLayout layout = (ConstraintLayout) view;
                                // Only the save button and the switch are kept; the other four
                                // views are checked for presence only.
                                binding = new PreferencesBinding(layout, saveButton, vegetarianSwitch);

                                Log.i("info", "onCreateView done");

                                return layout;
                            }
                        }
                    }
                }
            }
        }
        // getResourceName turns the numeric ID into a readable resource name for the message.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(missingId)));
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // Releases the destroyed views so the fragment no longer holds them.
        binding = null;
    }

    @Override
    public final void onResume() {
        super.onResume();

        // Wiring is redone on each resume. The switch is set from the stored preference before
        // this resume's listener is attached, so that listener does not handle the initial value
        // as a user change.
        Log.i("info", "onResume() called...");

        ((Button) binding.saveButton).setOnClickListener(new ButtonClickListener(8, this));
        ((SwitchCompat) binding.vegetarianSwitch).setChecked(AppSettings.isVegetarian());
        ((SwitchCompat) binding.vegetarianSwitch).setOnCheckedChangeListener(new VegetarianSwitchListener(this));
    }

    @Keep
    public void vegetarianSaved(Object resp) {

        // Als er een fout is opgetreden, dan de schakelaar terugzetten naar de opgeslagen voorkeur
        if (!(resp instanceof JSONObject) || ((JSONObject)resp).isNull("success"))
        {
            ((SwitchCompat) binding.vegetarianSwitch).setChecked(AppSettings.isVegetarian());
            // Returning leaves the stored preference unchanged, so the switch and the settings
            // agree again.
            return;
        }

        // Voorkeur is opgeslagen
        boolean prefveg = ((SwitchCompat) binding.vegetarianSwitch).isChecked();
        SharedPreferences.Editor editor = AppSettings.prefs.edit();
        editor.putBoolean("vegetarian", prefveg);
        // apply writes the preference asynchronously without blocking this thread.
        editor.apply();
    }
}
