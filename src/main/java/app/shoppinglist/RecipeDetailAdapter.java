/*
 * Lists a recipe's detail rows: one step row per element of steps, then a header row with the
 * description when it is non-empty, and always a final note row. getItemViewType maps each
 * position to type 1, 2 or 3. onCreateViewHolder and onBindViewHolder use that type to pick the
 * layout, holder and content. The note row gets a FocusChangeListener, so leaving the field saves
 * the note through the fragment.
 */
package app.shoppinglist;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import nl.almelin.slimkoken.R;
import nl.almelin.slimkoken.ui.recipedetail.RecipeDetailFragment;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class RecipeDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public RecipeDetailFragment fragment;

    /**
     * Must not be null; an empty string removes the header row.
     */
    public String description;
    public String note;
    /**
     * Must be set before binding; each element should be an object with a text field.
     */
    public JSONArray steps;

    @Override
    public int getItemCount() {
        int count = this.steps.length();

        if (!this.description.equals("")) {
            count++;
        }

        // Example: 4 steps and a description give 4 + 1 + 1 = 6 rows, and without a description 5.
        return count + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // This is the index of the last step row, or -1 with no steps. With 3 steps, positions 0
        // to 2 are type 1, position 3 is type 2 if there is a description, and the next position
        // is the note.
        int previousCount = this.steps.length() - 1;

        if (position <= previousCount) {
            return 1;
        } else {
            if (position == previousCount + 1 && !this.description.equals("")) {
                return 2;
            } else {
                return 3;
            }
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        switch (viewHolder.getItemViewType()) {
            case 1: {
                StepHolder holder = (StepHolder) viewHolder;
                TextView instructionText = holder.instructionText;

                try {
                    JSONObject step = this.steps.getJSONObject(position);

                    String instruction = "";
                    if (!step.isNull("text")) {
                        instruction = step.getString("text");
                    }

                    instructionText.setText(instruction);

                    // Step rows come first, so the position is the step index and adding 1 gives a
                    // number that starts at 1.
                    holder.stepNumberText.setText("" + (position + 1));
                } catch (JSONException e) {
                    e.printStackTrace();

                    instructionText.setText("");
                }

                break;
            }
            case 2: {
                SectionHolder holder = (SectionHolder) viewHolder;

                holder.titleText.setText(this.description);
                break;
            }
            case 3: {
                NoteEditHolder holder = (NoteEditHolder) viewHolder;
                holder.noteEdit.setText(this.note);
                // A new listener is set on every bind, and it reaches the fragment through this
                // adapter's fragment field, so that field must be set.
                holder.noteEdit.setOnFocusChangeListener(new FocusChangeListener(0, this));
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup recyclerView, int typeId) {
        View view = LayoutInflater
                .from(recyclerView.getContext())
                .inflate(
                        typeId == 1 ? R.layout.layout_list_item_step :
                                typeId == 3 ? R.layout.layout_list_item_note :
                                        R.layout.layout_list_item_header,
                        recyclerView, false);
        // Type 2 and any other type share the header layout and SectionHolder.
        return typeId == 1 ? new StepHolder(view) :
                typeId == 3 ? new NoteEditHolder(view) :
                        new SectionHolder(view);
    }
}
