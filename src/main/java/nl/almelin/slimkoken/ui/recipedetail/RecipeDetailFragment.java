/*
 * Shows one recipe that arrives as a JSON string argument. onCreateView gets the view model,
 * builds the binding and parses the recipe. onResume fills the screen on every resume: title,
 * image, servings text, ingredient, step and nutrition lists, and the selected tab. Buttons and
 * tabs hand their clicks to DetailClickListener and TabSelectionListener with numeric codes, and
 * server replies return through the @Keep methods whose names are passed as strings.
 * AppPreferences holds the household, favourites, notes and counters, while the view model keeps
 * the selected tab and the view-counted flag across view recreation.
 */
package nl.almelin.slimkoken.ui.recipedetail;

import app.shoppinglist.KeyValueAdapter;
import app.shoppinglist.PortionAdapter;
import app.shoppinglist.RecipeDetailAdapter;
import app.shoppinglist.ServerRequest;

import callbacks.FragmentTaskCallback;

import databinding.FragmentRecipeDetailBinding;

import detail.DetailClickListener;
import detail.RecipeDetailViewModel;

import androidx.lifecycle.viewmodel.CreationExtras;

import fragment.BaseFragment;

import com.google.android.material.snackbar.Snackbar;

import androidx.navigation.NavController;

import navigation.NavigationHelper;

import playcore.PlayCoreLogger;
import playcore.ServiceConnector;

import kotlin.reflect.KClass;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;

import review.InAppReviewClient;
import review.ReviewFailure;
import review.ReviewRunnable;

import reviewerrors.ReviewErrorTexts;

import tabs.TabSelectionListener;

import tasks.CompletionListener;
import tasks.ResultTask;
import tasks.TaskSource;
import tasks.TaskThreads;

import com.facebook.common.util.UriUtil;

import web.PrintWebViewClient;

import storage.AppPreferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;
import android.os.Bundle;

import androidx.annotation.Keep;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStore;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.gms.internal.measurement.I1_2;
import com.google.android.material.snackbar.SnackbarContentLayout;
import com.google.android.material.tabs.TabLayout;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import nl.almelin.slimkoken.R;

public class RecipeDetailFragment extends BaseFragment {

    /**
     * Scoped to the fragment's ViewModelStore, so selectedTab and viewCounted outlive the view and
     * are read again on each onResume.
     */
    public RecipeDetailViewModel viewModel;
    /**
     * Set in onCreateView and nulled in onDestroyView, so callbacks arriving later must check it
     * before touching views.
     */
    public FragmentRecipeDetailBinding binding;
    /**
     * Created in onResume, and userRecipeNoteFetched later writes the fetched note into this same
     * instance.
     */
    public RecipeDetailAdapter stepsAdapter;
    /**
     * Stays null when the argument cannot be parsed, because the JSONException is only logged.
     */
    public JSONObject recipe;

    /**
     * This only builds the binding and parses the recipe. All content is set in onResume.
     */
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Prefix for this method's log lines.
        final String d = "onCreateView ";

        //update ViewModel
        ViewModelStore store = getViewModelStore();
        ViewModelProvider.Factory factory = getDefaultViewModelProviderFactory();
        CreationExtras extras = getDefaultViewModelCreationExtras();
        Intrinsics.checkNotNullParameter(factory, "factory");
        // The key is the default prefix plus the qualified class name, so each call returns the
        // instance already stored for this fragment rather than a new one.
        ViewModelProvider provider = new ViewModelProvider(store, factory, extras);
        KClass modelClass = Reflection.getOrCreateKotlinClass(RecipeDetailViewModel.class);
        String modelName = modelClass.getQualifiedName();
        // Local and anonymous classes have no qualified name, so they cannot form a key and are
        // rejected here.
        if (modelName == null) {
            throw new IllegalArgumentException("Local and anonymous classes can not be ViewModels");
        }
        viewModel = (RecipeDetailViewModel) provider.get("androidx.lifecycle.ViewModelProvider.DefaultKey:" + modelName, modelClass);

        //look up all views of the layout, stops at the first one that is missing
        View view = inflater.inflate(R.layout.fragment_recipe_detail, container, false);
        // Each lookup throws a NullPointerException naming the missing resource, so layout changes
        // fail at inflation and not later; divider, header and image overlay are only checked for
        // presence and are not kept.
        Button noteButton = findRequiredView(view, R.id.button);
        findRequiredView(view, R.id.divider);
        Button preferencesButton = findRequiredView(view, R.id.detail_favorite_button);
        TextView householdLink = findRequiredView(view, R.id.detail_household_link);
        TextView servingsText = findRequiredView(view, R.id.detail_servings_text);
        RecyclerView ingredientsList = findRequiredView(view, R.id.detail_ingredients_list);
        ConstraintLayout contentLayout = findRequiredView(view, R.id.detail_content);
        findRequiredView(view, R.id.detail_header);
        RecyclerView nutritionList = findRequiredView(view, R.id.detail_nutrition_list);
        ScrollView scrollView = findRequiredView(view, R.id.detail_scroll);
        Button closeButton = findRequiredView(view, R.id.detail_close_button);
        RecyclerView stepsList = findRequiredView(view, R.id.detail_steps_list);
        Button shareButton = findRequiredView(view, R.id.detail_share_button);
        TextView titleText = findRequiredView(view, R.id.detail_title);
        SimpleDraweeView recipeImage = findRequiredView(view, R.id.detail_image);
        findRequiredView(view, R.id.detail_image_overlay);
        TextView subtitleText = findRequiredView(view, R.id.detail_subtitle);
        Button shoppingListButton = findRequiredView(view, R.id.detail_shoppinglist_button);
        Button printButton = findRequiredView(view, R.id.detail_print_button);
        TabLayout tabs = findRequiredView(view, R.id.tabLayout);

        // The layout's root element must be a ConstraintLayout or this cast fails.
        ConstraintLayout root = (ConstraintLayout) view;
        binding = new FragmentRecipeDetailBinding(root, noteButton, preferencesButton, householdLink, servingsText,
                ingredientsList, contentLayout, nutritionList, scrollView, closeButton, stepsList, shareButton,
                titleText, recipeImage, subtitleText, shoppingListButton, printButton, tabs);
        // A clickable, focusable root consumes touches that no child handles instead of passing
        // them to whatever lies behind this view.
        root.setFocusable(true);
        root.setFocusableInTouchMode(true);
        root.setClickable(true);

        try {
            // The argument must be present under this key; its content is the whole recipe object
            // read by every later section.
            String s = getArguments().getString("recipeJsonString");
            recipe = new JSONObject(s);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.i("info",d + "done");

        return root;
    }

    /**
     * The cast is unchecked, so a view of the wrong type only fails with a ClassCastException at
     * the caller's assignment.
     */
    @SuppressWarnings("unchecked")
    private static <T extends View> T findRequiredView(View root, int id) {
        T found = (T) ViewBindings.findChildViewById(root, id);
        if (found == null) {
            throw new NullPointerException("Missing required view with ID: " + root.getResources().getResourceName(id));
        }
        return found;
    }

    @Override
    public final void onResume() {

        super.onResume();
        final String d = "onResume() ";
        Log.i("info",d + "called...");

        //if came from search, then leave search because you will not need it anymore
        if(AppPreferences.prefs.getString("search_from_home_string", null) != null){
            NavController navController = NavigationHelper.findNavController(requireActivity());
            if(navController.getCurrentDestination().getId() == R.id.searchRecipeFragment){
                navController.popBackStack();
                return;
            }
        }

        // One try block covers the whole header, so a missing key stops at that point; for
        // example, a recipe without "courses" keeps its title but gets no subtitle and no
        // favourite colour.
        try {
            // title & image & course
            JSONArray recipeImages = recipe.getJSONArray("images");
            //show first image in gallery or show dummy image if no image
            String recipeImageUrl = recipeImages.length() > 0 ? recipeImages.getJSONObject(0).getString("url") : "";
            // An empty URL, from an empty images array, falls back to the bundled default image.
            Uri uri = recipeImageUrl.equals("") ? UriUtil.getUriForResourceId(R.drawable.default_image) : Uri.parse(recipeImageUrl);
            binding.recipeImage.setImageURI(uri);
            binding.titleText.setText(recipe.getString("title"));
            JSONArray recipeCourses = recipe.getJSONArray("courses");
            String c = recipeCourses.length() > 0 ? recipeCourses.getJSONObject(0).getString("name"): "";
            // Only the values 30 and 45 are mapped: 30 gives "15-30", 45 gives "30+", and any
            // other number, such as 15 or 20, shows "0-15".
            String t = "0-15";
            int tt = recipe.getInt("preparation_time");
            if(tt == 30){t = "15-30";}else if(tt == 45){t = "30+";}
            binding.subtitleText.setText(c + " | bereidingstijd: " + t + " minuten");
            // A favourite recipe gets colorFailure text, any other gets colorPrimary.
            binding.preferencesButton.setTextColor(getResources().getColor(AppPreferences.isFavorite(recipe.getInt("id")) ? R.color.colorFailure : R.color.colorPrimary, requireActivity().getTheme()));
        } catch (JSONException e) {
        }

        // Codes 0 to 6 tell DetailClickListener which action to run; setOnClickListener replaces
        // the previous listener, so repeated resumes do not stack them.
        binding.preferencesButton.setOnClickListener(new DetailClickListener(this, 0));
        binding.shoppingListButton.setOnClickListener(new DetailClickListener(this, 1));
        binding.printButton.setOnClickListener(new DetailClickListener(this, 2));
        binding.shareButton.setOnClickListener(new DetailClickListener(this, 3));
        binding.closeButton.setOnClickListener(new DetailClickListener(this, 4));

        // Tab listeners are added rather than replaced, so they are cleared first to keep exactly
        // one after each resume.
        binding.tabs.clearOnTabSelectedListeners();
        binding.tabs.addOnTabSelectedListener(new TabSelectionListener(1,this));

        //note
        binding.noteButton.setOnClickListener(new DetailClickListener(this, 5));

        //houshold
        int mPersons = 0;
        // pieces is read only when persons exists, so a recipe without "persons" shows "Voor 0
        // stukken".
        int mPieces = 0;
        try{
            mPersons = recipe.getInt("persons");
            try{mPieces = recipe.getInt("pieces");}catch (JSONException e){}
        }catch (JSONException e){}
        // Three cases: a set household is described by member ages, an unset one falls back to the
        // recipe's persons, and a recipe with no persons is counted in pieces.
        if(mPersons > 0){
            if(AppPreferences.prefs.getFloat("household_size",0) > 0) {
                StringBuilder text = new StringBuilder("Voor ");
                String h = "";
                JSONArray household = AppPreferences.getHousehold();
                if (household.length() != 0) {
                    int aantalKinderen = 0;
                    int aantalVolwassenen = 0;
                    for (int i = 0; i < household.length(); i++) {
                        try {
                            // Members under 18 count as children; an entry without "age" throws
                            // and is counted in neither group.
                            if (household.getJSONObject(i).getInt("age") < 18) {
                                aantalKinderen++;
                            } else {
                                aantalVolwassenen++;
                            }
                        } catch (JSONException e) {
                        }
                    }
                    // Example: ages 40, 38 and 10 give "2 volwassenen" and "1 kind", joined as
                    // "Voor 2 volwassenen en 1 kind"; an empty stored household leaves only "Voor
                    // ".
                    ArrayList<String> bijdratrekst = new ArrayList<>();
                    if (aantalVolwassenen > 0) {
                        bijdratrekst.add("" + aantalVolwassenen + " " + (aantalVolwassenen == 1 ? "volwassene" : "volwassenen"));
                    }
                    if (aantalKinderen > 0) {
                        bijdratrekst.add("" + aantalKinderen + " " + (aantalKinderen == 1 ? "kind" : "kinderen"));
                    }
                    h = TextUtils.join(" en ", bijdratrekst);
                }
                text.append(h);
                binding.servingsText.setText(text.toString());
                binding.householdLink.setText("wijzigen");
            }else{
                binding.servingsText.setText("Voor " + mPersons + " " + (mPersons == 1 ? "persoon" : "personen"));
                binding.householdLink.setText("huishouden instellen");
            }
        }else {
            binding.servingsText.setText("Voor " + mPieces + " " + (mPieces == 1 ? "stuk" : "stukken"));
            // INVISIBLE rather than GONE keeps the link's space in the layout.
            binding.householdLink.setVisibility(View.INVISIBLE);
        }

        //ingredients
        try {
            binding.ingredientsList.setLayoutManager(new LinearLayoutManager(requireContext()));
            JSONArray ingredients = recipe.getJSONArray("ingredients");
            // The adapter gets the recipe's own persons count, not the household size.
            int persons = recipe.getInt("persons");
            PortionAdapter ingredientsAdapter = new PortionAdapter();
            ingredientsAdapter.items = ingredients;
            ingredientsAdapter.householdSize = persons;
            // The adapter holds this same symbols object, so the separators set on the next lines
            // still reach it: comma for decimals and dot for grouping, whatever the device locale.
            DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.getDefault());
            ingredientsAdapter.formatSymbols = symbols;
            symbols.setDecimalSeparator(',');
            symbols.setGroupingSeparator('.');
            binding.ingredientsList.setAdapter(ingredientsAdapter);
            // Attached only when the ingredients section parsed, so a recipe without ingredients
            // or persons leaves the household link without a click handler.
            binding.householdLink.setOnClickListener(new DetailClickListener(this, 6));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        //steps
        try {
            binding.stepsList.setLayoutManager(new LinearLayoutManager(requireContext()));
            // A missing "ingredients_left_suggestion" key aborts the whole steps section, leaving
            // stepsAdapter null.
            String desc = recipe.getString("ingredients_left_suggestion");
            JSONArray steps = recipe.getJSONArray("steps");
            stepsAdapter = new RecipeDetailAdapter();
            stepsAdapter.steps = steps;
            stepsAdapter.description = desc;
            // null means no note is stored locally; the adapter then shows an empty note until the
            // server reply arrives.
            String note = AppPreferences.getRecipeNote(recipe.getInt("id"));
            stepsAdapter.note = note == null ? "" : note;
            stepsAdapter.fragment = this;
            binding.stepsList.setAdapter(stepsAdapter);
            if(note == null){
                try {
                    // The string names the method on this fragment that receives the reply, here
                    // userRecipeNoteFetched.
                    ServerRequest noteRequest = new ServerRequest(requireActivity(),this,"userRecipeNoteFetched");
                    HashMap<String, Object> params = new HashMap<>();
                    params.put("recipe_id", recipe.getInt("id"));
                    noteRequest.post(params, "getUserRecipeNote", true, false);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        //nutrition
        binding.nutritionList.setLayoutManager(new LinearLayoutManager(requireContext()));
        // Eight rows in a fixed order; a nutrient that is missing or null gets an empty value but
        // keeps its row.
        JSONArray nutritionFactAdapterData = new JSONArray();
        try{
            JSONObject energy = new JSONObject(); energy.put("key","Energie"); energy.put("value",formatNutrient("kcal")); nutritionFactAdapterData.put(energy);
            JSONObject protein = new JSONObject(); protein.put("key","Eiwit"); protein.put("value",formatNutrient("protein")); nutritionFactAdapterData.put(protein);
            JSONObject carbs = new JSONObject(); carbs.put("key","Koolhydraten"); carbs.put("value",formatNutrient("carbs")); nutritionFactAdapterData.put(carbs);
            JSONObject sugar = new JSONObject(); sugar.put("key","- waarvan suikers"); sugar.put("value",formatNutrient("sugar")); nutritionFactAdapterData.put(sugar);
            JSONObject fat = new JSONObject(); fat.put("key","Vet"); fat.put("value",formatNutrient("fat")); nutritionFactAdapterData.put(fat);
            JSONObject saturatedFat = new JSONObject(); saturatedFat.put("key","- waarvan verzadigd vet"); saturatedFat.put("value",formatNutrient("saturated_fat")); nutritionFactAdapterData.put(saturatedFat);
            JSONObject fiber = new JSONObject(); fiber.put("key","Vezels"); fiber.put("value",formatNutrient("fiber")); nutritionFactAdapterData.put(fiber);
            JSONObject salt = new JSONObject(); salt.put("key","Zout"); salt.put("value",formatNutrient("salt")); nutritionFactAdapterData.put(salt);
        } catch (JSONException e) {}
        KeyValueAdapter nutritionFactAdapter = new KeyValueAdapter();
        nutritionFactAdapter.items = nutritionFactAdapterData;
        binding.nutritionList.setAdapter(nutritionFactAdapter);

        // Selects the tab the view model remembered, so returning or recreating the view lands on
        // the same tab.
        binding.tabs.getTabAt(viewModel.selectedTab).select(); //restore the selected tab

        //open household setup when first time (when forced & the actual household size is empty)
        if(!AppPreferences.prefs.getBoolean("hasbeenforcedtohouseholdsetup",false) && (double) AppPreferences.prefs.getFloat("household_size",0) == 0d){
            SharedPreferences.Editor editor = AppPreferences.prefs.edit();
            editor.putBoolean("hasbeenforcedtohouseholdsetup",true);
            editor.apply();
            navigateToHouseholdSetup();
        }


        // The screen stays on only while tab 1 is selected; any other tab clears the flag.
        if(viewModel.selectedTab == 1){
            requireActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }else{
            requireActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        // The flag lives in the view model, so rotation or coming back to this screen does not
        // count the same recipe view again.
        if (!viewModel.viewCounted) {
            viewModel.viewCounted = true; //count each recipe view only once

            SharedPreferences sharedPref = AppPreferences.prefs;

            //this is how to create a safe counter integer in sharedPrefs
            int current = sharedPref.getInt("recipe_view_count", 0);
            // The counter stops at Integer.MAX_VALUE, so current + 1 cannot overflow to a negative
            // number.
            int limit = Integer.MAX_VALUE;
            if (current < limit) {
                SharedPreferences.Editor editor = sharedPref.edit();
                editor.putInt("recipe_view_count", current + 1); //counter
                editor.apply();
            }

            //do request for review if this is a new user
            if (sharedPref.getBoolean("is_new_user", false) && (sharedPref.getInt("app_launch_count", 0) >= 3) && (sharedPref.getInt("recipe_view_count", 0) >= 3)) {

                // Uses the application context of the activity's application context when present,
                // so the review client does not hold the activity.
                Context appContext = requireActivity().getApplicationContext();
                Context applicationContext = appContext.getApplicationContext();
                Context context = applicationContext != null ? applicationContext : appContext;
                InAppReviewClient manager = new InAppReviewClient(context);
                I1_2 flow = new I1_2(manager);

                //request the review flow
                InAppReviewClient reviewClient = (InAppReviewClient) flow.o;
                PlayCoreLogger logger = InAppReviewClient.LOGGER;
                logger.log("requestInAppReview (%s)", new Object[]{reviewClient.packageName});
                ResultTask request;
                // Without a connector no request is sent; a task already holding a ReviewFailure
                // with error code -1 is built so the callback below still runs.
                if (reviewClient.connector == null) {
                    if (Log.isLoggable("PlayCore", 6)) {
                        Log.e("PlayCore", PlayCoreLogger.format(logger.tag, "Play Store app is either not installed or not the official version", new Object[0]));
                    }
                    Integer errorCode = -1;
                    HashMap messages = ReviewErrorTexts.messages;
                    // details is empty when ReviewErrorTexts has no message for the code;
                    // otherwise it joins the message with a reference naming the code from
                    // ReviewErrorTexts.names.
                    String details = !messages.containsKey(errorCode) ? ""
                            : (String) messages.get(errorCode)
                            + " (https://developer.android.com/reference/com/google/android/play/core/review/model/ReviewErrorCode.html#"
                            + (String) ReviewErrorTexts.names.get(errorCode) + ")";
                    String message = "-1: " + String.format(Locale.getDefault(), "Review Error(%d): %s", errorCode, details);
                    request = new ResultTask();
                    request.setException(new ReviewFailure(message, 0));
                } else {
                    // The TaskSource is registered in pendingTasks under the connector's lock, and
                    // a main-thread listener built from the connector, 10 and the source is
                    // attached to its task.
                    TaskSource source = new TaskSource();
                    ServiceConnector connector = reviewClient.connector;
                    ReviewRunnable requestRunnable = new ReviewRunnable(reviewClient, source, source, 0);
                    synchronized (connector.lock) {
                        connector.pendingTasks.add(source);
                        ResultTask pending = source.task;
                        I1_2 removal = new I1_2(connector, 10, source);
                        pending.listeners.add(new CompletionListener(TaskThreads.MAIN, removal));
                        pending.flushIfComplete();
                    }
                    synchronized (connector.lock) {
                        // connectionCount is incremented on every request; a previous value above
                        // zero only logs that a connection already exists.
                        if (connector.connectionCount.getAndIncrement() > 0) {
                            PlayCoreLogger connectorLogger = connector.logger;
                            if (Log.isLoggable("PlayCore", 3)) {
                                Log.d("PlayCore", PlayCoreLogger.format(connectorLogger.tag, "Already connected to the service.", new Object[0]));
                            }
                        }
                    }
                    // The request runs on the connector's handler, wrapped in a second
                    // ReviewRunnable, and the caller keeps the source's task to listen on.
                    connector.handler().post(new ReviewRunnable(connector, source, requestRunnable, 1));
                    request = source.task;
                }

                // Code 6 and flow go to FragmentTaskCallback, which gets the result on the main
                // thread; flushIfComplete is called after the listener is added because the failed
                // branch's task already holds its exception.
                FragmentTaskCallback listener = new FragmentTaskCallback(this,6, flow);
                request.listeners.add(new CompletionListener(TaskThreads.MAIN, listener));
                request.flushIfComplete();
            }
        }

        Log.i("info",d + "done...");
    }

    /**
     * The navigation action depends on which of four destinations is current; from any other
     * destination nothing happens.
     */
    public final void navigateToHouseholdSetup(){

        NavController navController = NavigationHelper.findNavController(requireActivity());
        int destinationId = navController.getCurrentDestination().getId();
        if (destinationId == R.id.showRecipeFragment) {
            navController.navigate(R.id.action_showRecipeFragment_to_householdFragment, null, null);
        } else if (destinationId == R.id.listByIngredientsFragment) {
            navController.navigate(R.id.action_listByIngredientsFragment_to_householdFragment, null, null);
        } else if (destinationId == R.id.searchRecipeFragment) {
            navController.navigate(R.id.action_searchRecipeFragment_to_householdFragment, null, null);
        } else if (destinationId == R.id.previewRecipeBottomSheetFragment) {
            navController.navigate(R.id.action_previewRecipeBottomSheetFragment_to_householdFragment, null, null);
        }
    }

    /**
     * Returns "" for a missing, null or non-numeric value; values of at least 1 are rounded to
     * whole numbers and smaller ones get one decimal with a comma. Example: 12.6 protein gives "13
     * gram", 0.34 gives "0,3 gram", 0.04 gives "0 gram", and only "kcal" uses the unit kcal.
     */
    public final String formatNutrient(String n) {
        if (recipe.isNull(n)) {
            return "";
        } else {
            try {
                Locale currentLocale = Locale.getDefault();
                DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols(currentLocale);
                otherSymbols.setDecimalSeparator(',');
                otherSymbols.setGroupingSeparator('.');
                double d = recipe.getDouble(n);
                String replacement;
                if(d >= 1) {
                    replacement = "" + (long)Math.round(d);
                }else{
                    DecimalFormat df = new DecimalFormat("0.#", otherSymbols);
                    replacement = df.format(d);
                }
                return replacement + " " + (n.equals("kcal") ? "kcal" : "gram");
            } catch (JSONException e) {
                return "";
            }
        }
    }

    /**
     * Called with the server reply when a recipe is added to the shopping list; both lists are
     * saved before the binding check, so storage is updated even when the view is already gone.
     */
    @Keep
    public void addedToShoppingList(Object response) {
        if (response instanceof JSONObject) {
            try {
                AppPreferences.saveShoppingList(((JSONObject) response).getJSONArray("shoppinglist_recipes"), "recipes");
                AppPreferences.saveShoppingList(((JSONObject) response).getJSONArray("shoppinglist_products"), "products");
                // A reply that arrives after the view is gone has no screen to confirm on.
                if (binding == null) return;
                // -1 is Snackbar.LENGTH_SHORT; the pink background and white text are set on the
                // Snackbar's own layout and message view.
                Snackbar sb = Snackbar.make(binding.root, "Het recept is toegevoegd", -1);
                Snackbar.SnackbarLayout iv = (Snackbar.SnackbarLayout) sb.getView();
                iv.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.accentPink
                        , requireActivity().getTheme())));
                int color = getResources().getColor(R.color.white, requireActivity().getTheme());
                ((SnackbarContentLayout) iv.getChildAt(0)).getMessageView().setTextColor(color);
                sb.show();
            } catch (JSONException e) {
            }
        }
    }

    /**
     * Loads the server's HTML into a WebView that is never added to the layout; PrintWebViewClient
     * with code 1 and this fragment handles the page once loaded.
     */
    @Keep
    public void printRecipeHTML(Object response) {
        Log.i("info", "printRecipeHTML called...");

        if (response instanceof JSONObject) {

            WebView webView = new WebView(requireActivity());

            webView.setWebViewClient(new PrintWebViewClient(1,this));

            try {
                webView.loadDataWithBaseURL(null, ((JSONObject) response).getString("html"), "text/HTML", "UTF-8", null);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Stores the fetched note locally so later resumes skip the request, then refreshes only the
     * adapter row that holds it.
     */
    @Keep
    public void userRecipeNoteFetched(Object response){
        if (response instanceof JSONObject) {
            try{
                String note = ((JSONObject) response).getString("note");
                AppPreferences.saveRecipeNote(recipe.getInt("id"),note);
                stepsAdapter.note = note;
                // The note row follows all steps plus the suggestion row when the suggestion is
                // not empty; example: 5 steps and a suggestion give position 6, 5 steps and no
                // suggestion give 5.
                int count = recipe.getJSONArray("steps").length() + ((recipe.getString("ingredients_left_suggestion").equals("")) ? 0:1);
                stepsAdapter.notifyItemChanged(count);
            } catch (JSONException e) {}
        }
    }

    /**
     * The reply to a note update needs no handling here.
     */
    @Keep
    public void userRecipeNoteUpdated(Object response) {}

    @Override
    public final void onDestroyView() {
        // The flag belongs to the activity window, which outlives this view, so it is cleared here
        // or the screen would stay on on the next screen.
        requireActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onDestroyView();
        binding = null;
    }
}
