/*
 * Holds the views of one recipe card and reports a tap on the card itself to the adapter's
 * callback. The buttons are only looked up here; RecipeListAdapter sets their visibility, text and
 * listeners on each bind. A tap passes the element at the current position of the adapter's
 * recipes array. In dated mode that element is the wrapper holding recipe, display_date and title,
 * not the bare recipe.
 */
package app.shoppinglist;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import nl.almelin.slimkoken.R;

import org.json.JSONException;

import androidx.recyclerview.widget.RecyclerView;

public final class RecipeHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    public final RecipeListAdapter adapter;

    public final TextView titleText;

    public final TextView subtitleText;

    public final SimpleDraweeView imageView;

    public final Button detailsButton;

    public final Button actionButton;

    public final Button addButton;

    public final Button noteButton;

    public final Button deleteButton;

    public final TextView dateText;

    public final TextView placeholderView;

    public RecipeHolder(RecipeListAdapter recipeListAdapter, View view) {
        super(view);
        this.adapter = recipeListAdapter;

        this.titleText = (TextView) view.findViewById(R.id.titleText);

        this.subtitleText = (TextView) view.findViewById(R.id.subtitleText);

        this.imageView = (SimpleDraweeView) view.findViewById(R.id.imageView);

        this.detailsButton = (Button) view.findViewById(R.id.detailsButton);
        this.actionButton = (Button) view.findViewById(R.id.actionButton);

        this.addButton = (Button) view.findViewById(R.id.addButton);

        this.noteButton = (Button) view.findViewById(R.id.noteButton);

        this.deleteButton = (Button) view.findViewById(R.id.deleteButton);

        this.dateText = (TextView) view.findViewById(R.id.dateText);

        this.placeholderView = (TextView) view.findViewById(R.id.placeholderView);

        // The card view gets this holder as listener; the buttons get their own listeners from
        // RecipeListAdapter.
        view.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // The click is ignored when there is no callback or the position is negative.
        if (this.adapter.callback != null) {

            int position = this.getBindingAdapterPosition();

            if (position > -1) {
                try {
                    // getJSONObject throws when the element is not an object, and the tap is then
                    // dropped with no report.
                    this.adapter.callback.onItemSelected(
                            this.adapter.recipes.getJSONObject(position),
                            position);
                } catch (JSONException e) {
                }
            }
        }
    }
}
