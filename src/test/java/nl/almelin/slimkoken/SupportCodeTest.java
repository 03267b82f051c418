/*
 * Tests support code under Robolectric in four areas: screen-view logging on navigation, and
 * SpanDeleter deleting around the cursor in text that carries an AtomicSpan. It also checks the
 * values SpanDeleter gives per mode, and how LayoutChangeListener moves a badge when an icon's
 * layout changes. The text and delete helpers build each deletion case, and both the result and
 * the remaining text are checked.
 */
package nl.almelin.slimkoken;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.util.Pair;
import android.view.View;
import android.view.inputmethod.BaseInputConnection;

import app.input.SpanDeleter;
import app.layout.LayoutChangeListener;

import badge.AnchoredBadge;

import java.util.ArrayList;

import navigation.BadgedItemView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import spans.AtomicSpan;

public class SupportCodeTest extends AppTest {

    @Test
    public void everyDestinationChangeLogsAScreenView() {
        launch();
        selectTab(R.id.navigation_search);
        selectTab(R.id.navigation_more);
        ArrayList<String> screens = new ArrayList<>();
        // Every recorded event must be a screen_view whose name equals its class. One event is
        // expected per destination, in order: the launch screen, then the two selected tabs.
        for (Pair<String, Bundle> event : activity.firebaseAnalytics.events) {
            assertEquals("screen_view", event.first);
            assertEquals(event.second.getString("screen_name"), event.second.getString("screen_class"));
            screens.add(event.second.getString("screen_name"));
        }
        assertEquals("[Home, Zoeken, Meer]", screens.toString());
    }

    /**
     * The exclusive-exclusive flag keeps the span from growing when text is typed at its edges.
     * Giving setSelection one index makes a collapsed cursor there.
     */
    private static Editable text(String content, int spanStart, int spanEnd, int cursor) {
        Editable text = new SpannableStringBuilder(content);
        text.setSpan(new AtomicSpan(), spanStart, spanEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        Selection.setSelection(text, cursor);
        return text;
    }

    /**
     * Deletes through a BaseInputConnection on a new view in the Robolectric application. The
     * tests expect true together with changed text, and false together with untouched text.
     */
    private static boolean delete(Editable text, int before, int after, boolean codePoints) {
        BaseInputConnection connection = new BaseInputConnection(new View(RuntimeEnvironment.getApplication()), true);
        return SpanDeleter.deleteSurroundingSpans(connection, text, before, after, codePoints);
    }

    @Test
    public void deletesAroundTheCursorWidenedOverTouchedSpans() {
        // Deleting one character before cursor 3 would take only c at index 2. That range touches
        // the span over c and d (2 to 4), so both characters go and abef is left.
        Editable chars = text("abcdef", 2, 4, 3);
        assertTrue(delete(chars, 1, 0, false));
        assertEquals("abef", chars.toString());

        // One code point back from after the pair reaches the span that starts at "x".
        Editable codePoints = text("ax\uD83D\uDE00b", 1, 2, 4);
        assertTrue(delete(codePoints, 2, 0, true));
        assertEquals("ab", codePoints.toString());
    }

    /**
     * A refusal needs both a false result and the text exactly as it was.
     */
    private static void assertRefused(Editable text, int before, int after, boolean codePoints) {
        String original = text.toString();
        assertFalse(delete(text, before, after, codePoints));
        assertEquals(original, text.toString());
    }

    @Test
    public void refusesWhatItsChecksRefuse() {
        // Each case must be refused: a selection from 1 to 3 instead of a cursor, no cursor at
        // all, a lone low surrogate before the cursor in code-point mode, and a range of 0 to 2
        // around cursor 1 that touches no span.
        Editable selection = text("abcdef", 2, 4, 3);
        Selection.setSelection(selection, 1, 3);
        assertRefused(selection, 1, 0, false);
        Editable noCursor = text("abcdef", 2, 4, 3);
        Selection.removeSelection(noCursor);
        assertRefused(noCursor, 1, 0, false);
        assertRefused(text("a\uDE00bc", 2, 3, 2), 1, 0, true);
        assertRefused(text("abcdef", 4, 6, 1), 1, 1, false);
    }

    @Test
    public void readGivesEachModesFlagValue() {
        // Values pair with modes by index. 0L must come back as a Long and 0 as an Integer,
        // because assertEquals compares the boxed values with equals.
        Object[] expected = {false, "", 0L, "", 0, "", 0, "", false, false};
        int[] modes = {5, 6, 7, 8, 9, 10, 11, 12, 13, 4};
        for (int i = 0; i < modes.length; i++) {
            assertEquals(expected[i], new SpanDeleter(modes[i]).read());
        }
        assertEquals(Boolean.TRUE, new SpanDeleter(0).get());
        assertFalse(new SpanDeleter(0).isSpanRemovable(new SpannableStringBuilder("a")));
    }

    @Test
    public void reanchorsTheBadgeOfAVisibleIcon() {
        BadgedItemView item = new BadgedItemView(RuntimeEnvironment.getApplication());
        item.iconView.layout(0, 0, 40, 30);
        item.badge = new AnchoredBadge(8, Color.RED);
        LayoutChangeListener listener = new LayoutChangeListener(1, item);

        // The icon is 40 wide and the badge has size 8, so the badge takes the top-right 8 by 8
        // square: left 40 - 8 = 32, top 0, right 40, bottom 8.
        listener.onLayoutChange(item.iconView, 0, 0, 40, 30, 0, 0, 0, 0);
        assertEquals(new Rect(32, 0, 40, 8), item.badge.getBounds());

        item.iconView.setVisibility(View.INVISIBLE);
        item.iconView.layout(0, 0, 60, 30);
        // The icon is now invisible, so its widened 60-pixel layout must leave the badge at 32 to
        // 40 instead of moving it to 52 to 60.
        listener.onLayoutChange(item.iconView, 0, 0, 60, 30, 0, 0, 40, 30);
        assertEquals(new Rect(32, 0, 40, 8), item.badge.getBounds());
    }
}
