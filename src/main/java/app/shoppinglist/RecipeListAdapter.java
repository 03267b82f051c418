/*
 * Shows a JSON array of recipes as cards with a title, a subtitle of course and time, an image and
 * buttons, in one of two modes. Without showDisplayDate each element is a recipe. With it, each
 * element wraps an optional recipe together with a display_date and a title, giving a dated slot
 * that may be empty. The flags hasEditAction and hasDeleteAction add the action and delete
 * buttons. Button clicks go through RecipeActionListener or RecipeButtonListener to callback, and
 * favorites from UserStorage colour the details button.
 */
package app.shoppinglist;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.common.util.UriUtil;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;

import nl.almelin.slimkoken.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import storage.UserStorage;

public final class RecipeListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Must be set before any button can be tapped, since the button listeners call it without a
     * null check; only RecipeHolder checks it, for card taps.
     */
    public RecipeActionCallback callback;
    public final Context context;
    public JSONArray recipes;
    /**
     * All three flags start false and are read on each bind; showDisplayDate changes how every
     * element is read.
     */
    public boolean hasDeleteAction;
    public boolean showDisplayDate;
    public boolean hasEditAction;

    public RecipeListAdapter(JSONArray recipes, Context context) {
        this.recipes = recipes;

        this.context = context;
        this.hasEditAction = false;
        this.showDisplayDate = false;
        this.hasDeleteAction = false;
    }

    @Override
    public int getItemCount() {
        return this.recipes.length();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        RecipeHolder holder = (RecipeHolder) viewHolder;

        TextView placeholderView = holder.placeholderView;

        TextView subtitleText = holder.subtitleText;

        Button detailsButton = holder.detailsButton;

        Button addButton = holder.addButton;

        Button noteButton = holder.noteButton;

        TextView titleText = holder.titleText;

        SimpleDraweeView imageView = holder.imageView;

        TextView dateText = holder.dateText;

        try {
            JSONObject recipe;
            JSONObject recipesData;
            String displayDate = "";
            String title = "";
            // In dated mode, display_date and title must be present, or the bind stops in the
            // empty catch before any view changes and the card keeps its earlier content.
            if (this.showDisplayDate) {
                recipesData = this.recipes.getJSONObject(position);

                if (!(recipesData.isNull("recipe"))) {
                    recipe = recipesData.getJSONObject("recipe");
                } else {
                    recipe = null;
                }

                displayDate = recipesData.getString("display_date");

                title = recipesData.getString("title");

                // From here on recipesData is the inner recipe, and it is null for an empty slot.
                recipesData = recipe;
            } else {
                recipesData = this.recipes.getJSONObject(position);
            }

            // An empty slot with a title shows the title, the default image and the add button
            // (action 0, onItemEdit). Without a title it shows the placeholder and the note button
            // (action 1, onEmptyItemAction).
            if (recipesData == null) {
                boolean hasTitle = !title.equals("");

                dateText.setText(displayDate);
                dateText.setVisibility(View.VISIBLE);
                addButton.setVisibility(hasTitle ? View.VISIBLE : View.INVISIBLE);
                noteButton.setVisibility(hasTitle ? View.INVISIBLE : View.VISIBLE);
                detailsButton.setVisibility(View.INVISIBLE);
                // A recycled card may still show a recipe's delete and action buttons.
                holder.deleteButton.setVisibility(View.GONE);
                holder.actionButton.setVisibility(View.GONE);
                titleText.setVisibility(hasTitle ? View.VISIBLE : View.INVISIBLE);
                subtitleText.setVisibility(View.INVISIBLE);
                imageView.setVisibility(hasTitle ? View.VISIBLE : View.INVISIBLE);
                placeholderView.setVisibility(hasTitle ? View.INVISIBLE : View.VISIBLE);
                if (hasTitle) {
                    titleText.setText(title);
                    imageView.setImageURI(UriUtil.getUriForResourceId(R.drawable.default_image));
                    addButton.setOnClickListener(new RecipeActionListener(this, recipesData, holder, 0));
                } else {
                    noteButton.setOnClickListener(new RecipeActionListener(this, recipesData, holder, 1));
                }
            } else {
                Button deleteButton = holder.deleteButton;

                Button actionButton = holder.actionButton;

                // The recipe branch resets the views an empty slot may have changed, since holders
                // are reused across both kinds of row.
                noteButton.setVisibility(View.INVISIBLE);
                placeholderView.setVisibility(View.INVISIBLE);
                titleText.setVisibility(View.VISIBLE);
                subtitleText.setVisibility(View.VISIBLE);
                imageView.setVisibility(View.VISIBLE);
                titleText.setText(recipesData.getString("title"));

                ArrayList subtitleParts = new ArrayList();

                // courses must be present, even as an empty array; only the first course's name
                // goes into the subtitle.
                JSONArray courses = recipesData.getJSONArray("courses");
                if (courses.length() > 0) {
                    subtitleParts.add(courses.getJSONObject(0).getString("name"));
                }

                // A preparation_time of 30 shows 15-30 and 45 shows 30+; any other value,
                // including 15 or 60, shows 0-15.
                String timeRangeText = "0-15";

                int prepTime = recipesData.getInt("preparation_time");
                if (prepTime == 30) {
                    timeRangeText = "15-30";
                } else if (prepTime == 45) {
                    timeRangeText = "30+";
                }

                // The unit word depends on the use_shortened_unit_name boolean resource.
                subtitleParts.add(
                        timeRangeText + " " + (
                                this.context.getResources().getBoolean(R.bool.use_shortened_unit_name) ? "min." : "minuten"));
                // Example: a first course named Soup with a time of 30 gives "Soup · 15-30 min."
                // when the short unit is used.
                subtitleText.setText(TextUtils.join(" · ", subtitleParts));

                String imageUrl = "";

                JSONArray images = recipesData.getJSONArray("images");
                if (images.length() > 0) {
                    imageUrl = images.getJSONObject(0).getString("url");
                }

                // Falls back to the bundled default_image when there are no images or the first
                // image's url is empty.
                Uri imageUri = imageUrl.equals("") ? UriUtil.getUriForResourceId(R.drawable.default_image) : Uri.parse(imageUrl);

                imageView.setImageURI(imageUri);

                // Favorites get colorFailure, and all other recipes get colorPrimary.
                int colorId = !UserStorage.isFavorite(recipesData.getInt("id")) ? R.color.colorPrimary : R.color.colorFailure;

                detailsButton.setTextColor(this.context.getResources().getColor(colorId, this.context.getTheme()));
                detailsButton.setVisibility(View.VISIBLE);
                // Action 0 makes RecipeButtonListener call onItemMove with this recipe and the
                // row's position.
                detailsButton.setOnClickListener(new RecipeButtonListener(this, recipesData, holder, 0));
                if (this.hasEditAction) {
                    actionButton.setVisibility(View.VISIBLE);
                    // Action 1 makes RecipeButtonListener call onItemDelete with this recipe.
                    actionButton.setOnClickListener(new RecipeButtonListener(this, recipesData, holder, 1));
                }

                if (this.showDisplayDate) {
                    addButton.setVisibility(View.VISIBLE);
                    // Action 2 reaches RecipeActionListener's default case, which calls onItemEdit
                    // with the position.
                    addButton.setOnClickListener(new RecipeActionListener(this, recipesData, holder, 2));
                    dateText.setVisibility(View.VISIBLE);
                    dateText.setText(displayDate);
                }

                // The delete button shows when either flag is set; action 2 reaches
                // RecipeButtonListener's default case, which calls onObjectAction.
                if (this.hasDeleteAction || this.hasEditAction) {
                    deleteButton.setVisibility(View.VISIBLE);
                    deleteButton.setOnClickListener(new RecipeButtonListener(this, recipesData, holder, 2));
                }
            }
        } catch (JSONException e) {
        }

    }

    // Removes the row at position from the list and from the screen.
    public void removeItem(int position) {
        this.recipes.remove(position);
        // Calling notifyItemRemoved after the array change keeps RecyclerView's positions in step
        // with recipes, so each later row reports a position one lower.
        notifyItemRemoved(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup recyclerView, int typeId) {
        // All rows use the single recipe card layout whatever typeId is.
        return new RecipeHolder(this, LayoutInflater.from(recyclerView.getContext()).inflate(R.layout.layout_list_item_recipe, recyclerView, false));
    }
}
