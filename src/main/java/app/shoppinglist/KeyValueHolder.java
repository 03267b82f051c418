/*
 * Holds the key and value text views of one key-value row, looked up once when the holder is
 * created.
 */
package app.shoppinglist;

import android.view.View;
import android.widget.TextView;

import nl.almelin.slimkoken.R;

import androidx.recyclerview.widget.RecyclerView;

public final class KeyValueHolder extends RecyclerView.ViewHolder {
    public final TextView keyText;
    public final TextView valueText;

    public KeyValueHolder(View view) {
        super(view);
        this.keyText = view.findViewById(R.id.keyText);
        this.valueText = view.findViewById(R.id.valueText);
    }
}
