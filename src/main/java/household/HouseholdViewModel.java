/*
 * A ViewModel with no fields or methods of its own.
 */
package household;

import androidx.lifecycle.ViewModel;

public class HouseholdViewModel extends ViewModel {
}
