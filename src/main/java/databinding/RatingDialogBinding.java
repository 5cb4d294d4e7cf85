/*
 * Gives typed access to the rating dialog's views. These are a rating part with a bar and a close
 * button, and a feedback part with a text field and cancel and submit buttons. inflate creates the
 * tree and the constructor resolves every child once. Callers then wire listeners on the fields
 * and show getRoot in a dialog.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RatingBar;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.button.MaterialButton;
import com.privevel.postermaker.R;

/** View binding of layout rating_dialog. */
public final class RatingDialogBinding implements ViewBinding {
    private final FrameLayout rootView;
    public final LinearLayout ratingLayout;
    public final RatingBar ratingBar;
    public final MaterialButton closeButton;
    public final LinearLayout feedbackLayout;
    public final EditText feedbackInput;
    public final MaterialButton cancelFeedbackButton;
    public final MaterialButton submitFeedbackButton;

    /**
     * All children are found from the root by id. An id missing from the layout leaves its field
     * null rather than failing here.
     */
    private RatingDialogBinding(FrameLayout rootView) {
        this.rootView = rootView;
        ratingLayout = rootView.findViewById(R.id.rating_layout);
        ratingBar = rootView.findViewById(R.id.rating_bar);
        closeButton = rootView.findViewById(R.id.close_button);
        feedbackLayout = rootView.findViewById(R.id.feedback_layout);
        feedbackInput = rootView.findViewById(R.id.feedback_input);
        cancelFeedbackButton = rootView.findViewById(R.id.cancel_feedback_button);
        submitFeedbackButton = rootView.findViewById(R.id.submit_feedback_button);
    }

    @NonNull
    @Override
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static RatingDialogBinding inflate(@NonNull LayoutInflater inflater) {
        // The view is inflated with no parent and not attached, because the dialog sets it as its
        // own content. The cast fails if the layout root is not a FrameLayout.
        return new RatingDialogBinding((FrameLayout) inflater.inflate(R.layout.rating_dialog, null, false));
    }
}
