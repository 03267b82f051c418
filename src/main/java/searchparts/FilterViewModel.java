/*
 * A ViewModel with no fields or methods of its own.
 */
package searchparts;

import androidx.lifecycle.ViewModel;

public class FilterViewModel extends ViewModel {
}
