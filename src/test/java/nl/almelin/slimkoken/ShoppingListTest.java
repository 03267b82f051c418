/*
 * Robolectric tests of the shopping list and its two tabs: products grouped under category
 * headers, and recipes with their lines. They cover picking and deleting lines in edit mode, the
 * menu that shares, prints, clears and adds, and the add-item screen with its delayed suggestions.
 * addAppelcrumble() fills the list through the UI from a home card, so most tests start from the
 * known content in APPELCRUMBLE. rows() forces a layout big enough for every row to be a child
 * view. lines() turns those rows into one string, marking picked lines, so a whole list compares
 * at once.
 */
package nl.almelin.slimkoken;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import nl.almelin.slimkoken.ui.shoppinglist.ShoppingListFragment;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

@Config(shadows = {AppTest.LoadingWebView.class, AppTest.Printer.class})
public class ShoppingListTest extends AppTest {
    static final int PRODUCTS = R.id.shoppinglist_products_list, RECIPES = R.id.shoppinglist_recipes_list;
    // The products tab for Appelcrumble in lines() form. Each category header is followed by its
    // lines, every entry ends with "|", and nothing is struck through.
    static final String APPELCRUMBLE = "Groente en fruit|1,5 kg appels|Zuivel en eieren|100 gram roomboter|"
            + "Kruiden en specerijen|2 tl kaneel|Houdbaar|150 gram bloem|100 gram basterdsuiker|50 gram rozijnen|";

    List<View> rows(int listId) {
        RecyclerView list = find(listId);
        int exactly = View.MeasureSpec.EXACTLY;
        // Measuring and laying out at an exact 1000 by 9000 pixels makes the RecyclerView create a
        // child for every row, so getChildCount covers the whole list and not just what the window
        // shows.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, exactly), View.MeasureSpec.makeMeasureSpec(9000, exactly));
        list.layout(0, 0, 1000, 9000);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) rows.add(list.getChildAt(i));
        return rows;
    }

    static TextView text(View row) {
        // Headers are plain TextViews, while item rows keep their text in shoppinglist_amount.
        // Both kinds are read through this method.
        return row instanceof TextView ? (TextView) row : row.findViewById(R.id.shoppinglist_amount);
    }

    // The texts of a list's rows, "|" after each, "~" marking a struck-through line.
    String lines(int listId) {
        StringBuilder lines = new StringBuilder();
        for (View row : rows(listId)) {
            boolean struck = (text(row).getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0;
            // The strike-through paint flag marks a picked line.
            lines.append(text(row).getText()).append(struck ? "~|" : "|");
        }
        return lines.toString();
    }

    View row(int listId, String line) {
        for (View row : rows(listId)) if (text(row).getText().toString().equals(line)) return row;
        // The failure message carries the list's actual lines, showing what it held instead.
        throw new AssertionError(line + " not in " + lines(listId));
    }

    void tab(int position) {
        ((TabLayout) find(R.id.tabLayout)).getTabAt(position).select();
        idle();
    }

    void type(String text) {
        ((EditText) find(R.id.searchText)).setText(text);
        // Suggestions are requested only after a 300 ms pause in typing, so the clock is moved
        // exactly that far.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    // The home card's 'Lijst' opens the preview in the shopping tab (after the household setup a
    // fresh user gets), whose 'Op lijst' adds the recipe.
    void addAppelcrumble() {
        selectTab(R.id.navigation_home);
        // Clicks the basket button of the Appelcrumble card, whose id is deleteButton, and idles
        // so the navigation finishes.
        for (View card : rows(R.id.currentRecipes)) {
            if (((TextView) card.findViewById(R.id.titleText)).getText().toString().equals("Appelcrumble")) {
                card.findViewById(R.id.deleteButton).performClick();
                idle();
            }
        }
        // A fresh user is first sent to the household screen, so back reaches the preview. The
        // second back below leaves the preview.
        back();
        assertEquals(R.id.previewRecipeBottomSheetFragment, destination());
        click(R.id.detail_shoppinglist_button);
        back();
    }

    void openAddItem() {
        launch();
        selectTab(R.id.navigation_shopping_list);
        click(R.id.shoppinglist_add_button);
    }

    @Test
    public void showsBothListsAndTogglesPicked() {
        launch();
        addAppelcrumble();
        assertEquals(APPELCRUMBLE, lines(PRODUCTS));
        ImageView icon = rows(PRODUCTS).get(0).findViewById(R.id.shoppingIcon);
        // The category header shows its category's icon, while the item line under it hides the
        // icon view.
        assertEquals(R.drawable.ic_shop_category_1, shadowOf(icon.getDrawable()).getCreatedFromResId());
        assertEquals(View.VISIBLE, icon.getVisibility());
        assertEquals(View.GONE, rows(PRODUCTS).get(1).findViewById(R.id.shoppingIcon).getVisibility());

        row(PRODUCTS, "1,5 kg appels").performClick();
        idle();
        // Picking strikes the line through, and the recipes tab shows the same line struck, so
        // both tabs reflect one picked state. A second tap there unpicks it.
        assertTrue(lines(PRODUCTS).startsWith("Groente en fruit|1,5 kg appels~|Zuivel en eieren|"));
        tab(1);
        // With the recipes tab selected, the products list is GONE.
        assertEquals(View.GONE, find(PRODUCTS).getVisibility());
        assertTrue(lines(RECIPES).startsWith("Appelcrumble|1,5 kg appels~|150 gram bloem|"));
        row(RECIPES, "1,5 kg appels").performClick();
        idle();
        assertTrue(lines(RECIPES).startsWith("Appelcrumble|1,5 kg appels|150 gram bloem|"));
        row(RECIPES, "Appelcrumble").performClick(); // a header is no line: nothing is sent
        idle();
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void editModeDeletesLinesAndRecipes() {
        launch();
        addAppelcrumble();
        TextView edit = find(R.id.shoppinglist_edit_button);
        assertEquals("Bewerken", edit.getText().toString());
        assertEquals(View.GONE, row(PRODUCTS, "1,5 kg appels").findViewById(R.id.shoppingLabel).getVisibility());
        click(R.id.shoppinglist_edit_button);
        assertEquals("Klaar", edit.getText().toString());
        // In edit mode the delete mark shows on item lines but not on category headers.
        assertEquals(View.GONE, row(PRODUCTS, "Groente en fruit").findViewById(R.id.shoppingLabel).getVisibility());
        View mark = row(PRODUCTS, "1,5 kg appels").findViewById(R.id.shoppingLabel);
        assertEquals(View.VISIBLE, mark.getVisibility());
        mark.performClick();
        idle();
        // Deleting the only line of a category also removes its header, so the list loses both
        // entries.
        assertEquals(APPELCRUMBLE.substring("Groente en fruit|1,5 kg appels|".length()), lines(PRODUCTS));

        tab(1);
        mark = row(RECIPES, "Appelcrumble").findViewById(R.id.shoppingLabel);
        assertEquals(View.VISIBLE, mark.getVisibility());
        // Deleting the recipe removes its lines from both tabs. With the list empty, edit mode
        // ends and the edit button is hidden.
        mark.performClick();
        idle();
        assertEquals("", lines(RECIPES) + lines(PRODUCTS));
        assertEquals("Bewerken", edit.getText().toString());
        assertEquals(View.INVISIBLE, edit.getVisibility());
    }

    @Test
    public void menuSharesPrintsClearsAndAdds() {
        launch();
        addAppelcrumble();
        click(R.id.shoppinglist_menu_button);
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        assertEquals(4, popup.getMenu().size());
        // The popup's listener is called directly for each item, so no tap on the shown menu is
        // needed.
        PopupMenu.OnMenuItemClickListener menu = shadowOf(popup).getOnMenuItemClickListener();

        menu.onMenuItemClick(popup.getMenu().findItem(R.id.shoppinglist_menu_share));
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        String shared = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        // The shared text starts with the title, then gives each category as a "- " line followed
        // by its items.
        assertTrue(shared.startsWith("Boodschappenlijst\n\n- Groente en fruit\n1,5 kg appels\n- Zuivel"));

        menu.onMenuItemClick(popup.getMenu().findItem(R.id.shoppinglist_menu_print));
        idle();
        // html and printed are AppTest fields, read after the print item has run.
        assertTrue(html.startsWith("<html><body><h1>Boodschappenlijst</h1><h2>Groente en fruit</h2><ul><li>1,5 kg"));
        assertEquals("Slimkoken boodschappenlijst", printed);

        // Negative comes first so the list is still full when positive clears it. The same dialog
        // texts are checked both times.
        for (int button : new int[]{AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_POSITIVE}) {
            menu.onMenuItemClick(popup.getMenu().findItem(R.id.shoppinglist_menu_options));
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals("Opties", ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
            assertEquals("Wil je de hele boodschappenlijst leegmaken?",
                    ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
            boolean clear = button == AlertDialog.BUTTON_POSITIVE;
            assertEquals(clear ? "Lijst leegmaken" : "Annuleren", dialog.getButton(button).getText().toString());
            dialog.getButton(button).performClick();
            idle();
            assertEquals(clear ? "" : APPELCRUMBLE, lines(PRODUCTS));
        }

        menu.onMenuItemClick(popup.getMenu().findItem(R.id.shoppinglist_menu_add));
        idle();
        assertEquals(R.id.shoppingListAddItemFragment, destination());
    }

    @Test
    public void addButtonOpensTheAddItemScreen() {
        openAddItem();
        assertEquals(R.id.shoppingListAddItemFragment, destination());
    }

    @Test
    public void addsTypedAndSuggestedItems() {
        openAddItem();
        ((EditText) find(R.id.searchText)).setText("app");
        // 299 ms is one short of the pause, so no suggestions are listed yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(299));
        assertEquals("", lines(R.id.additem_list)); // not before a 300 ms pause
        // Setting the text again restarts the pause. After 300 ms the typed text is listed first,
        // followed by the suggestions that contain it.
        type("app");
        assertEquals("app|aardappel|aardappelen|appel|appels|", lines(R.id.additem_list));
        row(R.id.additem_list, "appels").performClick();
        idle();
        assertEquals(R.id.shoppingListFragment, destination());
        assertEquals("Groente en fruit|appels|", lines(PRODUCTS));

        click(R.id.shoppinglist_add_button);
        type("peer");
        // The button adds the typed text as it stands, and the keyboard's done action below does
        // the same. peer ends up under Overig and melk under Zuivel en eieren.
        click(R.id.button);
        click(R.id.shoppinglist_add_button);
        type("melk");
        ((EditText) find(R.id.searchText)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        idle();
        assertEquals(R.id.shoppingListFragment, destination());
        assertEquals("Groente en fruit|appels|Zuivel en eieren|melk|Overig|peer|", lines(PRODUCTS));
    }

    @Test
    public void addItemScreenRules() {
        openAddItem();
        type("appels"); // a suggested text is listed once
        assertEquals("appels|", lines(R.id.additem_list));
        type(""); // no request: the stand-in would suggest names for ""
        assertEquals("", lines(R.id.additem_list));
        click(R.id.button); // nothing to add
        assertEquals(R.id.shoppingListAddItemFragment, destination());
        assertNull(ShadowToast.getLatestToast());
        ((EditText) find(R.id.searchText)).setText("app");
        back(); // the pending search finds no screen and does nothing
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(R.id.shoppingListFragment, destination());
    }

    @Test
    public void exportsGroupedListsAsTextAndHtml() {
        launch();
        selectTab(R.id.navigation_shopping_list);
        // An empty list gives no export lines.
        assertEquals(0, ((ShoppingListFragment) screen()).searchIngredients(true).size());
        addAppelcrumble();
        click(R.id.shoppinglist_add_button);
        // The typed item holds characters that HTML treats specially, so the escaping below can be
        // checked.
        type("Kaas & <ham>");
        click(R.id.button);
        ShoppingListFragment list = (ShoppingListFragment) screen();
        assertEquals("- Groente en fruit|1,5 kg appels|- Zuivel en eieren|100 gram roomboter|- Kruiden en specerijen|"
                + "2 tl kaneel|- Houdbaar|150 gram bloem|100 gram basterdsuiker|50 gram rozijnen|- Overig|Kaas & <ham>",
                TextUtils.join("|", list.searchIngredients(false)));
        tab(1);
        String html = TextUtils.join("|", list.searchIngredients(true));
        // On the recipes tab with true, each recipe becomes an h2 heading with a list. Products
        // not from a recipe follow under Overige producten, with &, < and > escaped.
        assertTrue(html.startsWith("<h2>Appelcrumble</h2><ul>|<li>1,5 kg appels</li>|<li>150 gram bloem</li>|"));
        assertTrue(html.endsWith("|<li>50 gram rozijnen</li>|</ul><h2>Overige producten</h2><ul>|"
                + "<li>Kaas &amp; &lt;ham&gt;</li>|</ul>"));
    }
}
