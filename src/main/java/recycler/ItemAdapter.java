package recycler;

import androidx.recyclerview.widget.RecyclerView;

import v0.A_2;
import v0.Y_2;

/**
 * The same adapter with its parts named itemCount, bindHolder and createHolder.
 */
public abstract class ItemAdapter extends A_2 {

    public abstract int itemCount();

    public abstract void bindHolder(ItemHolder holder, int position);

    public abstract ItemHolder createHolder(RecyclerView recyclerView, int viewType);

    @Override
    public final int a() {
        return itemCount();
    }

    @Override
    public final void f(Y_2 holder, int position) {
        bindHolder((ItemHolder) holder, position);
    }

    @Override
    public final Y_2 g(RecyclerView recyclerView, int viewType) {
        return createHolder(recyclerView, viewType);
    }
}
