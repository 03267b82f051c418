/*
 * Maps a mode number to one click action. The owner is cast without a check to the type that mode
 * needs, so a mismatched owner throws ClassCastException on click.
 */
package listener;

import android.view.View;
import android.widget.EditText;
import android.widget.PopupMenu;

import androidx.fragment.app.Fragment;

import navigation.NavigationHelper;

import nl.almelin.slimkoken.R;
import nl.almelin.slimkoken.ui.favorites.FavoritesFragment;
import nl.almelin.slimkoken.ui.shoppinglist.ShoppingListAddItemFragment;

/**
 * Buttons of several screens. 4 and 5: the about screens' back button; 6: the favourites' sort
 * link, which opens the sort menu; 8: the preferences' save button, which closes the screen (the
 * switch saves each change); 9: the add-item screen's add button.
 */
public final class ButtonClickListener implements View.OnClickListener {
    public final int mode;
    public final Object owner;

    public ButtonClickListener(int mode, Object owner) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        // Modes 4, 5 and 8, and any other number, fall through to the default back step.
        switch (this.mode) {
            case 6: {
                PopupMenu menu = new PopupMenu(view.getContext(), view);
                // Each click builds and inflates a new menu anchored to the clicked link.
                menu.inflate(R.menu.favorites_sort_menu);
                // The fragment receives the chosen sort item.
                menu.setOnMenuItemClickListener((FavoritesFragment) this.owner);
                menu.show();
                return;
            }
            case 9: {
                ShoppingListAddItemFragment fragment = (ShoppingListAddItemFragment) this.owner;
                // Reads the search field's text at click time, the same path the keyboard's done
                // key takes.
                fragment.addItem(((EditText) fragment.binding.searchField).getText().toString());
                return;
            }
            default:
                // Pops the navigation back stack of the owner's activity, which closes the current
                // screen.
                NavigationHelper.findNavController(((Fragment) this.owner).requireActivity()).popBackStack();
        }
    }
}
