/*
 * Gives typed access to the rename dialog: a FrameLayout root holding one text field, which is
 * found once when the binding is built.
 */
package databinding;

import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.privevel.postermaker.R;

/** View binding of layout rename_dialog. */
public final class RenameDialogBinding implements ViewBinding {
    private final FrameLayout rootView;
    public final EditText nameInput;

    private RenameDialogBinding(FrameLayout rootView) {
        this.rootView = rootView;
        nameInput = rootView.findViewById(R.id.name_input);
    }

    @NonNull
    @Override
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static RenameDialogBinding inflate(@NonNull LayoutInflater inflater) {
        // No parent is given, so whatever shows getRoot attaches the view. A layout root other
        // than a FrameLayout throws ClassCastException here.
        return new RenameDialogBinding((FrameLayout) inflater.inflate(R.layout.rename_dialog, null, false));
    }
}
