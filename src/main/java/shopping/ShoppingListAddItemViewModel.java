/*
 * items is null until code assigns a list.
 */
package shopping;

import java.util.ArrayList;

import androidx.lifecycle.ViewModel;

public class ShoppingListAddItemViewModel extends ViewModel {
    public ArrayList<String> items;
}
