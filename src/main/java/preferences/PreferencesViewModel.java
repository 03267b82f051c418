/*
 * A ViewModel with no fields or methods of its own.
 */
package preferences;

import androidx.lifecycle.ViewModel;

public class PreferencesViewModel extends ViewModel {
}
