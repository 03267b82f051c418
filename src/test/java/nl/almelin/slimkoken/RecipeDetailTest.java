/*
 * Robolectric tests open the recipe detail screen the way a user reaches it, by tapping a card in
 * a home tab, and then check what it shows. They cover the title, household-scaled ingredients,
 * the steps and nutrition tabs, the favourite, shopping-list, print and share buttons, notes, the
 * household prompt and the review request. The helpers share the app's preferences through
 * AppStorage. household() writes the members that scaling and the servings text read, so it must
 * run before open(). start() marks the household setup as done, so a detail opens directly and not
 * through the household screen. texts() flattens any view into one string so whole rows compare as
 * text.
 */
package nl.almelin.slimkoken;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

import navigation.NavigationHelper;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import review.ReviewFailure;
import storage.AppStorage;

/**
 * Installs the AppTest.LoadingWebView and AppTest.Printer shadows in place of the platform
 * classes, so printing runs under them and the print test reads AppTest's html and printed fields.
 */
@Config(shadows = {AppTest.LoadingWebView.class, AppTest.Printer.class})
public class RecipeDetailTest extends AppTest {
    void start() {
        launch();
        // Setting this flag after launch skips the one-time household screen that
        // householdScreenOpensOnceByItselfAndFromEachDetail shows to a launch without it.
        AppStorage.preferences.edit().putBoolean("hasbeenforcedtohouseholdsetup", true).apply();
    }

    void household(int... ages) {
        StringBuilder members = new StringBuilder();
        // Puts a comma before every member but the first, so ages 40 and 38 give
        // [{"age":40},{"age":38}] and a household_size of 2.
        for (int age : ages) members.append(members.length() == 0 ? "" : ",").append("{\"age\":").append(age).append('}');
        AppStorage.preferences.edit().putFloat("household_size", ages.length).putString("household", "[" + members + "]").apply();
    }

    /** Taps the card at position of the previous (0) or current (1) week on the home screen. */
    void open(int week, int position) {
        tab(week);
        RecyclerView list = find(week == 0 ? R.id.previousRecipes : R.id.currentRecipes);
        // Scrolling and idling first makes the RecyclerView bind the holder, since
        // findViewHolderForAdapterPosition returns null for a position that is not laid out.
        list.scrollToPosition(position);
        idle();
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
    }

    void tab(int position) {
        ((TabLayout) find(R.id.tabLayout)).getTabAt(position).view.performClick();
        // Idles after the click so the switched content is shown before anything reads it.
        idle();
    }

    String text(int id) {
        return texts(find(id));
    }

    // Works depth first. A TextView, which includes buttons and edit fields, gives its text. A
    // ViewGroup gives its children's texts joined without separators, and any other view gives an
    // empty string. A nutrition row with a label and a value therefore reads as "Eiwit34 gram".
    static String texts(View v) {
        if (v instanceof TextView) return ((TextView) v).getText().toString();
        StringBuilder b = new StringBuilder();
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) b.append(texts(((ViewGroup) v).getChildAt(i)));
        return b.toString();
    }

    List<String> rows(int listId) {
        RecyclerView list = find(listId);
        List<String> rows = new ArrayList<>();
        // Every adapter position must already have a laid-out holder, because the text is read
        // from the views and not from the adapter data.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) rows.add(texts(list.findViewHolderForAdapterPosition(i).itemView));
        return rows;
    }

    /** The ingredient rows of a home card's recipe for a household of these ages. */
    List<String> ingredients(int week, int position, int... ages) {
        // The ages are written before the card is opened, and closing afterwards returns to home
        // so the next call can open another card.
        household(ages);
        open(week, position);
        List<String> rows = rows(R.id.detail_ingredients_list);
        click(R.id.detail_close_button);
        return rows;
    }

    String image() {
        // The controller's toString is searched for the image uri, which shows which picture the
        // detail asked to load.
        return ((SimpleDraweeView) find(R.id.detail_image)).getController().toString();
    }

    boolean keptOn() {
        // FLAG_KEEP_SCREEN_ON is one bit of the window flags, so it is masked out and not compared
        // whole.
        return (activity.getWindow().getAttributes().flags & android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
    }

    @Test
    public void showsTheRecipe() {
        start();
        // start() has set the household flag, so the tap lands straight on the detail destination.
        open(1, 0);
        assertEquals(R.id.listByIngredientsFragment, destination());
        assertEquals(asList("Spaghetti bolognese", "Hoofdgerecht | bereidingstijd: 15-30 minuten", "Voor 4 personen", "huishouden instellen"),
                asList(text(R.id.detail_title), text(R.id.detail_subtitle), text(R.id.detail_servings_text), text(R.id.detail_household_link)));
        assertTrue(image().contains("uri=http://127.0.0.1:18089/images/recipe1.png"));
    }

    @Test
    public void tabsShowScaledIngredientsStepsAndNutrition() {
        start();
        // Without a household the shared text lists 300 gram spaghetti and 1 ui. Two adults give
        // 150 gram and 0,5 ui here.
        household(40, 38);
        open(1, 0);
        assertEquals(asList("150 gram spaghetti", "200 gram rundergehakt", "0,5 ui", "1 teentje knoflook", "0,5 blik tomatenblokjes",
                "1 el tomatenpuree", "0,5 bosje basilicum", "20 gram Parmezaanse kaas"), rows(R.id.detail_ingredients_list));
        tab(1);
        // The list holds five numbered steps, then the leftover suggestion, then the still empty
        // note row. texts() glues each step number to its text.
        List<String> steps = rows(R.id.detail_steps_list); // steps, leftover suggestion, note
        assertEquals(asList(7, "1Kook de spaghetti volgens de aanwijzingen op de verpakking.", "Gehakt over?", ""),
                asList(steps.size(), steps.get(0), steps.get(5).substring(0, 12), steps.get(6)));
        // The screen is kept on only while the steps tab shows. Both switching to nutrition and
        // closing the detail clear the flag.
        assertTrue(keptOn());
        tab(2);
        assertFalse(keptOn());
        assertEquals(asList("Energie620 kcal", "Eiwit34 gram", "Koolhydraten72 gram", "- waarvan suikers11 gram", "Vet19 gram",
                "- waarvan verzadigd vet8 gram", "Vezels6 gram", "Zout1 gram"), rows(R.id.detail_nutrition_list));
        // A trip to the household screen and back must restore the selected nutrition tab with its
        // list visible.
        click(R.id.detail_household_link);
        back();
        assertEquals(2, ((TabLayout) find(R.id.tabLayout)).getSelectedTabPosition());
        assertEquals(View.VISIBLE, find(R.id.detail_nutrition_list).getVisibility());
        tab(1);
        click(R.id.detail_close_button);
        assertFalse(keptOn());
    }

    @Test
    public void favouriteButtonTogglesTheFavourite() {
        start();
        open(1, 0);
        TextView button = find(R.id.detail_favorite_button);
        button.performClick();
        // The text colour marks the state: colorFailure while recipe 1 is a favourite, and
        // colorPrimary after the second click removes it.
        assertEquals(asList(true, activity.getColor(R.color.colorFailure)), asList(AppStorage.isFavorite(1), button.getCurrentTextColor()));
        button.performClick();
        assertEquals(asList(false, activity.getColor(R.color.colorPrimary)), asList(AppStorage.isFavorite(1), button.getCurrentTextColor()));
    }

    @Test
    public void shoppingListButtonAddsTheRecipe() {
        start();
        open(1, 0);
        // The recipe is checked absent first, so the assertions after the click prove the button
        // added it with its products and showed the confirmation somewhere in the window.
        assertFalse(AppStorage.load("recipes").toString().contains("Spaghetti bolognese"));
        click(R.id.detail_shoppinglist_button);
        assertTrue(AppStorage.load("recipes").toString().contains("Spaghetti bolognese"));
        assertTrue(AppStorage.load("products").toString().contains("rundergehakt"));
        assertTrue(texts(activity.getWindow().getDecorView()).contains("Het recept is toegevoegd"));
    }

    @Test
    public void printLoadsTheHtmlAndHandsItToThePrintManager() {
        start();
        // Position 5 of the current week is Appelcrumble, whose title the printed html must hold.
        open(1, 5);
        click(R.id.detail_print_button);
        assertTrue(html.contains("<h1>Appelcrumble</h1>"));
        assertEquals("Slimkoken recept", printed);
    }

    @Test
    public void shareOffersTheRecipeAsTextAndCloseGoesBack() {
        start();
        open(1, 0);
        click(R.id.detail_share_button);
        // The share button starts a chooser. The text to share sits in the chooser's wrapped
        // EXTRA_INTENT, not on the chooser itself.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(asList(Intent.ACTION_CHOOSER, "Recept delen via?"), asList(chooser.getAction(), chooser.getStringExtra(Intent.EXTRA_TITLE)));
        String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.startsWith("Spaghetti bolognese\n\nIngrediënten:\n- 300 gram spaghetti\n- 400 gram rundergehakt\n- 1 ui\n"));
        assertTrue(text, text.contains("\n\nBereiding:\n1. Kook de spaghetti"));
        click(R.id.detail_close_button);
        assertEquals(R.id.navigation_home, destination());
    }

    @Test
    public void noteIsFetchedEditedAndSentWhenTheFieldLosesFocus() {
        start();
        open(1, 0);
        assertEquals("", AppStorage.getRecipeNote(1));
        // This button switches to the steps tab and gives the note field focus, as the two
        // assertions after it check.
        click(R.id.button);
        assertEquals(1, ((TabLayout) find(R.id.tabLayout)).getSelectedTabPosition());
        EditText note = find(R.id.noteEdit);
        assertTrue(note.hasFocus());
        note.setText("Minder zout");
        // Moving focus to the screen's root takes it from the note field, and losing focus is what
        // sends the note.
        screen().requireView().requestFocus();
        idle();
        assertEquals("Minder zout", AppStorage.getRecipeNote(1));
        // Without the local copy, opening the recipe again fetches what the stand-in now holds.
        AppStorage.preferences.edit().remove("recipe_notes").apply();
        click(R.id.detail_close_button);
        open(1, 0);
        tab(1);
        assertEquals("Minder zout", text(R.id.noteEdit));
    }

    @Test
    public void householdScreenOpensOnceByItselfAndFromEachDetail() throws Exception {
        // launch() alone leaves the household flag unset, so the first detail opened redirects to
        // the household screen. Back then returns to the detail.
        launch();
        open(1, 0);
        assertEquals(R.id.householdFragment, destination());
        back();
        click(R.id.detail_household_link);
        assertEquals(R.id.householdFragment, destination());
        back();
        click(R.id.detail_close_button);
        // The redirect happens only once, so this second card opens directly on the detail.
        open(1, 1);
        assertEquals(R.id.listByIngredientsFragment, destination());
        click(R.id.detail_close_button);
        // A home card's basket button opens the shopping list's preview of the recipe.
        ((RecyclerView) find(R.id.currentRecipes)).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.deleteButton).performClick();
        Bundle args = new Bundle();
        args.putString("recipeJsonString", AppStorage.getWeekmenu().getJSONObject("current").getJSONArray("recipes").getString(0));
        // The basket click already shows the preview, so only the other two detail screens are
        // navigated to, each given the first current recipe as recipeJsonString. Every one of them
        // must reach the household screen from its link.
        for (int detail : new int[]{R.id.previewRecipeBottomSheetFragment, R.id.showRecipeFragment, R.id.searchRecipeFragment}) {
            if (detail != R.id.previewRecipeBottomSheetFragment) NavigationHelper.findNavController(activity).navigate(detail, args);
            idle();
            assertEquals(detail, destination());
            click(R.id.detail_household_link);
            assertEquals(R.id.householdFragment, destination());
            back();
        }
    }

    @Test
    public void thirdViewOfANewUserRequestsAReviewThatFailsAndTheScreenGoesOn() {
        launch();
        // Together with the launch in start(), the app is launched three times before any detail
        // opens. The first two detail views log no ReviewFailure and the third does.
        launch();
        start();
        open(1, 0);
        click(R.id.detail_close_button);
        open(1, 1);
        click(R.id.detail_close_button);
        assertTrue(ShadowLog.getLogsForTag("info").stream().noneMatch(l -> l.throwable instanceof ReviewFailure));
        open(1, 2);
        // The failed review is logged under the "info" tag, and the detail it came from still
        // shows its recipe.
        assertTrue(ShadowLog.getLogsForTag("info").stream().anyMatch(l -> l.throwable instanceof ReviewFailure));
        assertEquals(asList(R.id.listByIngredientsFragment, "Zalm met broccoli en krieltjes"), asList(destination(), text(R.id.detail_title)));
    }

    @Test
    public void servingsTextFollowsTheHouseholdOrThePieces() {
        start();
        // Ages 40, 38 and 9 are counted as 2 adults and 1 child in the servings text. With a
        // household set, the link reads "wijzigen".
        household(40, 38, 9);
        open(1, 0);
        assertEquals(asList("Voor 2 volwassenen en 1 kind", "wijzigen"), asList(text(R.id.detail_servings_text), text(R.id.detail_household_link)));
        click(R.id.detail_close_button);
        // Bananenmuffins is counted in pieces, so the servings text names 12 pieces, the household
        // link is hidden and the image is the default drawable.
        open(0, 3);
        assertEquals(asList("Bananenmuffins", "Voor 12 stukken"), asList(text(R.id.detail_title), text(R.id.detail_servings_text)));
        assertEquals(View.INVISIBLE, find(R.id.detail_household_link).getVisibility());
        assertTrue(image().contains("uri=res:/" + R.drawable.default_image));
    }

    @Test
    public void portionsAreRoundedToAStepAndTakePluralsAboveOne() {
        start();
        // Amounts are rounded to a step, and unit words turn plural above one. One adult gets 1
        // volkoren bol and 0,15 komkommer, and two get 2 volkoren bollen and 0,25 komkommer. For
        // apples, 0,75 kg stays "appel", and 1,25 kg with a child added becomes "appels".
        assertTrue(ingredients(0, 2, 40).containsAll(asList("1 volkoren bol", "2 plakken ham", "0,15 komkommer")));
        assertTrue(ingredients(0, 2, 40, 38).containsAll(asList("2 volkoren bollen", "0,25 komkommer")));
        assertEquals("0,75 kg appel", ingredients(1, 5, 40, 38).get(0));
        assertEquals(asList("1,25 kg appels", "125 gram bloem", "75 gram roomboter", "75 gram basterdsuiker", "1,5 tl kaneel",
                "40 gram rozijnen"), ingredients(1, 5, 40, 38, 9));
    }
}
