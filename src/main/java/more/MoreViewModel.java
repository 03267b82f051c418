/*
 * A ViewModel with no fields or methods of its own.
 */
package more;

import androidx.lifecycle.ViewModel;

public class MoreViewModel extends ViewModel {
}
