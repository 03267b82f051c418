package v0;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * RecyclerView adapter whose subclasses implement a() as the item count, c() as the view type,
 * f() to bind and g() to create a holder. d() redraws every row and e() one row.
 */
public abstract class A_2 extends RecyclerView.Adapter<Y_2> {

    public abstract int a();

    public int c(int position) {
        return 0;
    }

    public abstract void f(Y_2 holder, int position);

    public abstract Y_2 g(RecyclerView recyclerView, int viewType);

    public final void d() {
        notifyDataSetChanged();
    }

    public final void e(int position) {
        notifyItemChanged(position);
    }

    @Override
    public final int getItemCount() {
        return a();
    }

    @Override
    public final int getItemViewType(int position) {
        return c(position);
    }

    @Override
    public final void onBindViewHolder(Y_2 holder, int position) {
        holder.s = holder.getItemViewType();
        f(holder, position);
    }

    @Override
    public final Y_2 onCreateViewHolder(ViewGroup parent, int viewType) {
        return g((RecyclerView) parent, viewType);
    }
}
