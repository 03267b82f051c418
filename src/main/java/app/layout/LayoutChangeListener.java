/*
 * Layout listener whose mode picks the target it works on. In the default mode the target is a
 * navigation item view, and on each layout pass its badge is fitted to the icon's current drawing
 * area.
 */
package app.layout;

import android.graphics.Rect;
import android.view.View;

import badge.AnchoredBadge;

import com.google.android.material.bottomappbar.BottomAppBar;

import navigation.BadgedItemView;

public final class LayoutChangeListener implements View.OnLayoutChangeListener {
    public final int mode;
    public final Object target;

    public LayoutChangeListener(int i, Object obj) {
        this.mode = i;
        this.target = obj;
    }

    @Override
    public final void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        switch (this.mode) {
            case 0:
                ((BottomAppBar.Behavior) this.target).getClass();
                // always fails with a NullPointerException
                throw null;
            default:
                BadgedItemView itemView = (BadgedItemView) this.target;
                // 0 is View.VISIBLE; a hidden icon leaves the badge as it was.
                if (itemView.iconView.getVisibility() == 0) {
                    AnchoredBadge badge = itemView.badge;
                    if (badge != null) {
                        // The rect is refilled from the icon on every layout so the badge follows
                        // size changes before it is re-anchored.
                        Rect rect = new Rect();
                        View anchor = itemView.iconView;
                        anchor.getDrawingRect(rect);
                        badge.setBounds(rect);
                        badge.updateAnchor(anchor, null);
                    }
                }
                return;
        }
    }
}
