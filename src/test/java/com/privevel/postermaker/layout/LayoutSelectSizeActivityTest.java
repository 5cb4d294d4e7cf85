/*
 * Opens LayoutSelectSizeActivity with width 1080 and height 1920 as string extras. Each test edits
 * the size inputs and reads whether the confirm button is enabled. The text fields are fetched
 * once in start() and reused by both tests.
 */
package com.privevel.postermaker.layout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import androidx.appcompat.widget.SwitchCompat;

import com.privevel.postermaker.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LayoutSelectSizeActivityTest {
    private Activity a;
    private EditText width, height;

    @Before
    public void start() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LayoutSelectSizeActivity.class)
                .putExtra("width", "1080").putExtra("height", "1920");
        a = Robolectric.buildActivity(LayoutSelectSizeActivity.class, intent).setup().get();
        width = a.findViewById(R.id.widthInput);
        height = a.findViewById(R.id.heightInput);
    }

    private boolean canConfirm() {
        return a.findViewById(R.id.confirmButton).isEnabled();
    }

    @Test
    public void sizesOutsideTheRangeAreRefused() {
        assertEquals("1920", height.getText().toString());
        // 80 is the smallest width accepted and 79 is refused. An empty field disables confirm.
        // 9000 is clamped to 8000 and then accepted.
        width.setText("79");
        assertFalse(canConfirm());
        width.setText("80");
        assertTrue(canConfirm());
        width.setText("");
        assertFalse(canConfirm());
        width.setText("9000");
        assertEquals("8000", width.getText().toString());
        assertTrue(canConfirm());
    }

    @Test
    public void ratioLockCopiesTheTypedSide() {
        // Width has focus, so it is the typed side when the lock is turned on.
        width.requestFocus();
        ((SwitchCompat) a.findViewById(R.id.lockRatioSwitch)).setChecked(true);
        // Turning the lock on copies the width into the height, so 1080:1920 becomes 1:1. After
        // that, typed widths are copied across, and an empty width gives "0".
        assertEquals("1080", height.getText().toString());
        width.setText("500");
        assertEquals("500", height.getText().toString());
        width.setText("");
        assertEquals("0", height.getText().toString());
    }
}
