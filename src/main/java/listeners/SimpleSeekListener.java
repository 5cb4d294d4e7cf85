/*
 * In onProgressChanged, fromUser separates a user's drag from a setProgress call made in code, and
 * an override usually checks it before acting.
 */
package listeners;

import android.widget.SeekBar;

/**
 * A SeekBar listener whose three callbacks do nothing, so a panel overrides only the ones it needs.
 */
public class SimpleSeekListener implements SeekBar.OnSeekBarChangeListener {

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
