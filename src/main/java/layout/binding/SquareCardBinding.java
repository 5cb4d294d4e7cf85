/*
 * Binds the square_card layout, whose root is a SquareCardViewW holding a SquareImageViewW and a
 * small AppCompatImageView. inflate builds the tree and passes it to bind. bind needs both
 * children present before it constructs the instance and otherwise throws naming the missing id.
 */
package layout.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.privevel.postermaker.R;
import com.privevel.postermaker.style.views.SquareCardViewW;
import com.privevel.postermaker.style.views.SquareImageViewW;

import androidx.viewbinding.ViewBindings;

public final class SquareCardBinding {
    @NonNull
    private final SquareCardViewW rootCard;

    @NonNull
    public final SquareImageViewW image;

    /**
     * Bound from id item_badge.
     */
    @NonNull
    public final AppCompatImageView icon;

    /**
     * The root, same object as rootCard.
     */
    @NonNull
    public final SquareCardViewW card;

    private SquareCardBinding(@NonNull SquareCardViewW rootCard, @NonNull SquareImageViewW image,
                              @NonNull AppCompatImageView icon, @NonNull SquareCardViewW card) {
        this.rootCard = rootCard;
        this.image = image;
        this.icon = icon;
        this.card = card;
    }

    @NonNull
    public SquareCardViewW getRoot() {
        return rootCard;
    }

    @NonNull
    public static SquareCardBinding inflate(@NonNull LayoutInflater inflater,
                                            @Nullable ViewGroup parent, boolean attachToParent) {
        // The inflater never attaches; parent only shapes layout params, and addView runs only
        // when attachToParent is true, which needs a non-null parent.
        View root = inflater.inflate(R.layout.square_card, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static SquareCardBinding bind(@NonNull View rootView) {
        // Looks up each required child in turn; the first missing id is reported.
        int id;
        // A failed check breaks out with id naming the view just tried.
        missingId: {
            id = R.id.item_image;
            SquareImageViewW image = (SquareImageViewW) ViewBindings.findChildViewById(rootView, id);
            if (image == null) {
                break missingId;
            }

            id = R.id.item_badge;
            AppCompatImageView icon = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
            if (icon == null) {
                break missingId;
            }

            // Cast only after both children are found; a root of another class fails here with
            // ClassCastException.
            SquareCardViewW card = (SquareCardViewW) rootView;

            return new SquareCardBinding((SquareCardViewW) rootView, image, icon, card);
        }
        // Example: if item_badge is absent, id holds R.id.item_badge and the message ends with its
        // package:id/item_badge name.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
