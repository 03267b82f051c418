package recycler;

import android.view.View;

import v0.Y_2;

public class ItemHolder extends Y_2 {
    public ItemHolder(View view) {
        super(view);
    }

    public final int adapterPosition() {
        return c();
    }
}
