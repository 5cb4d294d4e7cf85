/*
 * Binds the card_image layout: a MaterialCardView root holding a LinearLayout, a square image and
 * a text label. Only the three-argument inflate exists, so callers pass a parent, possibly null,
 * and an attach flag. inflate then defers to bind, which resolves the children in order and throws
 * naming the first absent id.
 */
package layout.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import com.google.android.material.card.MaterialCardView;
import com.privevel.postermaker.R;
import com.privevel.postermaker.style.views.SquareImageViewW;

import androidx.viewbinding.ViewBindings;

public final class CardImageBinding {
    @NonNull
    private final MaterialCardView rootCard;

    /**
     * Bound from id item_card and looked up as a LinearLayout inside the card root.
     */
    @NonNull
    public final LinearLayout contentLayout;

    @NonNull
    public final SquareImageViewW image;

    /**
     * The root card, same object as rootCard.
     */
    @NonNull
    public final MaterialCardView card;

    @NonNull
    public final AppCompatTextView label;

    private CardImageBinding(@NonNull MaterialCardView rootCard,
                             @NonNull LinearLayout contentLayout, @NonNull SquareImageViewW image,
                             @NonNull MaterialCardView card, @NonNull AppCompatTextView label) {
        this.rootCard = rootCard;
        this.contentLayout = contentLayout;
        this.image = image;
        this.card = card;
        this.label = label;
    }

    @NonNull
    public MaterialCardView getRoot() {
        return rootCard;
    }

    @NonNull
    public static CardImageBinding inflate(@NonNull LayoutInflater inflater,
                                           @Nullable ViewGroup parent, boolean attachToParent) {
        // The inflater never attaches; parent only shapes layout params, and addView runs only
        // when attachToParent is true, which needs a non-null parent.
        View root = inflater.inflate(R.layout.card_image, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static CardImageBinding bind(@NonNull View rootView) {
        // Looks up each required child in turn; the first missing id is reported.
        int id;
        // A failed check breaks out with id still holding the id just tried; the return is reached
        // only when all three children exist.
        missingId: {
            id = R.id.item_card;
            LinearLayout contentLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
            if (contentLayout == null) {
                break missingId;
            }

            id = R.id.item_image;
            SquareImageViewW image = (SquareImageViewW) ViewBindings.findChildViewById(rootView, id);
            if (image == null) {
                break missingId;
            }

            // Cast only after item_card and item_image are found, so a missing child is reported
            // before a wrong root class raises ClassCastException.
            MaterialCardView card = (MaterialCardView) rootView;

            id = R.id.item_label;
            AppCompatTextView label = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
            if (label == null) {
                break missingId;
            }

            return new CardImageBinding((MaterialCardView) rootView, contentLayout, image, card,
                    label);
        }
        // Example: if item_label is absent, id still equals R.id.item_label and the message ends
        // with its package:id/item_label name.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
