/*
 * Shows a shopping list flattened from grouped JSON arrays. Rows with guid 0 are headers showing a
 * name in larger text and, when category_id is set, a category icon. Other rows are items showing
 * "amount unit name", struck through when picked. The label view is shown according to showRecipes
 * and row type, and it is wired to ClickAction mode 1 for deletes. ShoppingListViewHolder handles
 * whole-row clicks and reads items and fragment from this adapter.
 */
package app.shoppinglist;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;

import nl.almelin.slimkoken.R;
import nl.almelin.slimkoken.ui.shoppinglist.ShoppingListFragment;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ShoppingListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public final Context context;
    public ShoppingListFragment fragment;
    public JSONArray items;
    public boolean showRecipes;
    public final DecimalFormatSymbols symbols;

    public ShoppingListAdapter(JSONArray jsonArray, Context context) {
        // The constructor expects an array of arrays of item objects.
        this.items = flattenArrays(jsonArray);
        this.context = context;
        this.showRecipes = false;
        DecimalFormatSymbols decimalFormatSymbols = new DecimalFormatSymbols(Locale.getDefault());
        this.symbols = decimalFormatSymbols;
        // Amounts use a comma as decimal separator whatever the locale, so 2.5 shows as "2,5".
        decimalFormatSymbols.setDecimalSeparator(',');
        decimalFormatSymbols.setGroupingSeparator('.');
    }

    /**
     * Concatenates the inner arrays, so [[a,b],"x",[c]] becomes [a,b,c], and non-array entries are
     * skipped. A non-object inside a group throws past the inner loop, dropping the rest of that
     * group: [[a,5,b]] gives [a].
     */
    public static JSONArray flattenArrays(JSONArray groups) {
        JSONArray flattened = new JSONArray();
        for (int i = 0; i < groups.length(); i++) {
            try {
                JSONArray group = groups.getJSONArray(i);
                for (int j = 0; j < group.length(); j++) {
                    flattened.put(group.getJSONObject(j));
                }
            } catch (JSONException unused) {
            }
        }
        return flattened;
    }

    @Override
    public final int getItemCount() {
        return this.items.length();
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        double amount;
        String unit;
        ShoppingListViewHolder shoppingListViewHolder = (ShoppingListViewHolder) holder;
        TextView textView = shoppingListViewHolder.nameText;
        Context context = this.context;
        try {
            JSONObject item = this.items.getJSONObject(position);
            // guid and category_id are required. If either is missing, the catch skips all later
            // steps and the recycled row keeps what it showed before.
            boolean isHeader = item.getInt("guid") == 0;
            boolean hasNoCategory = item.getInt("category_id") == 0;
            ImageView imageView = shoppingListViewHolder.iconView;
            TextView amountView = shoppingListViewHolder.amountText;
            if (isHeader) {
                // 16 is Paint.STRIKE_THRU_TEXT_FLAG; headers drop a strike-through left by a
                // recycled item row.
                if ((amountView.getPaintFlags() & 16) == 16) {
                    amountView.setPaintFlags(amountView.getPaintFlags() ^ 16);
                }
                amountView.setPadding(0, 6, 0, 6);
                amountView.setTextSize(17.0f);
                amountView.setText(item.getString("name"));
                if (!hasNoCategory) {
                    // The drawable is looked up by name, so category_id 3 asks for
                    // ic_shop_category_3.
                    imageView.setImageResource(context.getResources().getIdentifier("ic_shop_category_" + item.getInt("category_id"), "drawable", context.getPackageName()));
                }
            } else {
                ArrayList parts = new ArrayList();
                // A null or non-numeric amount counts as 0, and amounts of 0 or below are left
                // out. Amount 2.0, unit "kg" and name "Meel" give "2 kg Meel".
                if (item.isNull("amount")) {
                    amount = 0.0d;
                } else {
                    try {
                        amount = item.getDouble("amount");
                    } catch (JSONException unused) {
                        amount = 0.0d;
                    }
                }
                if (amount > 0.0d) {
                    parts.add(new DecimalFormat("0.#", this.symbols).format(amount));
                }
                if (item.isNull("unit")) {
                    unit = "";
                } else {
                    unit = item.getString("unit");
                }
                if (!unit.equals("")) {
                    parts.add(unit);
                }
                parts.add(item.getString("name"));
                amountView.setPadding(0, 0, 0, 0);
                amountView.setTextSize(15.0f);
                amountView.setText(TextUtils.join(" ", parts));
                // The XOR flips the flag only when the view disagrees with picked, and a missing
                // picked counts as not picked.
                boolean struckThrough = (amountView.getPaintFlags() & 16) == 16;
                boolean picked = !item.isNull("picked") && item.getBoolean("picked");
                if ((struckThrough && !picked) || (!struckThrough && picked)) {
                    amountView.setPaintFlags(amountView.getPaintFlags() ^ 16);
                }
            }
            // 0 is VISIBLE and 8 is GONE. With showRecipes on, item rows always show the label,
            // headers with a category never do, and headers without one show it only when
            // recipe_id is nonzero.
            textView.setVisibility(this.showRecipes && (!isHeader || hasNoCategory)
                    && (!isHeader || !hasNoCategory || item.getInt("recipe_id") != 0) ? 0 : 8);
            // Only headers with a category show the icon.
            imageView.setVisibility(isHeader && !hasNoCategory ? 0 : 8);
            textView.setOnClickListener(new ClickAction(this, item, 1));
        } catch (JSONException unused2) {
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup recyclerView, int viewType) {
        // The holder gets this adapter so its row clicks can reach items and fragment.
        return new ShoppingListViewHolder(this, LayoutInflater.from(recyclerView.getContext()).inflate(R.layout.fragment_shoppinglist_line, recyclerView, false));
    }
}
