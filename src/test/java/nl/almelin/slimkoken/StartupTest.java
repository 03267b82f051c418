/*
 * Launches the app and checks that it opens on the home screen, whose week tab strip has three
 * tabs with the current week selected. It then checks that each navigation item shows its own
 * screen, and that home can be reached again from the last one.
 */
package nl.almelin.slimkoken;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.android.material.tabs.TabLayout;

import nl.almelin.slimkoken.ui.favorites.FavoritesFragment;
import nl.almelin.slimkoken.ui.home.HomeFragment;
import nl.almelin.slimkoken.ui.more.MoreFragment;
import nl.almelin.slimkoken.ui.search.SearchFragment;
import nl.almelin.slimkoken.ui.shoppinglist.ShoppingListFragment;

import org.junit.Test;

public class StartupTest extends AppTest {

    @Test
    public void startsOnHomeAndReachesEveryTab() {
        launch();
        assertTrue(screen() instanceof HomeFragment);
        TabLayout weeks = find(R.id.tabLayout);
        assertEquals(3, weeks.getTabCount());
        // Reading the label of the selected tab, rather than of a fixed tab, checks which week is
        // chosen wherever that tab sits among the three.
        assertEquals("Deze week", weeks.getTabAt(weeks.getSelectedTabPosition()).getText().toString());

        selectTab(R.id.navigation_search);
        assertTrue(screen() instanceof SearchFragment);
        selectTab(R.id.navigation_favorites);
        assertTrue(screen() instanceof FavoritesFragment);
        selectTab(R.id.navigation_shopping_list);
        assertTrue(screen() instanceof ShoppingListFragment);
        selectTab(R.id.navigation_more);
        assertTrue(screen() instanceof MoreFragment);
        selectTab(R.id.navigation_home);
        assertTrue(screen() instanceof HomeFragment);
    }
}
