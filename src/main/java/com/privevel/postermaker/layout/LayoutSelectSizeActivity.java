/*
 * Screen where the user enters a width and height and returns them to the caller. It starts from
 * the "width" and "height" intent extras, defaulting to "1000", and caps each field at 8000 while
 * the user types. It can mirror one field into the other while the lock switch is on, and enables
 * the confirm button only when both values pass isValidDimension. Confirming returns both strings
 * as RESULT_OK extras under the same keys. Unless PurchaseStore reports the user as ad-free, it
 * also shows a banner ad whose container is padded above the bottom system bar.
 */
package com.privevel.postermaker.layout;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import app.common.BaseActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textview.MaterialTextView;
import com.privevel.postermaker.R;
import com.privevel.postermaker.style.extensions.ViewUtils;
import com.privevel.postermaker.style.extensions.PurchaseStore;

import java.util.Locale;

public class LayoutSelectSizeActivity extends BaseActivity {

    /**
     * Starts INVISIBLE in onCreate, is made visible by setupAdView, and is hidden again if the ad
     * fails to load.
     */
    FrameLayout adContainer;
    MaterialTextView adLabel;
    String width;
    String height;

    /**
     * Divisor used to mirror one field into the other. In the shown code it is only ever 1, so
     * with the lock on a width of 500 sets the height to (int)(500 / 1) = 500.
     */
    float scaleRatio = 1;
    Toolbar toolbar;

    SwitchCompat lockRatioSwitch;
    TextInputEditText widthInput, heightInput;
    AppCompatButton confirmButton;
    /**
     * Stays null for ad-free users, which is why every lifecycle method checks it before use.
     */
    private AdView adView = null;

    private ConstraintLayout rootLayout;
    private AppBarLayout appBarLayout;

    private void setupWindowInsets() {
        ViewCompat.setOnApplyWindowInsetsListener(rootLayout, this::onApplyInsets);
    }

    /**
     * Runs before setupListeners in onCreate, so these setText calls do not fire the watchers and
     * do not change the confirm button's state.
     */
    private void loadSizeExtras() {
        if (getIntent().hasExtra("width")) width = getIntent().getStringExtra("width");
        else width = "1000";
        if (getIntent().hasExtra("height")) height = getIntent().getStringExtra("height");
        else height = "1000";

        widthInput.setText(this.width);
        heightInput.setText(this.height);
    }

    private void setupListeners() {
        confirmButton.setOnClickListener(this::onConfirmClicked);
        lockRatioSwitch.setOnCheckedChangeListener(this::onLockRatioChanged);
        widthInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int st, int c, int af) {
            }

            @Override
            public void onTextChanged(CharSequence s, int st, int bf, int c) {
            }

            // Integer.parseInt needs digit-only text within int range. A value over 8000 is
            // replaced with "8000", which calls this watcher again; that second pass is at most
            // 8000, so it stops. For example, typing "10009" becomes "8000" with the cursor moved
            // to the end.
            @Override
            public void afterTextChanged(Editable s) {
                if (s != null && s.length() > 0) {
                    int width = Integer.parseInt(s.toString());
                    if (width > 8000) {
                        widthInput.setText(String.format(Locale.ENGLISH, "%d", 8000));
                        if (widthInput.getText() != null)
                            widthInput.setSelection(widthInput.getText().length());
                        width = 8000;
                    }
                    // Mirrors only while width has focus and height does not. The height watcher's
                    // own check then fails, so the update does not bounce back.
                    if (lockRatioSwitch.isChecked() &&
                            widthInput.hasFocus() && !heightInput.hasFocus())
                        heightInput.setText(String.format(Locale.ENGLISH, "%d", (int) (width / scaleRatio)));
                    if (confirmButton.getText() != null &&
                            widthInput.getText() != null &&
                            heightInput.getText() != null)
                        confirmButton.setEnabled(
                                isValidDimension(widthInput.getText().toString()) &&
                                        isValidDimension(heightInput.getText().toString()));
                } else {
                    // When width is cleared with the lock on, height becomes "0". The height
                    // watcher then parses 0, skips mirroring because height lacks focus, and keeps
                    // confirm disabled.
                    if (lockRatioSwitch.isChecked() && widthInput.hasFocus()
                            && !heightInput.hasFocus())
                        heightInput.setText("0");
                    confirmButton.setEnabled(false);
                }
            }
        });

        heightInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int st, int c, int af) {
            }

            @Override
            public void onTextChanged(CharSequence s, int st, int bf, int c) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s != null && s.length() > 0) {
                    int height = Integer.parseInt(s.toString());
                    if (height > 8000) {
                        heightInput.setText(String.format(Locale.ENGLISH, "%d", 8000));
                        if (heightInput.getText() != null)
                            heightInput.setSelection(heightInput.getText().length());
                        height = 8000;
                    }
                    // Same mirroring rule in the other direction: only the focused field drives
                    // the other one.
                    if (lockRatioSwitch.isChecked() &&
                            heightInput.hasFocus() && !widthInput.hasFocus())
                        widthInput.setText(String.format(Locale.ENGLISH, "%d", (int) (height / scaleRatio)));
                    if (confirmButton.getText() != null &&
                            heightInput.getText() != null &&
                            widthInput.getText() != null)
                        confirmButton.setEnabled(
                                isValidDimension(widthInput.getText().toString()) &&
                                        isValidDimension(heightInput.getText().toString()));
                } else {
                    if (lockRatioSwitch.isChecked() &&
                            heightInput.hasFocus() && !widthInput.hasFocus())
                        widthInput.setText("0");
                    confirmButton.setEnabled(false);
                }
            }
        });

        // These focus listeners clear a lone "0" when a field gains focus, so the user types over
        // it instead of after it.
        widthInput.setOnFocusChangeListener(this::onWidthFocusChanged);
        heightInput.setOnFocusChangeListener(this::onHeightFocusChanged);
    }

    /**
     * Returns the insets unconsumed, so child views still receive them.
     */
    private WindowInsetsCompat onApplyInsets(View v, WindowInsetsCompat i) {
        Insets systemBars = i.getInsets(WindowInsetsCompat.Type.systemBars());
        ViewUtils.applyAppBarInsets(appBarLayout, systemBars);

        // The bottom padding keeps the banner above the navigation bar. It is applied only when
        // ads are shown.
        if (!PurchaseStore.isAdFree(getApplicationContext())) {
            adContainer.setPadding(adContainer.getPaddingLeft(),
                    adContainer.getPaddingTop(),
                    adContainer.getPaddingRight(), systemBars.bottom);
        }

        return i;
    }

    /**
     * Sends the raw text without re-checking it. Validity is enforced only by the button's enabled
     * state.
     */
    private void onConfirmClicked(View v) {
        if (widthInput.getText() == null || heightInput.getText() == null) return;
        Intent intent = new Intent();
        intent.putExtra("width", widthInput.getText().toString());
        intent.putExtra("height", heightInput.getText().toString());
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Resets the ratio to 1 and copies the focused field into the other. If neither field has
     * focus, nothing is copied. The copy fires the target's watcher, which does not mirror back
     * because the target lacks focus.
     */
    private void onLockRatioChanged(CompoundButton b, boolean isChecked) {
        this.scaleRatio = 1;
        if (isChecked) {
            if (widthInput.hasFocus())
                heightInput.setText(widthInput.getText());
            else if (heightInput.hasFocus())
                widthInput.setText(heightInput.getText());
        }
    }

    /**
     * Clearing "0" fires the width watcher's empty branch: confirm is disabled, and with the lock
     * on the height is set to "0".
     */
    private void onWidthFocusChanged(View v, boolean hasFocus) {
        if (hasFocus && widthInput.getText() != null &&
                widthInput.getText().length() > 0) {
            if (widthInput.getText().toString().equals("0")) widthInput.setText("");
        }
    }

    private void onHeightFocusChanged(View v, boolean hasFocus) {
        if (hasFocus && heightInput.getText() != null &&
                heightInput.getText().length() > 0) {
            if (heightInput.getText().toString().equals("0")) heightInput.setText("");
        }
    }

    // Banner ad begin
    private void setupAdView() {
        adContainer.setVisibility(View.VISIBLE);
        adView = new AdView(this);
        adView.setAdUnitId(getString(R.string.banner_select_size));
        // INVISIBLE on failure keeps the container's space in the layout, unlike GONE.
        adView.setAdSize(getBannerAdSize());

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER;

        adContainer.addView(adView, params);
        adView.loadAd((new com.google.android.gms.ads.AdRequest.Builder()).build());
        adView.setAdListener(new AdListener() {
            public void onAdLoaded() {
                super.onAdLoaded();
                adLabel.setVisibility(View.GONE);
            }

            public void onAdFailedToLoad(LoadAdError error) {
                super.onAdFailedToLoad(error);
                adContainer.setVisibility(View.INVISIBLE);
            }
        });
    }


    /**
     * Null or empty text is invalid; otherwise the minimum check decides.
     */
    boolean isValidDimension(String value) {
        if (value != null && value.length() > 0)
            return isMinimumDimension(value);
        return false;
    }

    boolean isMinimumDimension(String value) {
        // The length test runs first and short-circuits. "5" fails on length, "79" fails on value,
        // "80" passes, and "080" has length 3 and parses to 80, so it passes.
        return value.length() >= 2 && Integer.parseInt(value) >= 80;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_size);

        rootLayout = findViewById(R.id.rootLayout);
        appBarLayout = findViewById(R.id.appBarLayout);
        lockRatioSwitch = findViewById(R.id.lockRatioSwitch);
        widthInput = findViewById(R.id.widthInput);
        heightInput = findViewById(R.id.heightInput);
        adContainer = findViewById(R.id.adContainer);
        adLabel = findViewById(R.id.adLabel);
        adContainer.setVisibility(View.INVISIBLE);
        confirmButton = findViewById(R.id.confirmButton);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);


        // Views must be bound before this call. Loading the extras before adding the watchers
        // keeps the initial text from running their logic.
        loadSizeExtras();
        setupListeners();
        setupWindowInsets();
        if (!PurchaseStore.isAdFree(getApplicationContext()))
            setupAdView();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home finishes without setting a result, so the caller receives RESULT_CANCELED.
        // Returning true consumes every menu selection.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (adView != null)
            adView.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (adView != null)
            adView.resume();
    }

    @Override
    protected void onDestroy() {
        // Destroys the ad before the activity's own teardown. Pause and resume are forwarded in
        // the same way.
        if (adView != null)
            adView.destroy();
        super.onDestroy();
    }
}
