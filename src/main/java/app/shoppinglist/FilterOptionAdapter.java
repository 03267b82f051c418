/*
 * Binds the options of one search filter to checkable rows and keeps the stored selection in step
 * with taps. The caller sets options, selections, viewId and fragment before the list is shown.
 * Binding takes each row's label and checked state from indexOfSelection, and each row's click
 * goes to toggle. toggle updates selections, writes the whole selected-filters object back to
 * storage under searchfilters_selected, and rebinds every row.
 */
package app.shoppinglist;

import android.view.LayoutInflater;
import android.widget.CheckedTextView;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import nl.almelin.slimkoken.ui.search.SearchFilterFragment;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import storage.AppStorage;

/**
 * The options of one search filter, each checked when it is among the selections. Tapping an
 * option selects or deselects it in the stored selected filters. preparation_time options are
 * labels for the codes "<15", "<30" and ">30" and allow one choice; other options are {id, name}
 * objects whose ids are stored as an array.
 */
public final class FilterOptionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Indexed by position: a plain option at position 1 stands for "<30", so string options must
     * come in this order.
     */
    public static final String[] PREPARATION_TIME_CODES = {"<15", "<30", ">30"};

    public JSONArray options;
    public JSONArray selections;
    public int viewId;
    public SearchFilterFragment fragment;

    @Override
    public int getItemCount() {
        return this.options.length();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        CheckedTextView optionView = (CheckedTextView) holder.itemView;
        try {
            Object option = this.options.get(position);
            optionView.setText(option instanceof JSONObject ? ((JSONObject) option).getString("name") : option.toString());
            // A row is checked when its value occurs anywhere in selections.
            optionView.setChecked(indexOfSelection(position) > -1);
        } catch (JSONException e) {
            // A malformed option shows as an empty row instead of failing the bind.
            optionView.setText("");
        }
        // The position is read at click time rather than bind time, so a row that has moved still
        // toggles the right option; toggle rejects -1.
        optionView.setOnClickListener(v -> toggle(holder.getBindingAdapterPosition()));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup recyclerView, int typeId) {
        // The platform's multiple-choice item is a single CheckedTextView, which onBindViewHolder
        // casts to.
        return new RecyclerView.ViewHolder(LayoutInflater.from(recyclerView.getContext())
                .inflate(android.R.layout.simple_list_item_multiple_choice, recyclerView, false)) {
        };
    }

    // The stored value of the option at position: its code or its id.
    public Object valueAt(int position) throws JSONException {
        if (this.options.get(position) instanceof JSONObject) {
            // Object options are matched by their int id, e.g. {id: 7, name: ...} gives 7.
            return this.options.getJSONObject(position).getInt("id");
        }
        return PREPARATION_TIME_CODES[position];
    }

    /**
     * Returns the index in selections that holds this option's value, or -1 when it is not
     * selected.
     */
    public int indexOfSelection(int position) throws JSONException {
        Object value = valueAt(position);
        for (int i = 0; i < this.selections.length(); i++) {
            if (this.selections.get(i).equals(value)) {
                return i;
            }
        }
        return -1;
    }

    public void toggle(int position) {
        String key = this.fragment.getFilterKey(this.viewId);
        // Nothing happens for an unknown position or for a view that has no filter key.
        if (position < 0 || key.equals("")) {
            return;
        }
        try {
            Object value = valueAt(position);
            int index = indexOfSelection(position);
            // A selected option is removed, and an unselected id is appended. An unselected code
            // replaces the whole selection, so one preparation time at most is held.
            if (index > -1) {
                this.selections.remove(index);
            } else if (value instanceof String) {
                // preparation_time holds one choice
                this.selections = new JSONArray().put(value);
            } else {
                this.selections.put(value);
            }
            JSONObject selected = AppStorage.getSelectedFilters();
            if (this.selections.length() == 0) {
                selected.remove(key);
            } else {
                // A code is stored as the bare string, e.g. "<30", and ids as an array, e.g.
                // [3,7]; an empty selection removes the key altogether.
                selected.put(key, value instanceof String ? this.selections.get(0) : this.selections);
            }
            AppStorage.putString("searchfilters_selected", selected.toString());
            // Every row is rebound because choosing a new code unchecks the previous one.
            notifyDataSetChanged();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
