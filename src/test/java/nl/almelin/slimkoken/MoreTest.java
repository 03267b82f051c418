/*
 * Tests the More tab and the screens it opens: the entry list, the household editor, the
 * vegetarian setting and the two about pages. Settings are read and written through AppSettings,
 * whose prefs field the assertions read directly. row scrolls a list to a position and idles
 * before fetching the holder, so rows beyond the first screen can be read. members builds on row
 * to collect every household label in adapter order.
 */
package nl.almelin.slimkoken;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import nl.almelin.slimkoken.ui.preferences.PreferencesFragment;

import org.json.JSONObject;
import org.junit.Test;

import settings.AppSettings;

public class MoreTest extends AppTest {

    private View row(int listId, int position) {
        RecyclerView list = find(listId);
        // Scrolling and idling first lays the row out; without that,
        // findViewHolderForAdapterPosition returns null for a row off screen.
        list.scrollToPosition(position);
        idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private List<String> members() {
        RecyclerView list = find(R.id.household_members_list);
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) labels.add(text(row(R.id.household_members_list, i), R.id.householdLabel));
        return labels;
    }

    @Test
    public void moreListsFiveEntriesThatOpenTheirScreens() {
        launch();
        selectTab(R.id.navigation_more);
        String[] titles = {"Weekplanning", "Instellen vegetarisch", "Mijn huishouden", "Over deze app", "Over de Schijf van Vijf"};
        int[] screens = {R.id.weekplannerFragment, R.id.preferencesFragment, R.id.householdFragment, R.id.aboutAppFragment, R.id.aboutSchijfFragment};
        assertEquals(5, ((RecyclerView) find(R.id.more_list)).getAdapter().getItemCount());
        for (int i = 0; i < 5; i++) {
            View row = row(R.id.more_list, i);
            assertEquals(titles[i], text(row, R.id.TitleText));
            // The first four entries show a one-character IconText. Only the fifth, the Schijf van
            // Vijf entry, shows IconImage with a drawable.
            assertEquals(i < 4, row.findViewById(R.id.IconText).getVisibility() == View.VISIBLE);
            assertEquals(i < 4, text(row, R.id.IconText).length() == 1);
            assertEquals(i == 4, ((ImageView) row.findViewById(R.id.IconImage)).getDrawable() != null
                    && row.findViewById(R.id.IconImage).getVisibility() == View.VISIBLE);
            row.performClick();
            idle();
            assertEquals(screens[i], destination());
            // back returns to the More list before the next row is clicked, so every pass of the
            // loop starts from the same screen.
            back();
        }
    }

    @Test
    public void appContentIsFetchedAgainOnlyWhenOverThreeDaysOld() {
        launch();
        long now = AppSettings.now();
        AppSettings.putString("about_app", "oud");
        // The lastsync lies 60 seconds inside three days (3 * 86400 = 259200 seconds), so the
        // content still counts as fresh and "oud" stays.
        AppSettings.putLong("appcontent_lastsync", now - 3 * 86400 + 60);
        selectTab(R.id.navigation_more);
        assertEquals("oud", AppSettings.prefs.getString("about_app", null));

        selectTab(R.id.navigation_home);
        // Now the lastsync lies 60 seconds beyond three days, so reselecting More fetches both
        // about texts and moves the sync time to at least now.
        AppSettings.putLong("appcontent_lastsync", now - 3 * 86400 - 60);
        selectTab(R.id.navigation_more);
        assertTrue(AppSettings.prefs.getString("about_app", "").startsWith("<h1>Over deze app</h1>"));
        assertTrue(AppSettings.prefs.getString("about_schijf", "").startsWith("<h1>De Schijf van Vijf</h1>"));
        assertTrue(AppSettings.prefs.getLong("appcontent_lastsync", 0) >= now);
    }

    @Test
    public void householdAddsRemovesAndClearsMembersThroughTheServer() {
        launch();
        navigate(R.id.householdFragment);
        SeekBar age = find(R.id.household_age_seekbar);
        // A female choice at age 10 yields "Een meisje van 10" and a male choice at age 40 yields
        // "Een man van 40". The age label already updates on setProgress, before the button is
        // pressed.
        find(R.id.household_female_radio).performClick();
        age.setProgress(10);
        assertEquals("10 jaar", ((TextView) find(R.id.household_age_label)).getText().toString());
        // R.id.button adds a member with the current choices, and household_size follows the
        // member count.
        click(R.id.button);
        find(R.id.household_male_radio).performClick();
        age.setProgress(40);
        click(R.id.button);
        assertEquals(Arrays.asList("Een meisje van 10", "Een man van 40"), members());
        assertEquals(2f, AppSettings.prefs.getFloat("household_size", 0), 0);

        // Removing position 0 deletes the first member added and lowers household_size to 1.
        row(R.id.household_members_list, 0).findViewById(R.id.householdRemoveButton).performClick();
        idle();
        assertEquals(Arrays.asList("Een man van 40"), members());
        assertEquals(1f, AppSettings.prefs.getFloat("household_size", 0), 0);

        // The no-composition button clears every member at once, storing an empty array and size
        // 0.
        click(R.id.household_no_composition_button);
        assertEquals(0, members().size());
        assertEquals("[]", AppSettings.prefs.getString("household", null));
        assertEquals(0f, AppSettings.prefs.getFloat("household_size", -1), 0);
    }

    @Test
    public void householdInfoTextFollowsTheNumberOfMembers() {
        launch();
        navigate(R.id.householdFragment);
        TextView info = find(R.id.household_info_text);
        // With no members the text states the two-person default, one member brings the
        // cooking-for-two tip, and two members hide the text with GONE.
        assertTrue(info.getText().toString().startsWith("Standaard zijn onze recepten voor 2 personen."));
        click(R.id.button);
        assertTrue(info.getText().toString().startsWith("Tip: kook voor twee!"));
        assertEquals(View.VISIBLE, info.getVisibility());
        click(R.id.button);
        assertEquals(View.GONE, info.getVisibility());
    }

    @Test
    public void householdPopsBackToSearchWhenASearchFromHomeIsPending() {
        launch();
        selectTab(R.id.navigation_search);
        // Opened from the search tab, the household screen stays on that tab's stack, so
        // reselecting search returns to it.
        navigate(R.id.householdFragment);
        selectTab(R.id.navigation_home);
        selectTab(R.id.navigation_search);
        assertEquals(R.id.householdFragment, destination());
        selectTab(R.id.navigation_home);
        // A pending search_from_home_string makes the search tab pop the household screen and show
        // the search itself.
        AppSettings.putString("search_from_home_string", "appel");
        selectTab(R.id.navigation_search);
        assertEquals(R.id.navigation_search, destination());
    }

    @Test
    public void vegetarianSwitchIsSavedAndSaveButtonGoesBack() {
        launch();
        selectTab(R.id.navigation_more);
        navigate(R.id.preferencesFragment);
        SwitchCompat vegetarian = find(R.id.preferences_vegetarian_switch);
        assertFalse(vegetarian.isChecked());
        // The switch is saved as soon as it is clicked; the button only leads back to More.
        vegetarian.performClick();
        idle();
        assertTrue(AppSettings.prefs.getBoolean("vegetarian", false));
        click(R.id.button);
        assertEquals(R.id.navigation_more, destination());
        navigate(R.id.preferencesFragment);
        assertTrue(((SwitchCompat) find(R.id.preferences_vegetarian_switch)).isChecked());
    }

    @Test
    public void vegetarianSwitchFlipsBackWhenSavingFails() throws Exception {
        launch();
        navigate(R.id.preferencesFragment);
        SwitchCompat vegetarian = find(R.id.preferences_vegetarian_switch);
        vegetarian.performClick();
        ((PreferencesFragment) screen()).vegetarianSaved(new JSONObject("{\"error\":{\"code\":9,\"message\":\"x\"}}"));
        idle();
        assertFalse(vegetarian.isChecked());
        assertFalse(AppSettings.prefs.getBoolean("vegetarian", true));
    }

    @Test
    public void aboutScreensShowStoredHtmlOpenLinksOutsideAndGoBack() {
        launch();
        selectTab(R.id.navigation_more);
        navigate(R.id.aboutAppFragment);
        WebView web = find(R.id.webView);
        // The about page loads the stored about_app HTML exactly as kept.
        assertEquals(AppSettings.prefs.getString("about_app", null), shadowOf(web).getLastLoadDataWithBaseURL().data);
        Uri link = Uri.parse("https://example.org/recepten");
        // A link tap becomes an ACTION_VIEW intent carrying the link, and the returned true keeps
        // the WebView from loading it.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, new WebResourceRequest() {
            public Uri getUrl() { return link; }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return null; }
        }));
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(link, opened.getData());
        // On an about page, R.id.button leads back to More.
        click(R.id.button);
        assertEquals(R.id.navigation_more, destination());

        navigate(R.id.aboutSchijfFragment);
        // The Schijf van Vijf page loads the stored about_schijf HTML in the same way.
        String html = shadowOf((WebView) find(R.id.webView)).getLastLoadDataWithBaseURL().data;
        assertNotNull(html);
        assertEquals(AppSettings.prefs.getString("about_schijf", null), html);
        click(R.id.button);
        assertEquals(R.id.navigation_more, destination());
    }
}
