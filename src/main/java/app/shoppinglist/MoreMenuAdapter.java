/*
 * Binds more-menu entries to rows built by MoreMenuHolder; each entry is a HashMap of strings
 * under title, icon, image and fragmentid. A non-empty icon string is shown as text in place of
 * the image. Otherwise the image value is resolved by name to a drawable in this package. The
 * holder reads items and fragment from this adapter when a row is tapped.
 */
package app.shoppinglist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;

import nl.almelin.slimkoken.R;
import nl.almelin.slimkoken.ui.more.MoreFragment;

public final class MoreMenuAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public ArrayList items;
    public Context context;
    public MoreFragment fragment;

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        MoreMenuHolder holder = (MoreMenuHolder) viewHolder;

        HashMap item = (HashMap) this.items.get(position);
        CharSequence title = (CharSequence) item.get("title");

        holder.titleText.setText(title);

        // The icon value must not be null, or equals throws; an empty string selects the drawable
        // branch.
        if (!((String) item.get("icon")).equals("")) {
            // One of the two icon views is hidden on each bind, so a recycled row never shows
            // both.
            holder.iconImage.setVisibility(View.INVISIBLE);
            holder.iconText.setText((CharSequence) item.get("icon"));
            holder.iconText.setVisibility(View.VISIBLE);
        } else {
            holder.iconText.setVisibility(View.INVISIBLE);
            // getIdentifier returns 0 when no drawable has that name.
            int id = context
                    .getResources()
                    .getIdentifier((String) item.get("image"), "drawable", context.getPackageName());
            holder.iconImage.setImageResource(id);
            holder.iconImage.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup recyclerView, int typeId) {
        // The adapter itself is passed so that the holder can reach items and fragment at click
        // time.
        return new MoreMenuHolder(
                this,
                LayoutInflater
                        .from(recyclerView.getContext())
                        .inflate(R.layout.more_list_item, recyclerView, false));
    }
}
