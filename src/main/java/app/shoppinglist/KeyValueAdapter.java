/*
 * Shows a JSON array of objects as rows of key and value text, one row per element, in the
 * key_value_list_item layout. A key or value that is null or missing shows as empty text. An
 * element that is not an object blanks both fields.
 */
package app.shoppinglist;

import android.view.LayoutInflater;
import android.widget.TextView;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import nl.almelin.slimkoken.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class KeyValueAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Must be set before the list asks for its size, because getItemCount reads its length with no
     * null check.
     */
    public JSONArray items;

    @Override
    public int getItemCount() {
        return this.items.length();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        KeyValueHolder holder = (KeyValueHolder) viewHolder;

        TextView valueText = holder.valueText;
        TextView keyText = holder.keyText;

        try {
            JSONObject item = this.items.getJSONObject(position);

            // isNull is also true for an absent key, so both cases fall back to the empty string.
            String key = "";
            if (!item.isNull("key")) {
                key = item.getString("key");
            }

            String value = "";
            if (!item.isNull("value")) {
                value = item.getString("value");
            }

            keyText.setText(key);
            valueText.setText(value);
        } catch (JSONException e) {
            e.printStackTrace();

            keyText.setText("");
            valueText.setText("");
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup recyclerView, int typeId) {
        return new KeyValueHolder(
                LayoutInflater
                        .from(recyclerView.getContext())
                        .inflate(R.layout.key_value_list_item, recyclerView, false));
    }
}
