/*
 * Shows and edits the stored household. onCreateView inflates the layout, checks that every
 * required child view exists and keeps the ones it uses in a HouseholdBinding. onResume has two
 * paths: when a search string from home is stored it may jump back toward the search screen, and
 * otherwise it refreshes the info text, wires the save button, seek bar and no-composition button
 * to listeners, and fills the member list from the household array. householdUpdated takes a JSON
 * reply and writes the household and its size to the settings. While the view still exists it also
 * refreshes the text and the list, so the binding is state shared by all these methods and is null
 * after onDestroyView.
 */
package nl.almelin.slimkoken.ui.household;

import kotlin.reflect.KClass;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;

import android.content.SharedPreferences;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.os.Bundle;

import androidx.annotation.Keep;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStore;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.shoppinglist.HouseholdAdapter;

import fragment.BaseFragment;

import household.HouseholdClickListener;
import household.HouseholdSeekBarListener;
import household.HouseholdViewModel;

import androidx.lifecycle.viewmodel.CreationExtras;
import androidx.navigation.NavController;
import androidx.viewbinding.ViewBindings;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import settings.AppSettings;

import views.HouseholdBinding;

import nl.almelin.slimkoken.R;

import navigation.NavigationHelper;

public class HouseholdFragment extends BaseFragment {

    /**
     * Holds the views from the last onCreateView; it is null before that call and after
     * onDestroyView, which householdUpdated checks before touching any view.
     */
    public HouseholdBinding binding;

    /**
     * Last household read from AppSettings by updateHouseholdText; onResume hands this same array
     * to the list adapter.
     */
    public JSONArray householdArr;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // ViewModel ophalen
        ViewModelStore store = getViewModelStore();
        ViewModelProvider.Factory factory = getDefaultViewModelProviderFactory();
        CreationExtras extras = getDefaultViewModelCreationExtras();
        Intrinsics.checkNotNullParameter(factory, "factory");
        // The provider works over this fragment's own ViewModelStore, so the model lives as long
        // as the fragment rather than the activity.
        ViewModelProvider provider = new ViewModelProvider(store, factory, extras);
        KClass modelClass = Reflection.getOrCreateKotlinClass(HouseholdViewModel.class);
        String className = modelClass.getQualifiedName();
        // getQualifiedName returns null for local and anonymous classes, which cannot be keyed, so
        // creation fails early with a clear message.
        if (className == null) {
            throw new IllegalArgumentException("Local and anonymous classes can not be ViewModels");
        }
        // The key is the fixed default-key prefix plus the class name, so repeated calls on the
        // same store return the same instance instead of a new one.
        HouseholdViewModel householdViewModel =
                (HouseholdViewModel) provider.get("androidx.lifecycle.ViewModelProvider.DefaultKey:".concat(className), modelClass);

        // The false flag inflates without attaching, because the fragment manager adds the
        // returned view to the container itself.
        View view = inflater.inflate(R.layout.fragment_household, container, false);

        // Alle vereiste views opzoeken; ontbreekt er een, dan melden we welke
        int missingId = R.id.household_no_composition_button;
        // Each step sets missingId before its lookup, so a null lookup leaves missingId on exactly
        // that view; for example, if household_age_label is absent the chain stops with missingId
        // at that ID and the exception names it.
        Button noCompositionButton = (Button) ViewBindings.findChildViewById(view, R.id.household_no_composition_button);
        if (noCompositionButton != null) {
            missingId = R.id.household_age_title;
            // Some views, such as this title, are only checked for presence and are not kept in
            // the binding.
            if ((TextView) ViewBindings.findChildViewById(view, R.id.household_age_title) != null) {
                missingId = R.id.household_age_seekbar;
                SeekBar sizeSeekBar = (SeekBar) ViewBindings.findChildViewById(view, R.id.household_age_seekbar);
                if (sizeSeekBar != null) {
                    missingId = R.id.household_age_label;
                    TextView sizeLabel = (TextView) ViewBindings.findChildViewById(view, R.id.household_age_label);
                    if (sizeLabel != null) {
                        missingId = R.id.button;
                        Button saveButton = (Button) ViewBindings.findChildViewById(view, R.id.button);
                        if (saveButton != null) {
                            missingId = R.id.divider;
                            if (ViewBindings.findChildViewById(view, R.id.divider) != null) {
                                missingId = R.id.household_female_radio;
                                if ((RadioButton) ViewBindings.findChildViewById(view, R.id.household_female_radio) != null) {
                                    missingId = R.id.headerText;
                                    if ((TextView) ViewBindings.findChildViewById(view, R.id.headerText) != null) {
                                        missingId = R.id.household_gender_group;
                                        if ((RadioGroup) ViewBindings.findChildViewById(view, R.id.household_gender_group) != null) {
                                            missingId = R.id.household_gender_title;
                                            if ((TextView) ViewBindings.findChildViewById(view, R.id.household_gender_title) != null) {
                                                missingId = R.id.household_info_text;
                                                TextView infoText = (TextView) ViewBindings.findChildViewById(view, R.id.household_info_text);
                                                if (infoText != null) {
                                                    missingId = R.id.household_members_list;
                                                    RecyclerView membersList = (RecyclerView) ViewBindings.findChildViewById(view, R.id.household_members_list);
                                                    if (membersList != null) {
                                                        missingId = R.id.household_male_radio;
                                                        RadioButton radioButton = (RadioButton) ViewBindings.findChildViewById(view, R.id.household_male_radio);
                                                        if (radioButton != null) {
                                                            // The layout root must be a ConstraintLayout; any
                                                            // other root type fails this cast with a
                                                            // ClassCastException.
                                                            ConstraintLayout root = (ConstraintLayout) view;
                                                            // Only the seven views read later are stored here;
                                                            // the presence-only checks above leave nothing in
                                                            // the binding.
                                                            HouseholdBinding views = new HouseholdBinding();
                                                            views.noCompositionButton = noCompositionButton;
                                                            views.sizeSeekBar = sizeSeekBar;
                                                            views.sizeLabel = sizeLabel;
                                                            views.saveButton = saveButton;
                                                            views.infoText = infoText;
                                                            views.membersList = membersList;
                                                            views.radioButton = radioButton;
                                                            binding = views;

                                                            Log.i("info", "onCreateView done");

                                                            return root;
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached only when a lookup returned null; getResourceName turns the numeric ID into its
        // resource name for the message.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(missingId)));
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // Dropping the binding releases the destroyed view hierarchy, and householdUpdated then
        // sees null and skips its view updates.
        binding = null;
    }

    @Override
    public final void onResume() {
        super.onResume();

        Log.i("info", "onResume() called...");

        // Als er vanuit home een zoekterm is opgegeven, dan gelijk doornavigeren
        String openSearchStr = AppSettings.prefs.getString("search_from_home_string", null);
        if(openSearchStr != null)
        {
            // Actieve fragment ophalen
            NavController controller = NavigationHelper.findNavController(requireActivity());
            // It pops back only when the household screen is the current destination; with
            // inclusive false, navigation_search stays on the stack and everything above it is
            // removed.
            boolean fragmentKnown = controller.getCurrentDestination().getId() == R.id.householdFragment;
            if(fragmentKnown)
            {
                controller.popBackStack(R.id.navigation_search, false);
                // Returning skips all wiring below, since this screen is being left.
                return;
            }
        }

        // Huishouden update
        updateHouseholdText();

        // Button opslaan click
        ((Button) binding.saveButton).setOnClickListener(new HouseholdClickListener(this, 0));
        ((SeekBar) binding.sizeSeekBar).setOnSeekBarChangeListener(new HouseholdSeekBarListener(this));

        // Button geen specifieke samenstelling click
        ((Button) binding.noCompositionButton).setOnClickListener(new HouseholdClickListener(this, 1));

        // Huishoudadapter object
        RecyclerView recView = (RecyclerView) binding.membersList;
        // A new layout manager and adapter are created on every resume, so the list always starts
        // from the current householdArr.
        recView.setLayoutManager(new LinearLayoutManager(requireContext()));
        // householdArr was just refreshed by updateHouseholdText above; without that call it would
        // still be null on the first resume.
        JSONArray members = householdArr;
        HouseholdAdapter adapter = new HouseholdAdapter();
        adapter.members = members;
        adapter.fragment = this;
        recView.setAdapter(adapter);
    }

    // Update de tekst in de interface aan de hand van een opgegeven huishouden met leden
    public final void updateHouseholdText()
    {
        // Stel de tekst in aan de hand van het aantal personen in het huishouden
        // Ook de zichtbaarheid hiervan regelen
        householdArr = AppSettings.getHousehold();
        // There are three cases by member count. More than one member hides the info text, zero
        // members show the default two-person message, and exactly one shows the cook-for-two tip;
        // for example, a two-member array has length 2, so the text is cleared and hidden.
        if(householdArr.length() > 1)
        {
            ((TextView) binding.infoText).setText("");
            ((TextView) binding.infoText).setVisibility(View.GONE);
        } else {
            String msg;
            if(householdArr.length()==0)
                msg = "Standaard zijn onze recepten voor 2 personen. Is jouw huishouden kleiner of groter? " +
                    "Dat kun je hier aangeven. " +
                    "In de recepten passen we dan de hoeveelheden aan.";
            else
                msg = "Tip: kook voor twee! Dan hou je minder restjes over" +
                    " en heb je voor een andere dag je maaltijd al klaar.";
            ((TextView) binding.infoText).setText(msg);
            ((TextView) binding.infoText).setVisibility(View.VISIBLE);
        }
    }

    @Keep
    public void householdUpdated(Object resp) {
        // Any reply that is not a JSONObject, including null, is ignored and nothing is stored.
        if(!(resp instanceof JSONObject)) return;

        // Zonder huishoudgegevens doen we niets
        if(((JSONObject)resp).isNull("household")) return;
        // isNull is true both for a missing key and for a JSON null, so both fields must be
        // present before anything is written.
        if(((JSONObject)resp).isNull("household_size")) return;

        // Huishouden updaten in sharedprefs
        try {
            // The household is stored as its JSON text. If the value is not an array, getJSONArray
            // throws and neither field is written; if only the size fails to read as a number, the
            // household text has already been written.
            AppSettings.putString("household", ((JSONObject)resp).getJSONArray("household").toString());
            // The size is read as a double and narrowed to float for putFloat, so a value such as
            // 2.5 is stored as 2.5f.
            float hhsiz = (float)((JSONObject)resp).getDouble("household_size");
            SharedPreferences.Editor editor = AppSettings.prefs.edit();
            editor.putFloat("household_size", hhsiz);
            // apply writes the preference asynchronously without blocking this thread.
            editor.apply();
        } catch (JSONException e) {}

        // After the view is gone only the stored household changes; onResume shows it.
        if (binding == null) return;

        // Update text
        updateHouseholdText();

        // Update huishoudtabel
        HouseholdAdapter adapter = (HouseholdAdapter)((RecyclerView) binding.membersList).getAdapter();
        // The adapter gets a freshly read array from AppSettings, and notifyDataSetChanged redraws
        // every row because no per-row change is known.
        adapter.members = AppSettings.getHousehold();
        adapter.notifyDataSetChanged();
    }
}
