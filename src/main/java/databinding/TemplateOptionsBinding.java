/*
 * Gives typed access to the options sheet of a saved design: a title and date line, a close
 * button, and rename, duplicate, share and delete actions. inflate creates the tree without a
 * parent, and the constructor resolves each view by id once. The caller fills in the texts and
 * attaches click listeners before showing getRoot.
 */
package databinding;

import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.button.MaterialButton;
import com.privevel.postermaker.R;

/** View binding of layout template_options: the options sheet of a saved design. */
public final class TemplateOptionsBinding implements ViewBinding {
    private final LinearLayout rootView;
    public final TextView titleText;
    public final TextView dateText;
    public final MaterialButton closeButton;
    public final MaterialButton renameButton;
    public final MaterialButton duplicateButton;
    public final MaterialButton shareButton;
    public final MaterialButton deleteButton;

    /**
     * The field names differ from the ids; for example titleText reads options_title and
     * closeButton reads options_close. Keep the two in step when the layout changes.
     */
    private TemplateOptionsBinding(LinearLayout rootView) {
        this.rootView = rootView;
        titleText = rootView.findViewById(R.id.options_title);
        dateText = rootView.findViewById(R.id.options_date);
        closeButton = rootView.findViewById(R.id.options_close);
        renameButton = rootView.findViewById(R.id.options_rename);
        duplicateButton = rootView.findViewById(R.id.options_duplicate);
        shareButton = rootView.findViewById(R.id.options_share);
        deleteButton = rootView.findViewById(R.id.options_delete);
    }

    @NonNull
    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static TemplateOptionsBinding inflate(@NonNull LayoutInflater inflater) {
        // The cast requires the layout root to be a LinearLayout.
        return new TemplateOptionsBinding((LinearLayout) inflater.inflate(R.layout.template_options, null, false));
    }
}
