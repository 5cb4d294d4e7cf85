/*
 * Binds the two_text layout, a LinearLayout root with a title and a subtitle text view. inflate
 * builds the tree and hands it to bind, which returns an instance only when both texts are found
 * and otherwise throws naming the missing id.
 */
package layout.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.textview.MaterialTextView;
import com.privevel.postermaker.R;

import androidx.viewbinding.ViewBindings;

public final class TwoTextBinding {
    @NonNull
    private final LinearLayout rootLayout;

    /**
     * The root itself, identical to rootLayout.
     */
    @NonNull
    public final LinearLayout container;

    @NonNull
    public final MaterialTextView titleText;

    @NonNull
    public final MaterialTextView subtitleText;

    private TwoTextBinding(@NonNull LinearLayout rootLayout, @NonNull LinearLayout container,
                           @NonNull MaterialTextView titleText, @NonNull MaterialTextView subtitleText) {
        this.rootLayout = rootLayout;
        this.container = container;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
    }

    @NonNull
    public LinearLayout getRoot() {
        return rootLayout;
    }

    @NonNull
    public static TwoTextBinding inflate(@NonNull LayoutInflater inflater,
                                         @Nullable ViewGroup parent, boolean attachToParent) {
        // The inflater never attaches; parent only shapes layout params, and addView runs only
        // when attachToParent is true, which needs a non-null parent.
        View root = inflater.inflate(R.layout.two_text, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static TwoTextBinding bind(@NonNull View rootView) {
        // Looks up each required child in turn; the first missing id is reported.
        int id;
        missingId: {
            // This cast runs before any lookup, so a root that is not a LinearLayout fails with
            // ClassCastException before any id is checked.
            LinearLayout container = (LinearLayout) rootView;

            id = R.id.text_title;
            MaterialTextView titleText = (MaterialTextView) ViewBindings.findChildViewById(rootView, id);
            if (titleText == null) {
                break missingId;
            }

            id = R.id.text_subtitle;
            MaterialTextView subtitleText = (MaterialTextView) ViewBindings.findChildViewById(rootView, id);
            if (subtitleText == null) {
                break missingId;
            }

            return new TwoTextBinding((LinearLayout) rootView, container, titleText, subtitleText);
        }
        // Example: if text_title and text_subtitle are both absent, only text_title is named,
        // because its check runs first and breaks out.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
