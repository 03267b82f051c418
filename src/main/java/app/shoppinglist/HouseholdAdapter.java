package app.shoppinglist;

import android.view.LayoutInflater;

import androidx.recyclerview.widget.RecyclerView;

import nl.almelin.slimkoken.R;
import nl.almelin.slimkoken.ui.household.HouseholdFragment;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import recycler.ItemAdapter;
import recycler.ItemHolder;

public final class HouseholdAdapter extends ItemAdapter {
    public HouseholdFragment fragment;
    public JSONArray members;

    @Override
    public final int itemCount() {
        return this.members.length();
    }

    @Override
    public final void bindHolder(ItemHolder holder, int position) {
        HouseholdViewHolder householdViewHolder = (HouseholdViewHolder) holder;
        try {
            JSONObject member = this.members.getJSONObject(position);
            // A missing gender counts as male, and any value other than "M" as female.
            boolean isMale = member.isNull("gender") ? true : member.getString("gender").equals("M");
            // A missing age defaults to 18, so it counts as adult; gender "V" with age 10 gives
            // "Een meisje van 10".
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
            // The holder, not a fixed position, is passed, so the click removes the member the row
            // shows at that moment.
            householdViewHolder.removeButton.setOnClickListener(new ClickAction(this, householdViewHolder, 0));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public final ItemHolder createHolder(RecyclerView recyclerView, int viewType) {
        return new HouseholdViewHolder(LayoutInflater.from(recyclerView.getContext()).inflate(R.layout.fragment_household_line, recyclerView, false));
    }
}
