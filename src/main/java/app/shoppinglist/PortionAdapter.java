/*
 * Formats each ingredient in a JSON array as one line of amount, unit and name in a
 * SimpleTextViewHolder row. The amount is scaled by the ratio of the stored household_size
 * preference to householdSize, then rounded to a readable step and formatted with formatSymbols.
 * The plural forms of the unit and name are used when the amount is above 1.
 */
package app.shoppinglist;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.widget.TextView;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;

import nl.almelin.slimkoken.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import storage.UserStorage;

public final class PortionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public JSONArray items;
    /**
     * This is the divisor of the scaling; at 0 or below, amounts are shown unscaled.
     */
    public int householdSize;

    /**
     * Passed to DecimalFormat, so it decides the decimal separator in the amount text.
     */
    public DecimalFormatSymbols formatSymbols;

    @Override
    public int getItemCount() {
        return this.items.length();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        TextView nameText = ((SimpleTextViewHolder) viewHolder).nameText;

        try {
            JSONObject item = this.items.getJSONObject(position);
            ArrayList<String> itemTexts = new ArrayList<>();

            // A missing or non-numeric amount throws and goes to the catch, which blanks the line.
            double amount = item.getDouble("amount");
            // An amount of 0 or less adds no number text, and the singular unit and name are then
            // used.
            if (amount > 0) {
                if (UserStorage.preferences.getFloat("household_size", 0f) > 0) {
                    if (this.householdSize > 0) {
                        // Example: a preference of 4 and a householdSize of 2 double an amount of
                        // 150 to 300.
                        amount *= (UserStorage.preferences.getFloat("household_size", 0f) / this.householdSize);
                    }
                }

                // Round to a step that grows with the amount; exactly 0.25 is kept as is
                float rounded = (float) amount;
                // Example: 1.3 takes step 0.25 and factor 4, round(5.2) = 5, and 5 / 4 gives 1.25;
                // 37 takes step 5 and factor 0.2, round(7.4) = 7, and 7 / 0.2 gives 35.
                if (rounded != 0.25f) {
                    float step;
                    if (rounded < 0.25f) {
                        step = 0.05f;
                    } else if (rounded < 0.75f) {
                        step = 0.1f;
                    } else if (rounded <= 3f) {
                        step = 0.25f;
                    } else if (rounded < 10f) {
                        step = 0.5f;
                    } else if (rounded < 100f) {
                        step = 5f;
                    } else {
                        step = 25f;
                    }
                    float factor = 1f / step;
                    rounded = Math.round(rounded * factor) / factor;
                }

                amount = rounded;
                // The pattern 0.## drops trailing zeros, so 2.0 shows as 2 and 1.25 stays 1.25.
                itemTexts.add(new DecimalFormat("0.##", this.formatSymbols).format(amount));
            }

            String singularUnit = "";
            if (!item.isNull("unit_name_singular")) {
                singularUnit = item.getString("unit_name_singular");
            }

            String pluralUnit = "";
            if (!item.isNull("unit_name_plural")) {
                pluralUnit = item.getString("unit_name_plural");
            }

            String unit = singularUnit;

            // The plural unit needs a singular unit to exist, so an item with only a plural unit
            // shows no unit at all; 1 keeps the singular form and 1.5 takes the plural.
            if (!unit.equals("")) {
                if (amount > 1 && !pluralUnit.equals("")) {
                    unit = pluralUnit;
                }
            }

            if (!unit.equals("")) {
                itemTexts.add(unit);
            }

            String singularName = "";
            if (!item.isNull("name_singular")) {
                singularName = item.getString("name_singular");
            }

            String pluralName = "";
            if (!item.isNull("name_plural")) {
                pluralName = item.getString("name_plural");
            }

            String name = singularName;

            // Unlike the unit, the plural name is chosen even when the singular name is empty.
            if (amount > 1 && !pluralName.equals("")) {
                name = pluralName;
            }

            if (!name.equals("")) {
                itemTexts.add(name);
            }

            // Empty parts were never added, so no double spaces appear; for example, 2, cups and
            // apples join as "2 cups apples".
            nameText.setText(TextUtils.join(" ", itemTexts));
        } catch (JSONException e) {
            e.printStackTrace();

            nameText.setText("");
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup recyclerView, int typeId) {
        return new SimpleTextViewHolder(
                LayoutInflater
                        .from(recyclerView.getContext())
                        .inflate(R.layout.layout_list_item, recyclerView, false));
    }
}
