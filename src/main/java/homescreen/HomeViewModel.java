/*
 * Plain fields that live as long as the ViewModel, across configuration changes; startupDone
 * starts false.
 */
package homescreen;

import androidx.lifecycle.ViewModel;

/**
 * The home screen opens on this week's tab (1); startupDone marks the launch as counted.
 */
public class HomeViewModel extends ViewModel {
    public int selectedTab = 1;
    public boolean startupDone;
}
