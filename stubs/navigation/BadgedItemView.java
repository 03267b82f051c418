package navigation;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import badge.AnchoredBadge;

/**
 * Stand-in for Material's navigation bar item: an icon that may carry a badge.
 */
public class BadgedItemView extends FrameLayout {
    public final View iconView;
    public AnchoredBadge badge;

    public BadgedItemView(Context context) {
        super(context);
        this.iconView = new ImageView(context);
        addView(this.iconView);
    }
}
