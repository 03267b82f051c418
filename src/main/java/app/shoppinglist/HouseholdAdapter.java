/*
 * Shows the household as one row per JSON object in members. Each row holds a Dutch phrase built
 * from gender and age, and a remove button wired to ClickAction mode 0, which posts the delete for
 * that member. members must be set before the list asks for its count, since getItemCount reads
 * its length.
 */
package app.shoppinglist;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import nl.almelin.slimkoken.R;
import nl.almelin.slimkoken.ui.household.HouseholdFragment;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class HouseholdAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public HouseholdFragment fragment;
    public JSONArray members;

    @Override
    public final int getItemCount() {
        return this.members.length();
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        HouseholdViewHolder householdViewHolder = (HouseholdViewHolder) holder;
        try {
            JSONObject member = this.members.getJSONObject(position);
            // A missing gender counts as male; a present value is male only when it is exactly
            // "M".
            boolean isMale = member.isNull("gender") ? true : member.getString("gender").equals("M");
            // A missing age counts as 18, so such a member is described as an adult. For example,
            // gender "V" and age 12 give "Een meisje van 12".
            int age = 18;
            if (!member.isNull("age")) {
                age = member.getInt("age");
            }
            StringBuilder sb = new StringBuilder("Een ");
            if (isMale) {
                if (age < 18) {
                    sb.append("jongen");
                } else {
                    sb.append("man");
                }
            } else if (age < 18) {
                sb.append("meisje");
            } else {
                sb.append("vrouw");
            }
            sb.append(" van ");
            sb.append(age);
            householdViewHolder.nameText.setText(sb.toString());
            // Binding installs a fresh listener, replacing the one from the holder's previous row.
            householdViewHolder.removeButton.setOnClickListener(new ClickAction(this, householdViewHolder, 0));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup recyclerView, int viewType) {
        return new HouseholdViewHolder(LayoutInflater.from(recyclerView.getContext()).inflate(R.layout.fragment_household_line, recyclerView, false));
    }
}
