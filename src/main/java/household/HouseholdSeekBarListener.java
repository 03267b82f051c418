/*
 * Keeps the age label in step with the seek bar; only progress changes matter, and the start and
 * end of a touch do nothing.
 */
package household;

import android.widget.SeekBar;
import android.widget.TextView;

import nl.almelin.slimkoken.ui.household.HouseholdFragment;

/**
 * Shows the age chosen on the seek bar in its label.
 */
public final class HouseholdSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    public final HouseholdFragment fragment;

    public HouseholdSeekBarListener(HouseholdFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Runs for user drags and for progress set in code alike; progress 34 shows as "34 jaar".
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        ((TextView) this.fragment.binding.sizeLabel).setText(progress + " jaar");
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
