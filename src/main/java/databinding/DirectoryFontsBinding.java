/*
 * Gives typed access to the font file browser layout. inflate builds the view tree without a
 * parent, and the constructor looks up the app bar, toolbar and list once. getRoot then returns
 * the CoordinatorLayout that the activity sets as its content.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.appbar.AppBarLayout;
import com.privevel.postermaker.R;

/** View binding of directory_fonts.xml: the file browser screen of DirectoryFontsActivity. */
public final class DirectoryFontsBinding implements ViewBinding {
    private final CoordinatorLayout rootView;
    public final AppBarLayout appBar;
    public final Toolbar toolbar;
    public final RecyclerView recyclerView;

    /**
     * Each lookup returns null if the layout has no view with that id. The fields are final, so
     * the binding always refers to the views found at inflation.
     */
    private DirectoryFontsBinding(CoordinatorLayout rootView) {
        this.rootView = rootView;
        appBar = rootView.findViewById(R.id.app_bar);
        toolbar = rootView.findViewById(R.id.toolbar);
        recyclerView = rootView.findViewById(R.id.recycler_view);
    }

    @Override
    public CoordinatorLayout getRoot() {
        return rootView;
    }

    public static DirectoryFontsBinding inflate(LayoutInflater inflater) {
        // With a null parent and attachToRoot false, the root's layout params are not resolved
        // against a parent, and the caller attaches the root itself. The cast throws
        // ClassCastException if the layout root is not a CoordinatorLayout.
        View root = inflater.inflate(R.layout.directory_fonts, null, false);
        return new DirectoryFontsBinding((CoordinatorLayout) root);
    }
}
