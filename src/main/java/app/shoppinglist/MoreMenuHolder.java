/*
 * Holds one more-menu row and turns a tap on it into navigation. On click it reads the tapped
 * item's fragmentid and navigates to the matching destination through the activity's
 * NavController. Five ids are recognised, and any other id does nothing.
 */
package app.shoppinglist;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;

import nl.almelin.slimkoken.R;
import nl.almelin.slimkoken.ui.more.MoreFragment;

import navigation.NavigationHelper;

import androidx.navigation.NavController;
import androidx.recyclerview.widget.RecyclerView;

public final class MoreMenuHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    public final MoreMenuAdapter adapter;
    public final TextView iconText;
    public final ImageView iconImage;
    public final TextView titleText;

    public MoreMenuHolder(MoreMenuAdapter adapter, View view) {
        super(view);
        this.adapter = adapter;
        this.iconText = view.findViewById(R.id.IconText);
        this.iconImage = view.findViewById(R.id.IconImage);
        this.titleText = view.findViewById(R.id.TitleText);
        // The whole row is the click target.
        view.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int position;

        // The click is skipped when no fragment is set, or when the holder has no adapter
        // position: getBindingAdapterPosition returns -1 (NO_POSITION), for example while the row
        // is being removed.
        if (this.adapter.fragment != null && (position = this.getBindingAdapterPosition()) > -1) {
            HashMap item = (HashMap) this.adapter.items.get(position);

            if (item != null) {
                MoreFragment fragment = this.adapter.fragment;

                // fragmentid must be present, since a null value makes the first equals call below
                // throw.
                String fragmentId = (String) item.get("fragmentid");
                NavController navController = NavigationHelper.findNavController(fragment.requireActivity());

                if (fragmentId.equals("weekplannerFragment")) {
                    // The two nulls pass no arguments bundle and no navigation options.
                    navController.navigate(R.id.weekplannerFragment, null, null);
                } else if (fragmentId.equals("preferencesFragment")) {
                    navController.navigate(R.id.preferencesFragment, null, null);
                } else if (fragmentId.equals("aboutAppFragment")) {
                    navController.navigate(R.id.aboutAppFragment, null, null);
                } else if (fragmentId.equals("aboutSchijfFragment")) {
                    navController.navigate(R.id.aboutSchijfFragment, null, null);
                } else if (fragmentId.equals("householdFragment")) {
                    navController.navigate(R.id.householdFragment, null, null);
                }
            }
        }
    }
}
