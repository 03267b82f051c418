/*
 * Deletes text around a collapsed cursor so that atomic spans go as a whole, and returns
 * mode-selected flag values through read(). deleteSurroundingSpans turns the requested before and
 * after lengths into a start and end range, counted in UTF-16 units or in code points. It then
 * widens that range to cover every AtomicSpan found in it and deletes the range inside one batch
 * edit. read() switches on the mode given to the constructor, while get() and isSpanRemovable
 * return constants.
 */
package app.input;

import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.view.inputmethod.InputConnection;

import com.google.android.gms.internal.measurement.C3_2;
import com.google.android.gms.internal.measurement.E3_2;
import com.google.android.gms.internal.measurement.P3_2;
import com.google.android.gms.internal.measurement.R3_2;
import com.google.android.gms.internal.measurement.S2_2;
import com.google.android.gms.internal.measurement.U2_2;
import com.google.android.gms.internal.measurement.V3_2;
import com.google.android.gms.internal.measurement.X3_2;
import com.google.android.gms.internal.measurement.Y2_2;
import com.google.android.gms.internal.measurement.a3_2;
import com.google.android.gms.internal.measurement.h4_2;
import com.google.android.gms.internal.measurement.j4_2;

import provider.Provider;
import source.FlagReader;
import spans.AtomicSpan;

public class SpanDeleter implements Provider, FlagReader {
    public static SpanDeleter instance;
    /**
     * Chooses the branch of read(): modes 5 to 13 each have their own case, and every other value
     * takes the default.
     */
    public final int mode;

    public SpanDeleter(int i) {
        this.mode = i;
    }

    /**
     * Deletes the text around a collapsed selection, widened so that every
     * {@link AtomicSpan} it touches is removed as a whole.
     */
    public static boolean deleteSurroundingSpans(InputConnection inputConnection, Editable text, int beforeLength, int afterLength, boolean inCodePoints) {
        int start;
        int end;
        // A false result means nothing was deleted; negative lengths are rejected before the
        // selection is read.
        if (text == null || inputConnection == null || beforeLength < 0 || afterLength < 0) {
            return false;
        }
        int selectionStart = Selection.getSelectionStart(text);
        int selectionEnd = Selection.getSelectionEnd(text);
        // Only a collapsed cursor is handled; a selected range or a missing selection returns
        // false without deleting.
        if (selectionStart == -1 || selectionEnd == -1 || selectionStart != selectionEnd) {
            return false;
        }
        // In code-point mode a surrogate pair counts as one unit, so a count of 1 deletes both
        // halves of an emoji.
        if (inCodePoints) {
            // walk back by code points; a broken surrogate pair gives -1
            int remainingBefore = Math.max(beforeLength, 0);
            int textLength = text.length();
            if (selectionStart < 0 || textLength < selectionStart || remainingBefore < 0) {
                start = -1;
            } else {
                // pendingSurrogate is 1 after a low surrogate is passed, while the matching high
                // half is still needed. For "a" plus an emoji with the cursor at 3 and a count of
                // 1, index 2 (low) sets pending, index 1 (high) completes the pair, and start
                // becomes 1.
                int pendingSurrogate = 0;
                int position = selectionStart;
                while (true) {
                    if (remainingBefore == 0) {
                        start = position;
                        break;
                    }
                    int previous = position - 1;
                    // Reaching the start of the text with count left stops at 0, so fewer code
                    // points than asked are taken, unless a pair was half read.
                    if (previous < 0) {
                        if (pendingSurrogate != 0) {
                            start = -1;
                            break;
                        }
                        start = 0;
                        break;
                    }
                    char charAt = text.charAt(previous);
                    if (pendingSurrogate != 0) {
                        if (!Character.isHighSurrogate(charAt)) {
                            start = -1;
                            break;
                        }
                        remainingBefore--;
                        position = previous;
                        pendingSurrogate = 0;
                    } else if (!Character.isSurrogate(charAt)) {
                        remainingBefore--;
                        position = previous;
                    } else if (Character.isHighSurrogate(charAt)) {
                        start = -1;
                        break;
                    } else {
                        pendingSurrogate = 1;
                        position = previous;
                    }
                }
            }
            // walk forward by code points; a broken surrogate pair gives -1
            int remainingAfter = Math.max(afterLength, 0);
            textLength = text.length();
            if (selectionEnd < 0 || textLength < selectionEnd || remainingAfter < 0) {
                end = -1;
            } else {
                int pendingSurrogate = 0;
                int position = selectionEnd;
                while (true) {
                    if (remainingAfter == 0) {
                        end = position;
                        break;
                    } else if (position >= textLength) {
                        if (pendingSurrogate != 0) {
                            end = -1;
                            break;
                        }
                        end = position;
                        break;
                    } else {
                        char charAt = text.charAt(position);
                        if (pendingSurrogate != 0) {
                            if (!Character.isLowSurrogate(charAt)) {
                                end = -1;
                                break;
                            }
                            remainingAfter--;
                            position++;
                            pendingSurrogate = 0;
                        } else if (!Character.isSurrogate(charAt)) {
                            remainingAfter--;
                            position++;
                        } else if (Character.isLowSurrogate(charAt)) {
                            end = -1;
                            break;
                        } else {
                            pendingSurrogate = 1;
                            position++;
                        }
                    }
                }
            }
            // A broken pair on either side cancels the whole deletion.
            if (start == -1 || end == -1) {
                return false;
            }
        } else {
            // UTF-16 mode clamps to the text bounds: with the cursor at 5, before 3, after 10 and
            // length 8, the range is 2 to 8.
            start = Math.max(selectionStart - beforeLength, 0);
            end = Math.min(afterLength + selectionEnd, text.length());
        }
        // With no atomic span in the range, false is returned and the text is left untouched.
        AtomicSpan[] spans = text.getSpans(start, end, AtomicSpan.class);
        if (spans == null || spans.length <= 0) {
            return false;
        }
        // Each span can only grow the range. For a range of 4 to 6, a span 2..5 moves start to 2
        // and a span 5..9 moves end to 9, giving 2 to 9.
        for (AtomicSpan span : spans) {
            int spanStart = text.getSpanStart(span);
            int spanEnd = text.getSpanEnd(span);
            end = Math.max(spanEnd, end);
            start = Math.min(spanStart, start);
        }
        int deleteStart = Math.max(start, 0);
        int deleteEnd = Math.min(end, text.length());
        // The batch edit groups the deletion so the editor sees it as one change.
        inputConnection.beginBatchEdit();
        text.delete(deleteStart, deleteEnd);
        inputConnection.endBatchEdit();
        return true;
    }

    /**
     * Returns false for any input.
     */
    public boolean isSpanRemovable(Spannable spannable) {
        return false;
    }

    @Override
    public Object read() {
        // Each case calls get() on one static holder, then returns the a() value of a related
        // field, cast to Boolean, String, Long or int.
        switch (this.mode) {
            case 5:
                h4_2.o.get();
                return (Boolean) j4_2.a.a();
            case 6:
                S2_2.o.get();
                return (String) U2_2.V.a();
            case 7:
                S2_2.o.get();
                return (Long) U2_2.U.a();
            case 8:
                P3_2.o.get();
                return (String) R3_2.e.a();
            case 9:
                S2_2.o.get();
                // Narrowing the Long to int keeps only the low 32 bits: 4294967297L becomes 1.
                // Mode 11 does the same.
                return (int) ((Long) U2_2.k.a()).longValue();
            case 10:
                S2_2.o.get();
                return (String) U2_2.i.a();
            case 11:
                Y2_2.o.get();
                return (int) ((Long) a3_2.a.a()).longValue();
            case 12:
                S2_2.o.get();
                return (String) U2_2.y.a();
            case 13:
                V3_2.o.get();
                return (Boolean) X3_2.g.a();
            // Covers modes below 5, above 13 and any other value not listed.
            default:
                C3_2.o.get();
                return (Boolean) E3_2.b.a();
        }
    }

    /**
     * Always returns Boolean.TRUE, whatever the mode.
     */
    @Override
    public Object get() {
        return Boolean.TRUE;
    }
}
