/*
 * Binds the store chooser layout, a LinearLayout with two store buttons. inflate builds the tree
 * and the constructor resolves both buttons once. The caller sets the click listeners.
 */
package databinding;

import android.view.LayoutInflater;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.button.MaterialButton;
import com.privevel.postermaker.R;

/** View binding of layout store_chooser. */
public final class StoreChooserBinding implements ViewBinding {
    private final LinearLayout rootView;
    public final MaterialButton playStoreButton;
    public final MaterialButton galaxyStoreButton;

    /**
     * The root must be a LinearLayout or the cast in inflate fails. A button id missing from the
     * layout leaves that field null.
     */
    private StoreChooserBinding(LinearLayout rootView) {
        this.rootView = rootView;
        playStoreButton = rootView.findViewById(R.id.play_store_button);
        galaxyStoreButton = rootView.findViewById(R.id.galaxy_store_button);
    }

    @NonNull
    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static StoreChooserBinding inflate(@NonNull LayoutInflater inflater) {
        return new StoreChooserBinding((LinearLayout) inflater.inflate(R.layout.store_chooser, null, false));
    }
}
