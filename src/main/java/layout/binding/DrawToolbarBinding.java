/*
 * Exposes the views of the draw_toolbar layout under a ConstraintLayout root. They are a drawing
 * surface, undo and redo buttons, a scrolling tool strip, a color row, nine color buttons and a
 * size slider. Both inflate overloads build the tree and pass it to bind, which checks fifteen ids
 * in a fixed order and only then calls the constructor. The first id not found aborts binding with
 * an exception naming it, so a layout that drops or renames one of these views fails when bound.
 */
package layout.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.slider.Slider;
import com.evrolix.mystickers.ADrawView;
import com.privevel.postermaker.R;

import androidx.viewbinding.ViewBindings;

public final class DrawToolbarBinding {
    @NonNull
    private final ConstraintLayout rootView;

    /**
     * Bound from id draw_view and typed as ADrawView; the cast in bind throws ClassCastException
     * if the layout holds another view class under that id.
     */
    @NonNull
    public final ADrawView drawView;

    /**
     * Bound from tools_scroll.
     */
    @NonNull
    public final HorizontalScrollView toolsScroll;

    @NonNull
    public final MaterialButton undoButton;

    @NonNull
    public final MaterialButton redoButton;

    /**
     * Bound from color_row. The nine color buttons are looked up from the root, not from this row,
     * so bind does not check that they sit inside it.
     */
    @NonNull
    public final LinearLayout colorRow;

    /**
     * The root itself, identical to rootView.
     */
    @NonNull
    public final ConstraintLayout container;

    /**
     * Bound from size_slider; bind sets no range or value on it.
     */
    @NonNull
    public final Slider sizeSlider;

    /**
     * colorButton1 to colorButton9 map to color_button_1 to color_button_9 in order. No array of
     * them is kept, so code that loops over the colors has to build its own list.
     */
    @NonNull
    public final MaterialButton colorButton1;

    @NonNull
    public final MaterialButton colorButton2;

    @NonNull
    public final MaterialButton colorButton3;

    @NonNull
    public final MaterialButton colorButton4;

    @NonNull
    public final MaterialButton colorButton5;

    @NonNull
    public final MaterialButton colorButton6;

    @NonNull
    public final MaterialButton colorButton7;

    @NonNull
    public final MaterialButton colorButton8;

    @NonNull
    public final MaterialButton colorButton9;

    /**
     * Private, so an instance exists only after bind has found all fifteen views; arguments are
     * stored as given.
     */
    private DrawToolbarBinding(@NonNull ConstraintLayout rootView,
                               @NonNull ADrawView drawView,
                               @NonNull HorizontalScrollView toolsScroll,
                               @NonNull MaterialButton undoButton,
                               @NonNull MaterialButton redoButton,
                               @NonNull LinearLayout colorRow,
                               @NonNull ConstraintLayout container,
                               @NonNull Slider sizeSlider,
                               @NonNull MaterialButton colorButton1,
                               @NonNull MaterialButton colorButton2,
                               @NonNull MaterialButton colorButton3,
                               @NonNull MaterialButton colorButton4,
                               @NonNull MaterialButton colorButton5,
                               @NonNull MaterialButton colorButton6,
                               @NonNull MaterialButton colorButton7,
                               @NonNull MaterialButton colorButton8,
                               @NonNull MaterialButton colorButton9) {
        this.rootView = rootView;
        this.drawView = drawView;
        this.toolsScroll = toolsScroll;
        this.undoButton = undoButton;
        this.redoButton = redoButton;
        this.colorRow = colorRow;
        this.container = container;
        this.sizeSlider = sizeSlider;
        this.colorButton1 = colorButton1;
        this.colorButton2 = colorButton2;
        this.colorButton3 = colorButton3;
        this.colorButton4 = colorButton4;
        this.colorButton5 = colorButton5;
        this.colorButton6 = colorButton6;
        this.colorButton7 = colorButton7;
        this.colorButton8 = colorButton8;
        this.colorButton9 = colorButton9;
    }

    /**
     * The root to attach or return; all sixteen public fields refer to views in its tree.
     */
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static DrawToolbarBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent, so the root gets no container layout params and stays detached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static DrawToolbarBinding inflate(@NonNull LayoutInflater inflater,
                                             @Nullable ViewGroup parent, boolean attachToParent) {
        // The inflater never attaches; parent only shapes layout params, and addView runs only
        // when asked. A null parent with attachToParent true is not allowed.
        View root = inflater.inflate(R.layout.draw_toolbar, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static DrawToolbarBinding bind(@NonNull View rootView) {
        // Looks up each required child in turn; the first missing id is reported.
        int id;
        // Each failed check breaks out of this block with id still set to the id just tried, which
        // the code after the block reports.
        missingId: {
            id = R.id.draw_view;
            ADrawView drawView = (ADrawView) ViewBindings.findChildViewById(rootView, id);
            if (drawView == null) {
                break missingId;
            }

            id = R.id.tools_scroll;
            HorizontalScrollView toolsScroll = (HorizontalScrollView) ViewBindings.findChildViewById(rootView, id);
            if (toolsScroll == null) {
                break missingId;
            }

            id = R.id.btn_undo;
            MaterialButton undoButton = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
            if (undoButton == null) {
                break missingId;
            }

            id = R.id.btn_redo;
            MaterialButton redoButton = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
            if (redoButton == null) {
                break missingId;
            }

            id = R.id.color_row;
            LinearLayout colorRow = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
            if (colorRow == null) {
                break missingId;
            }

            // The root is cast after the first five lookups, so a root that is not a
            // ConstraintLayout is caught only when draw_view through color_row exist.
            ConstraintLayout container = (ConstraintLayout) rootView;

            id = R.id.size_slider;
            Slider sizeSlider = (Slider) ViewBindings.findChildViewById(rootView, id);
            if (sizeSlider == null) {
                break missingId;
            }

            // The nine color lookups run in numeric order, so when several are missing the
            // lowest-numbered one is reported.
            id = R.id.color_button_1;
            MaterialButton colorButton1 = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
            if (colorButton1 == null) {
                break missingId;
            }

            id = R.id.color_button_2;
            MaterialButton colorButton2 = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
            if (colorButton2 == null) {
                break missingId;
            }

            id = R.id.color_button_3;
            MaterialButton colorButton3 = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
            if (colorButton3 == null) {
                break missingId;
            }

            id = R.id.color_button_4;
            MaterialButton colorButton4 = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
            if (colorButton4 == null) {
                break missingId;
            }

            id = R.id.color_button_5;
            MaterialButton colorButton5 = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
            if (colorButton5 == null) {
                break missingId;
            }

            id = R.id.color_button_6;
            MaterialButton colorButton6 = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
            if (colorButton6 == null) {
                break missingId;
            }

            id = R.id.color_button_7;
            MaterialButton colorButton7 = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
            if (colorButton7 == null) {
                break missingId;
            }

            id = R.id.color_button_8;
            MaterialButton colorButton8 = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
            if (colorButton8 == null) {
                break missingId;
            }

            id = R.id.color_button_9;
            MaterialButton colorButton9 = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
            if (colorButton9 == null) {
                break missingId;
            }

            // The root is cast again for rootView, making rootView and container one object.
            return new DrawToolbarBinding((ConstraintLayout) rootView, drawView, toolsScroll,
                    undoButton, redoButton, colorRow, container, sizeSlider, colorButton1,
                    colorButton2, colorButton3, colorButton4, colorButton5, colorButton6,
                    colorButton7, colorButton8, colorButton9);
        }
        // Example: if color_button_7 is absent, the first six color checks pass, id holds
        // R.id.color_button_7, and the message ends with its package:id/color_button_7 name.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
