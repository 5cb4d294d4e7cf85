/*
 * Wraps the views of the app_bar_recycler layout in typed final fields, so callers reach the app
 * bar, toolbar and list without their own id lookups. Either inflate overload builds the view tree
 * and hands its root to bind. bind resolves each child by id and calls the private constructor
 * only once every lookup has succeeded. A missing child stops binding with an exception that names
 * its resource id. The instance holds nothing but view references.
 */
package layout.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;
import com.privevel.postermaker.R;

import androidx.viewbinding.ViewBindings;

public final class AppBarRecyclerBinding {
    @NonNull
    private final CoordinatorLayout rootView;

    @NonNull
    public final AppBarLayout appBar;

    /**
     * Not looked up by id: bind casts the root itself, so this field and rootView are the same
     * CoordinatorLayout.
     */
    @NonNull
    public final CoordinatorLayout coordinator;

    @NonNull
    public final RecyclerView recycler;

    @NonNull
    public final MaterialToolbar toolbar;

    private AppBarRecyclerBinding(@NonNull CoordinatorLayout rootView,
                                  @NonNull AppBarLayout appBar, @NonNull CoordinatorLayout coordinator,
                                  @NonNull RecyclerView recycler, @NonNull MaterialToolbar toolbar) {
        this.rootView = rootView;
        this.appBar = appBar;
        this.coordinator = coordinator;
        this.recycler = recycler;
        this.toolbar = toolbar;
    }

    @NonNull
    public CoordinatorLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static AppBarRecyclerBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent, so the root gets no layout params from a container and is not
        // attached anywhere.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static AppBarRecyclerBinding inflate(@NonNull LayoutInflater inflater,
                                                @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing false keeps the inflater from attaching, while a non-null parent still supplies
        // layout params; the attach happens below only when asked. When attachToParent is true,
        // parent must be non-null.
        View root = inflater.inflate(R.layout.app_bar_recycler, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static AppBarRecyclerBinding bind(@NonNull View rootView) {
        // Looks up each required child in turn; the first missing id is reported.
        int id;
        // Each failed check breaks out of this block with id still holding the id just tried,
        // which the code after the block turns into a name; reaching the return means all three
        // lookups passed.
        missingId: {
            id = R.id.appBar;
            AppBarLayout appBar = (AppBarLayout) ViewBindings.findChildViewById(rootView, id);
            if (appBar == null) {
                break missingId;
            }

            // The root is cast only after appBar is found, so a missing appBar is reported before
            // a root of the wrong class raises ClassCastException.
            CoordinatorLayout coordinator = (CoordinatorLayout) rootView;

            id = R.id.recycler;
            RecyclerView recycler = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
            if (recycler == null) {
                break missingId;
            }

            id = R.id.toolbar;
            MaterialToolbar toolbar = (MaterialToolbar) ViewBindings.findChildViewById(rootView, id);
            if (toolbar == null) {
                break missingId;
            }

            return new AppBarRecyclerBinding((CoordinatorLayout) rootView, appBar, coordinator,
                    recycler, toolbar);
        }
        // Example: if the recycler is absent, id still equals R.id.recycler, and getResourceName
        // yields its full name in package:id/recycler form, which ends the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
