/*
 * Builds a non-cancelable Material alert dialog that asks for a star rating, shows it only on
 * eligible calls, and routes the rating to an app store or a feedback form. RatingDialogBuilder
 * gathers options, and build() runs the private constructor, which inflates the layout, wires the
 * views and creates the single AlertDialog that later show and dismiss calls reuse. A rating at or
 * above the threshold opens a store link, either directly or through a bottom-sheet chooser; a
 * lower one swaps in the feedback form. Rating changes and non-empty feedback write a never-show
 * flag that the session check in shared preferences reads.
 */
package app.rating;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RatingBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import attrs.ColorAttrs;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.color.MaterialColors;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.privevel.postermaker.style.Strings;
import com.privevel.postermaker.style.extensions.KeyboardUtils;
import databinding.RatingDialogBinding;
import databinding.StoreChooserBinding;

public class RatingDialog extends MaterialAlertDialogBuilder implements RatingBar.OnRatingBarChangeListener, View.OnClickListener {
    private final AppCompatActivity activity;
    private final RatingDialogBuilder builder;
    /**
     * The AlertDialog made once by create() at the end of the constructor; every show and dismiss
     * reuses it, each guarded by a null check and by the activity not finishing.
     */
    private final androidx.appcompat.app.AlertDialog dialog;
    /**
     * Copied from the builder at construction, like sessionCount and useStoreChooser, so builder
     * setters called after build() don't reach these fields; the store URL and the listeners are
     * instead read from the builder each time they are used.
     */
    private final float ratingThreshold;
    private final int sessionCount;
    private final boolean useStoreChooser;
    private final String appPackage;
    private final RatingDialogBinding binding;
    private final String prefsName;
    private SharedPreferences prefs;

    /**
     * Returns the named package's info with its meta-data, or null when the package isn't
     * installed; API 33 and later take the ApplicationInfoFlags overload, older levels the
     * int-flag one.
     */
    private ApplicationInfo getApplicationInfoOrNull(Context context, String packageName) {
        try {
            if (Build.VERSION.SDK_INT >= 33) {
                return context.getPackageManager().getApplicationInfo(packageName, PackageManager.ApplicationInfoFlags.of(PackageManager.GET_META_DATA));
            }
            return context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The sheet is dismissed before the store is launched. The Play button opens the builder's
     * store URL.
     */
    private void openPlayStore(BottomSheetDialog sheet, Context ctx, View view) {
        // Dismissing first closes the chooser whether the launch succeeds or only a toast is
        // shown.
        sheet.dismiss();

        try {
            ctx.startActivity(
                    new Intent(Intent.ACTION_VIEW)
                            .setData(Uri.parse(RatingDialogBuilder.getStoreUrl(this.builder)))
            );
        } catch (ActivityNotFoundException e) {
            Toast.makeText(ctx, "Couldn't find PlayStore on this device", Toast.LENGTH_SHORT).show();
        }
    }

    private void openSamsungStore(BottomSheetDialog sheet, Context ctx, View view) {
        sheet.dismiss();

        Intent intent = new Intent();
        // Targets the Galaxy Store rating page for this app's own package, not the builder's store
        // URL.
        intent.setData(Uri.parse("samsungapps://AppRating/" + appPackage));
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_INCLUDE_STOPPED_PACKAGES);

        try {
            ctx.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(ctx, "Couldn't find Galaxy Store on this device", Toast.LENGTH_SHORT).show();
        }
    }

    private void onHighRatingSelected(RatingDialog ratingDialog, float rating, boolean isFromUser) {
        // The store is launched before the rating dialog is dismissed; with the chooser on, the
        // bottom sheet is a separate dialog and stays up after this one closes.
        openStore(activity);
        if (this.dialog != null && !activity.isFinishing()) {
            this.dialog.dismiss();
        }
    }

    private void onLowRatingSelected(RatingDialog ratingDialog, float rating, boolean isFromUser) {
        // The default low-rating action keeps the dialog open and swaps the rating view for the
        // feedback form.
        showFeedbackForm();
    }

    /**
     * Either store may be absent. Its button then gets a null icon and text but keeps its click
     * listener; a link that nothing on the device opens shows a toast.
     */
    private void showStoreChooser(Context ctx) {
        ApplicationInfo googlePlay = getApplicationInfoOrNull(ctx, "com.android.vending");
        ApplicationInfo samsungGalaxy = getApplicationInfoOrNull(ctx, "com.sec.android.app.samsungapps");

        StoreChooserBinding chooserBinding = StoreChooserBinding.inflate(LayoutInflater.from(ctx));

        BottomSheetDialog sheet = new BottomSheetDialog(ctx);
        sheet.setContentView(chooserBinding.getRoot());

        chooserBinding.playStoreButton.setIcon(googlePlay != null ? googlePlay.loadIcon(ctx.getPackageManager()) : null);
        chooserBinding.playStoreButton.setText(googlePlay != null ? googlePlay.loadLabel(ctx.getPackageManager()) : null);

        chooserBinding.galaxyStoreButton.setIcon(samsungGalaxy != null ? samsungGalaxy.loadIcon(ctx.getPackageManager()) : null);
        chooserBinding.galaxyStoreButton.setText(samsungGalaxy != null ? samsungGalaxy.loadLabel(ctx.getPackageManager()) : null);

        chooserBinding.playStoreButton.setOnClickListener(v -> openPlayStore(sheet, ctx, v));
        chooserBinding.galaxyStoreButton.setOnClickListener(v -> openSamsungStore(sheet, ctx, v));

        sheet.show();
    }

    private void showFeedbackForm() {
        // INVISIBLE keeps the rating view taking up layout space while the form is shown in its
        // place.
        binding.ratingLayout.setVisibility(View.INVISIBLE);
        binding.feedbackLayout.setVisibility(View.VISIBLE);
        binding.feedbackInput.requestFocus();
        KeyboardUtils.showKeyboard(binding.feedbackInput);
    }

    private void openStore(Context context) {
        if (this.useStoreChooser) {
            showStoreChooser(context);
        } else {
            Uri uri = Uri.parse(RatingDialogBuilder.getStoreUrl(this.builder));
            try {
                context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
            } catch (ActivityNotFoundException e) {
                Toast.makeText(context, "Couldn't find PlayStore on this device", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void setUpHighRatingListener() {
        RatingDialogBuilder.setHighRatingListener(
                this.builder,
                (dialog, rating, isFromUser) -> onHighRatingSelected(dialog, rating, isFromUser)
        );
    }

    private void setUpLowRatingListener() {
        RatingDialogBuilder.setLowRatingListener(
                this.builder,
                (dialog, rating, isFromUser) -> onLowRatingSelected(dialog, rating, isFromUser)
        );
    }

    private void saveNeverShowAgain() {
        // Writes show_never=true with apply(), which is asynchronous; shouldShowRatingDialog
        // returns false once it sees the flag, unless the interval is 1.
        this.prefs = this.activity.getSharedPreferences("RatingDialog", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = this.prefs.edit();
        edit.putBoolean("show_never", true);
        edit.apply();
    }


    @Override
    public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
        // Reads the bar's current rating rather than the rating argument; with the default
        // threshold of 1.0, a one-star rating goes the high way and only a rating below 1 goes
        // low.
        if (ratingBar.getRating() >= this.ratingThreshold) {
            if (RatingDialogBuilder.getHighRatingListener(this.builder) == null) {
                // Installs the default action on the builder only when none is set yet; it stays
                // there, so later rating changes reuse it.
                setUpHighRatingListener();
            }
            // The third argument is true on this path and false on the low path, whatever the bar
            // reported as fromUser.
            RatingDialogBuilder.getHighRatingListener(this.builder).onRatingHigh(this, ratingBar.getRating(), true);
        } else {
            if (RatingDialogBuilder.getLowRatingListener(this.builder) == null) {
                setUpLowRatingListener();
            }
            RatingDialogBuilder.getLowRatingListener(this.builder).onRatingLow(this, ratingBar.getRating(), false);
        }
        // Runs after either listener, so any rating change stops later automatic showing unless
        // the interval is 1, including a low rating whose feedback form is then canceled.
        saveNeverShowAgain();
    }

    // Shows on every launch when the interval is 1; otherwise counts sessions and shows once the interval is reached.
    private boolean shouldShowRatingDialog(int interval) {
        // Interval 1 returns before show_never is read, so the dialog shows on every eligible call
        // even after the user has rated.
        if (interval == 1) {
            return true;
        }
        SharedPreferences sharedPreferences = this.activity.getSharedPreferences("RatingDialog", Context.MODE_PRIVATE);
        this.prefs = sharedPreferences;
        if (sharedPreferences.getBoolean("show_never", false)) {
            return false;
        }
        // The counter defaults to 1. With interval 3 and nothing stored, the first call finds 1<3
        // and stores 2, the second stores 3, and the third finds 3==3, resets to 1 and shows, so
        // the dialog appears on every third call.
        int currentCount = this.prefs.getInt("session_count", 1);
        if (interval == currentCount) {
            SharedPreferences.Editor editor = this.prefs.edit();
            editor.putInt("session_count", 1);
            editor.apply();
            return true;
        } else if (interval > currentCount) {
            SharedPreferences.Editor editor = this.prefs.edit();
            editor.putInt("session_count", currentCount + 1);
            editor.apply();
            return false;
        } else {
            // A stored count above the interval, as after the interval is lowered, restarts at 2:
            // with stored 5 and interval 3, this call stores 2, the next stores 3, and the one
            // after that shows.
            SharedPreferences.Editor editor = this.prefs.edit();
            editor.putInt("session_count", 2);
            editor.apply();
            return false;
        }
    }

    void setupViews() {
        this.binding.feedbackInput.setHint(StringRes.hintTextId);
        this.binding.ratingLayout.setVisibility(View.VISIBLE);
        this.binding.feedbackLayout.setVisibility(View.INVISIBLE);
        // Star colors come from theme attributes, falling back to black for filled stars and white
        // for empty ones when the theme doesn't define them.
        int filledColor = MaterialColors.getColor(this.binding.ratingBar, ColorAttrs.filledStarColor, Color.BLACK);
        int emptyColor = MaterialColors.getColor(this.binding.ratingBar, ColorAttrs.emptyStarColor, Color.WHITE);
        // The cast requires the bar's progress drawable to be a LayerDrawable with at least three
        // layers; layer 0 is tinted with the empty color, layers 1 and 2 with the filled color.
        LayerDrawable layerDrawable = (LayerDrawable) this.binding.ratingBar.getProgressDrawable();
        layerDrawable.getDrawable(2).setColorFilter(filledColor, PorterDuff.Mode.SRC_ATOP);
        layerDrawable.getDrawable(1).setColorFilter(filledColor, PorterDuff.Mode.SRC_ATOP);
        layerDrawable.getDrawable(0).setColorFilter(emptyColor, PorterDuff.Mode.SRC_ATOP);
        this.binding.ratingBar.setOnRatingBarChangeListener(this);
        this.binding.closeButton.setOnClickListener(this);
        this.binding.submitFeedbackButton.setOnClickListener(this);
        this.binding.cancelFeedbackButton.setOnClickListener(this);
    }

    public void showIfEligible() {
        // The finishing check comes before shouldShowRatingDialog, which also updates the session
        // counter, so a finishing activity neither shows the dialog nor advances the count.
        if (this.dialog != null && !this.activity.isFinishing() && shouldShowRatingDialog(this.sessionCount)) {
            this.dialog.show();
        }
    }

    @Override
    public void onClick(View view) {
        // Buttons are told apart by view id; a view matching none of the three ids does nothing.
        if (view.getId() == this.binding.closeButton.getId()) {
            // Closing skips saveNeverShowAgain, so dismissing without rating leaves the dialog
            // eligible in later sessions.
            if (this.dialog != null && !this.activity.isFinishing()) {
                this.dialog.dismiss();
            }
        } else if (view.getId() == this.binding.submitFeedbackButton.getId()) {
            String trim = this.binding.feedbackInput.getText().toString().trim();
            // Blank or whitespace-only feedback is ignored, and the dialog stays open with the
            // form showing.
            if (!TextUtils.isEmpty(trim)) {
                if (RatingDialogBuilder.getFeedbackListener(this.builder) != null) {
                    RatingDialogBuilder.getFeedbackListener(this.builder).onFeedbackSubmitted(trim);
                }
                saveNeverShowAgain();
                KeyboardUtils.hideKeyboard(this.binding.feedbackInput);
                if (this.dialog != null && !this.activity.isFinishing()) {
                    this.dialog.dismiss();
                }
            }
        } else if (view.getId() == this.binding.cancelFeedbackButton.getId()) {
            // Cancel doesn't write show_never itself, but the low rating that opened the form
            // already did in onRatingChanged.
            KeyboardUtils.hideKeyboard(this.binding.feedbackInput);
            if (this.dialog != null && !this.activity.isFinishing()) {
                this.dialog.dismiss();
            }
        }
    }

    /**
     * Collects the dialog's options through chained setters; package-level static accessors let
     * RatingDialog read and replace fields, including the rating listeners, which have no public
     * setter.
     */
    public static class RatingDialogBuilder {
        private final AppCompatActivity activity;
        private FeedbackListener feedbackListener;
        private Boolean useStoreChooser = false;
        private float ratingThreshold = 1.0F;
        /**
         * Show interval in calls to showIfEligible; the default of 1 shows on every call.
         */
        private int sessionCount = 1;
        private String storeUrl;
        private String title = "";
        private OnHighRatingListener highRatingListener;
        private OnLowRatingListener lowRatingListener;

        public RatingDialogBuilder(AppCompatActivity activity) {
            this.activity = activity;
            this.storeUrl = "market://details?id=" + activity.getPackageName();
        }

        static String getTitle(RatingDialogBuilder builder) {
            return builder.title;
        }

        static Boolean getUseStoreChooser(RatingDialogBuilder ratingDialogBuilder) {
            return ratingDialogBuilder.useStoreChooser;
        }

        static String getStoreUrl(RatingDialogBuilder ratingDialogBuilder) {
            return ratingDialogBuilder.storeUrl;
        }

        static FeedbackListener getFeedbackListener(RatingDialogBuilder ratingDialogBuilder) {
            return ratingDialogBuilder.feedbackListener;
        }

        static int getSessionCount(RatingDialogBuilder ratingDialogBuilder) {
            return ratingDialogBuilder.sessionCount;
        }

        static float getRatingThreshold(RatingDialogBuilder ratingDialogBuilder) {
            return ratingDialogBuilder.ratingThreshold;
        }

        static OnHighRatingListener getHighRatingListener(RatingDialogBuilder ratingDialogBuilder) {
            return ratingDialogBuilder.highRatingListener;
        }

        static void setHighRatingListener(RatingDialogBuilder ratingDialogBuilder, OnHighRatingListener onHighRatingListener) {
            ratingDialogBuilder.highRatingListener = onHighRatingListener;
        }

        static OnLowRatingListener getLowRatingListener(RatingDialogBuilder ratingDialogBuilder) {
            return ratingDialogBuilder.lowRatingListener;
        }

        static void setLowRatingListener(RatingDialogBuilder ratingDialogBuilder, OnLowRatingListener onLowRatingListener) {
            ratingDialogBuilder.lowRatingListener = onLowRatingListener;
        }

        public RatingDialogBuilder setUseStoreChooser(boolean useStoreChooser) {
            this.useStoreChooser = useStoreChooser;
            return this;
        }

        public RatingDialogBuilder setFeedbackListener(FeedbackListener feedbackListener) {
            this.feedbackListener = feedbackListener;
            return this;
        }

        public RatingDialogBuilder setRatingThreshold(float ratingThreshold) {
            this.ratingThreshold = ratingThreshold;
            return this;
        }

        public RatingDialogBuilder setSessionCount(int sessionCount) {
            this.sessionCount = sessionCount;
            return this;
        }

        public RatingDialogBuilder setStoreUrl(String storeUrl) {
            this.storeUrl = storeUrl;
            return this;
        }

        public RatingDialogBuilder setTitle(String title) {
            this.title = title;
            return this;
        }

        public RatingDialog build() {
            // The dialog takes its copied fields from this builder's state at this moment; later
            // setter calls can still change only the store URL, the feedback listener and the
            // rating listeners, which the dialog reads when used.
            return new RatingDialog(this.activity, this);
        }

        public interface FeedbackListener {
            void onFeedbackSubmitted(String str);
        }

        public interface OnHighRatingListener {
            void onRatingHigh(RatingDialog ratingDialog, float rating, boolean fromUser);
        }

        public interface OnLowRatingListener {
            void onRatingLow(RatingDialog ratingDialog, float rating, boolean fromUser);
        }
    }

    private RatingDialog(AppCompatActivity activity, RatingDialogBuilder builder) {
        super(activity);
        this.prefsName = "RatingDialog";


        this.activity = activity;
        this.builder = builder;
        this.sessionCount = RatingDialogBuilder.getSessionCount(this.builder);
        this.ratingThreshold = RatingDialogBuilder.getRatingThreshold(this.builder);
        this.useStoreChooser = RatingDialogBuilder.getUseStoreChooser(this.builder);
        this.appPackage = activity.getPackageName();
        setTitle(Strings.ratingTitle);
        this.binding = RatingDialogBinding.inflate(LayoutInflater.from(activity));
        setView(binding.getRoot());
        // setupViews must run after inflation and setView, and all of it must precede create(),
        // which builds the single AlertDialog from the builder's current state.
        setupViews();
        // Not cancelable, so back presses and outside touches don't close it; only the close,
        // cancel, submit and high-rating paths dismiss it.
        setCancelable(false);
        this.dialog = create();
    }
}
