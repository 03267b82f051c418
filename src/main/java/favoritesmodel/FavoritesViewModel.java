/*
 * A ViewModel with no fields or methods of its own.
 */
package favoritesmodel;

import androidx.lifecycle.ViewModel;

public class FavoritesViewModel extends ViewModel {
}
