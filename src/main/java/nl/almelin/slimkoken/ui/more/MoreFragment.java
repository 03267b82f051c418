/*
 * Shows a fixed menu of other screens and keeps the downloaded app texts current. onCreateView
 * inflates the layout, checks three children and wraps the root. onResume builds the menu entries
 * once per fragment instance and hands them to a MoreMenuAdapter on the list. When the last sync
 * is more than three days old, onResume also has ServerRequest post getAppContent, passing this
 * fragment and the callback name appContentLoaded. appContentLoaded records the sync time and
 * stores the returned texts in AppSettings.
 */
package nl.almelin.slimkoken.ui.more;

import kotlin.reflect.KClass;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.os.Bundle;

import androidx.annotation.Keep;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStore;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.input.ViewWrapper;

import app.shoppinglist.MoreMenuAdapter;

import app.shoppinglist.ServerRequest;

import fragment.BaseFragment;

import androidx.fragment.app.FragmentActivity;

import androidx.lifecycle.viewmodel.CreationExtras;
import androidx.viewbinding.ViewBindings;

import java.util.ArrayList;
import java.util.HashMap;

import more.MoreViewModel;

import org.json.JSONException;
import org.json.JSONObject;

import settings.AppSettings;

import nl.almelin.slimkoken.R;

public class MoreFragment extends BaseFragment {

    /**
     * Wraps only the root layout; it is null before onCreateView and after onDestroyView.
     */
    public ViewWrapper binding;
    /**
     * Menu entries as maps with title, fragmentid, image and icon keys; the list lives on the
     * fragment, so it survives view recreation and is built only once.
     */
    public ArrayList menuItems;

    /**
     * Only three children are checked here. The binding wraps just the root layout, and the list
     * is looked up again by ID in onResume.
     */
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // ViewModel ophalen
        ViewModelStore store = getViewModelStore();
        ViewModelProvider.Factory factory = getDefaultViewModelProviderFactory();
        CreationExtras extras = getDefaultViewModelCreationExtras();
        Intrinsics.checkNotNullParameter(factory, "factory");
        ViewModelProvider provider = new ViewModelProvider(store, factory, extras);
        KClass modelClass = Reflection.getOrCreateKotlinClass(MoreViewModel.class);
        String className = modelClass.getQualifiedName();
        if (className == null) {
            throw new IllegalArgumentException("Local and anonymous classes can not be ViewModels");
        }
        // The default-key prefix plus the class name returns the same instance on each call for
        // this store.
        MoreViewModel moreViewModel =
                (MoreViewModel) provider.get("androidx.lifecycle.ViewModelProvider.DefaultKey:".concat(className), modelClass);

        View view = inflater.inflate(R.layout.fragment_more, container, false);

        // Alle vereiste views opzoeken; ontbreekt er een, dan melden we welke
        int missingId = R.id.divider;
        // missingId is updated before each lookup, so the exception below names the first absent
        // view.
        if (ViewBindings.findChildViewById(view, R.id.divider) != null) {
            missingId = R.id.headerText;
            if ((TextView) ViewBindings.findChildViewById(view, R.id.headerText) != null) {
                missingId = R.id.more_list;
                if ((RecyclerView) ViewBindings.findChildViewById(view, R.id.more_list) != null) {
                    ConstraintLayout layout = (ConstraintLayout) view;
                    binding = new ViewWrapper(26, layout);

                    Log.i("MoreFragment", "onCreateView done");

                    return layout;
                }
            }
        }
        // Reached only when one of the three lookups returned null.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(missingId)));
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        binding = null;
    }

    @Override
    public final void onResume() {
        super.onResume();

        Log.i("info", "onResume() called...");

        // Menuitems klaarzetten
        if(menuItems == null) {
            // The entries are built only while menuItems is null, so later resumes reuse the same
            // five entries in the same order.
            menuItems = new ArrayList<HashMap<String, String>>();

            // Weekplanner
            HashMap<String, String> item = new HashMap<String, String>();
            item.put("title", "Weekplanning");
            item.put("fragmentid", "weekplannerFragment");
            // Entries with an icon leave image empty; the last entry does the reverse and names a
            // drawable instead.
            item.put("image", "");
            item.put("icon", "\ue902");
            menuItems.add(item);

            // Instellen vegetarisch
            item = new HashMap<String, String>();
            item.put("title", "Instellen vegetarisch");
            item.put("fragmentid", "preferencesFragment");
            item.put("image", "");
            item.put("icon", "\uf013");
            menuItems.add(item);

            // Mijn huishouden
            item = new HashMap<String, String>();
            item.put("title", "Mijn huishouden");
            item.put("fragmentid", "householdFragment");
            item.put("image", "");
            item.put("icon", "\uf0c0");
            menuItems.add(item);

            // Over deze app
            item = new HashMap<String, String>();
            item.put("title", "Over deze app");
            item.put("fragmentid", "aboutAppFragment");
            item.put("image", "");
            item.put("icon", "\uf05a");
            menuItems.add(item);

            // Over de schijf van vijf
            item = new HashMap<String, String>();
            item.put("title", "Over de Schijf van Vijf");
            item.put("fragmentid", "aboutSchijfFragment");
            item.put("image", "ic_schijf_van_vijf");
            item.put("icon", "");
            menuItems.add(item);
        }

        // Listview vullen
        RecyclerView recView = (RecyclerView) ((ConstraintLayout) binding.root).findViewById(R.id.more_list);
        recView.setLayoutManager(new LinearLayoutManager(requireContext()));
        // A new adapter is made on each resume and given the shared menuItems list, the context
        // and this fragment.
        MoreMenuAdapter adapter = new MoreMenuAdapter();
        adapter.items = menuItems;
        adapter.context = requireContext();
        adapter.fragment = this;
        recView.setAdapter(adapter);

        // App content sync'en als dat nog niet eerder is gebeurd de afgelopen 3 dagen
        long synctime = AppSettings.prefs.getLong("appcontent_lastsync", 0);
        long timenow = AppSettings.now();
        long seconds = timenow - synctime;
        // 3*24*3600 is 259200, three days counted in seconds; a difference of exactly 259200 does
        // not yet trigger a sync.
        if(seconds > (3*24*3600))
        {
            FragmentActivity act = requireActivity();
            final MoreFragment myfragment = this;
            // The request carries this fragment and the callback name appContentLoaded, and @Keep
            // on that method preserves the name through code shrinking.
            ServerRequest request = new ServerRequest(act, myfragment, "appContentLoaded");
            request.post(null, "getAppContent", true, false);
        }
    }

    @Keep
    public void appContentLoaded(Object resp) {
        if (!(resp instanceof JSONObject)) return;
        // The sync time is stored as soon as any JSONObject arrives, before its fields are read,
        // so a reply without the texts still counts as a sync for the next three days.
        AppSettings.putLong("appcontent_lastsync", AppSettings.now());

        String[] names = {"about_app", "about_schijf"};
        try {
            // getString throws on the first missing key and the catch ends the loop there, so
            // about_app can be stored while about_schijf is not.
            for(String itm: names)
            {
                AppSettings.putString(itm, ((JSONObject)resp).getString(itm));
            }
        } catch (JSONException e) {}
    }
}
