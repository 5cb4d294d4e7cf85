/*
 * Gives typed access to the four action buttons and the title text of the button_row layout, whose
 * root is a ConstraintLayout. The inflate overloads create the tree and pass its root to bind.
 * bind looks up the buttons in order, then the title, and builds the instance only if all five are
 * present. A missing view stops binding with an exception that names its id.
 */
package layout.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textview.MaterialTextView;
import com.privevel.postermaker.R;

import androidx.viewbinding.ViewBindings;

public final class ButtonRowBinding {
    @NonNull
    private final ConstraintLayout rootLayout;

    /**
     * buttonOne to buttonFour are bound from btn_add_camera, btn_add_gallery, btn_add_layout and
     * btn_add_unsplash respectively.
     */
    @NonNull
    public final MaterialButton buttonOne;

    @NonNull
    public final MaterialButton buttonTwo;

    @NonNull
    public final MaterialButton buttonThree;

    @NonNull
    public final MaterialButton buttonFour;

    /**
     * The root itself, identical to rootLayout; bind fills both from one cast.
     */
    @NonNull
    public final ConstraintLayout contentLayout;

    /**
     * Bound from add_menu_title.
     */
    @NonNull
    public final MaterialTextView messageText;

    private ButtonRowBinding(@NonNull ConstraintLayout rootLayout,
                             @NonNull MaterialButton buttonOne, @NonNull MaterialButton buttonTwo,
                             @NonNull MaterialButton buttonThree, @NonNull MaterialButton buttonFour,
                             @NonNull ConstraintLayout contentLayout,
                             @NonNull MaterialTextView messageText) {
        this.rootLayout = rootLayout;
        this.buttonOne = buttonOne;
        this.buttonTwo = buttonTwo;
        this.buttonThree = buttonThree;
        this.buttonFour = buttonFour;
        this.contentLayout = contentLayout;
        this.messageText = messageText;
    }

    @NonNull
    public ConstraintLayout getRoot() {
        return rootLayout;
    }

    @NonNull
    public static ButtonRowBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent, so the root gets no container layout params and stays detached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ButtonRowBinding inflate(@NonNull LayoutInflater inflater,
                                           @Nullable ViewGroup parent, boolean attachToParent) {
        // The inflater never attaches; parent only shapes layout params, and the explicit addView
        // runs only when asked. A null parent with attachToParent true is not allowed.
        View root = inflater.inflate(R.layout.button_row, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ButtonRowBinding bind(@NonNull View rootView) {
        // Looks up each required child in turn; the first missing id is reported.
        int id;
        // A failed check breaks out with id still naming the view just tried; reaching the return
        // means all five were found.
        missingId: {
            id = R.id.btn_add_camera;
            MaterialButton buttonOne = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
            if (buttonOne == null) {
                break missingId;
            }

            id = R.id.btn_add_gallery;
            MaterialButton buttonTwo = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
            if (buttonTwo == null) {
                break missingId;
            }

            id = R.id.btn_add_layout;
            MaterialButton buttonThree = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
            if (buttonThree == null) {
                break missingId;
            }

            id = R.id.btn_add_unsplash;
            MaterialButton buttonFour = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
            if (buttonFour == null) {
                break missingId;
            }

            // A root that is not a ConstraintLayout fails here with ClassCastException, but only
            // after the four buttons were found.
            ConstraintLayout contentLayout = (ConstraintLayout) rootView;

            id = R.id.add_menu_title;
            MaterialTextView messageText = (MaterialTextView) ViewBindings.findChildViewById(rootView, id);
            if (messageText == null) {
                break missingId;
            }

            return new ButtonRowBinding((ConstraintLayout) rootView, buttonOne, buttonTwo, buttonThree,
                    buttonFour, contentLayout, messageText);
        }
        // Example: if btn_add_layout is absent, the first two buttons pass, id holds
        // R.id.btn_add_layout, and the message ends with its package:id/btn_add_layout name.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
