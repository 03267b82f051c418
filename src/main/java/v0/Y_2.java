package v0;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * RecyclerView holder; s is the view type of its last bind and c() its position, -1 when it has
 * none.
 */
public class Y_2 extends RecyclerView.ViewHolder {
    public int s;

    public Y_2(View view) {
        super(view);
    }

    public final int c() {
        return getBindingAdapterPosition();
    }
}
