/*
 * Static helpers for asking users to rate the app. One builds a rating dialog with a threshold of
 * 4, this package's store page and a feedback-by-email listener. The other opens the store listing
 * through the market scheme, with a web URL as fallback.
 */
package app.common;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import androidx.appcompat.app.AppCompatActivity;

import com.privevel.postermaker.style.R;
import com.privevel.postermaker.style.extensions.AppUtils;

import app.rating.RatingDialog;

/**
 * Review-prompt and Play Store navigation helpers.
 */
public abstract class AppRateUtils {

    /** Show the standard in-app rating dialog. */
    public static void showRatingDialog(AppCompatActivity activity, int sessionCount, boolean useStoreChooser, String reviewTitle) {
        try {
            // Skips the dialog while the activity is finishing, since showing a window then can
            // fail; any other exception is printed and swallowed.
            if (!activity.isFinishing()) {
                new RatingDialog.RatingDialogBuilder(activity)
                        .setSessionCount(sessionCount)
                        .setRatingThreshold(4f)
                        .setUseStoreChooser(useStoreChooser)
                        .setTitle(reviewTitle)
                        .setStoreUrl("https://play.google.com/store/apps/details?id=" + activity.getPackageName())
                        .setFeedbackListener(bodyText -> {
                            String subject = activity.getString(R.string.app_name) + " - Android: Rating Feedback";
                            AppUtils.sendFeedbackEmail(activity, subject, bodyText);
                        }).build().showIfEligible();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }



    /**
     * Open the app's listing in Google Play – tries market:// first, falls back to browser.
     */
    public static void openPlayStore(AppCompatActivity activity) {
        final String pkg = activity.getPackageName();
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkg)));
        } catch (ActivityNotFoundException anfe) {
            try {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + pkg)));
            }catch (Exception ignore){}
        }
    }
}
