package badge;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for Material's badge drawable: a dot of the given size drawn at the top right corner
 * of the view it is anchored to.
 */
public final class AnchoredBadge extends Drawable {
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final int size;

    public AnchoredBadge(int size, int color) {
        this.size = size;
        this.paint.setColor(color);
    }

    /**
     * Ignores parent and pins a dot to the anchor's top right, unlike Material's badge, which
     * draws numbers and applies gravity and offsets.
     */
    public void updateAnchor(View anchor, ViewGroup parent) {
        Rect anchorRect = new Rect();
        anchor.getDrawingRect(anchorRect);
        setBounds(anchorRect.right - this.size, anchorRect.top, anchorRect.right, anchorRect.top + this.size);
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawOval(getBounds().left, getBounds().top, getBounds().right, getBounds().bottom, this.paint);
    }

    @Override
    public void setAlpha(int alpha) {
        this.paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        this.paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
