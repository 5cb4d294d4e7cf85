/*
 * Inflates item_file and holds its root FrameLayout and its MaterialButton with id button, so
 * callers reach the row's views without findViewById.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.viewbinding.ViewBinding;

import com.google.android.material.button.MaterialButton;
import com.privevel.postermaker.R;

/** View binding of item_file.xml: one row of the file browser. */
public final class ItemFileBinding implements ViewBinding {
    private final FrameLayout rootView;
    public final MaterialButton button;

    private ItemFileBinding(FrameLayout rootView, MaterialButton button) {
        this.rootView = rootView;
        this.button = button;
    }

    @Override
    public FrameLayout getRoot() {
        return rootView;
    }

    public static ItemFileBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflating with the parent but not attached gives the root the parent's layout params; it
        // is added by hand only when attachToParent is true, and the root must be a FrameLayout
        // for the cast.
        View root = inflater.inflate(R.layout.item_file, parent, false);
        if (attachToParent) parent.addView(root);
        return new ItemFileBinding((FrameLayout) root, root.findViewById(R.id.button));
    }
}
