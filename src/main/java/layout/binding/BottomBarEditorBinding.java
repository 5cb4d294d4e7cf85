/*
 * Holds typed references to twenty-three child views of the bottom_bar_editor layout plus its
 * CoordinatorLayout root. With them a screen can drive the app bars, the loading and download
 * overlays, the list and the source buttons without id lookups. Both inflate overloads funnel into
 * bind, which checks each id in a fixed order and constructs the instance only when every lookup
 * succeeds. The first id that cannot be found ends binding with an exception naming it. Several
 * field names differ from the ids they come from, so bind alone fixes which view lands in which
 * field.
 */
package layout.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.bottomappbar.BottomAppBar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textview.MaterialTextView;
import com.privevel.postermaker.R;

import androidx.viewbinding.ViewBindings;

public final class BottomBarEditorBinding {
    @NonNull
    private final CoordinatorLayout rootView;

    @NonNull
    public final AppBarLayout appBar;

    @NonNull
    public final BottomAppBar bottomBar;

    /**
     * Bound from id btn_empty_action in bind.
     */
    @NonNull
    public final MaterialButton primaryButton;

    /**
     * Bound from id btn_cancel_download in bind.
     */
    @NonNull
    public final MaterialButton secondaryButton;

    /**
     * Bound from id item_card; secondCard below comes from loading_card.
     */
    @NonNull
    public final MaterialCardView firstCard;

    @NonNull
    public final MaterialCardView secondCard;

    /**
     * Not looked up by id: bind casts the root itself, so this field and rootView are the same
     * CoordinatorLayout.
     */
    @NonNull
    public final CoordinatorLayout coordinator;

    /**
     * Bound from download_progress, and distinct from loadingProgress, which comes from
     * list_loading_progress.
     */
    @NonNull
    public final ProgressBar progressBar;

    /**
     * Bound from id empty_scroll.
     */
    @NonNull
    public final NestedScrollView scrollView;

    @NonNull
    public final Guideline guideline;

    @NonNull
    public final FloatingActionButton fab;

    /**
     * topImage comes from top_image, but bottomImage comes from upgrade_banner.
     */
    @NonNull
    public final AppCompatImageView topImage;

    @NonNull
    public final AppCompatImageView bottomImage;

    /**
     * Bound from id editor_layout.
     */
    @NonNull
    public final ConstraintLayout contentLayout;

    /**
     * Bound from download_overlay, while resultsLayout comes from list_loading.
     */
    @NonNull
    public final LinearLayout loadingLayout;

    @NonNull
    public final ProgressBar loadingProgress;

    @NonNull
    public final LinearLayout resultsLayout;

    @NonNull
    public final RecyclerView recycler;

    /**
     * titleText, subtitleText and bodyText come from download_title, empty_message and
     * list_loading_message, in that order; the first two are AppCompatTextView and the third a
     * MaterialTextView.
     */
    @NonNull
    public final AppCompatTextView titleText;

    @NonNull
    public final AppCompatTextView subtitleText;

    @NonNull
    public final MaterialTextView bodyText;

    /**
     * myDesignsSourceButton and serverSourceButton come from btn_source_my_designs and
     * btn_source_server.
     */
    @NonNull
    public final MaterialButton myDesignsSourceButton;

    @NonNull
    public final MaterialButton serverSourceButton;

    @NonNull
    public final MaterialToolbar toolbar;

    /**
     * Private, so instances come only from bind after all twenty-three lookups have passed; each
     * argument is stored as given.
     */
    private BottomBarEditorBinding(@NonNull CoordinatorLayout rootView,
                                   @NonNull AppBarLayout appBar, @NonNull BottomAppBar bottomBar,
                                   @NonNull MaterialButton primaryButton,
                                   @NonNull MaterialButton secondaryButton,
                                   @NonNull MaterialCardView firstCard,
                                   @NonNull MaterialCardView secondCard,
                                   @NonNull CoordinatorLayout coordinator,
                                   @NonNull ProgressBar progressBar,
                                   @NonNull NestedScrollView scrollView, @NonNull Guideline guideline,
                                   @NonNull FloatingActionButton fab,
                                   @NonNull AppCompatImageView topImage,
                                   @NonNull AppCompatImageView bottomImage,
                                   @NonNull ConstraintLayout contentLayout,
                                   @NonNull LinearLayout loadingLayout,
                                   @NonNull ProgressBar loadingProgress,
                                   @NonNull LinearLayout resultsLayout,
                                   @NonNull RecyclerView recycler,
                                   @NonNull AppCompatTextView titleText,
                                   @NonNull AppCompatTextView subtitleText,
                                   @NonNull MaterialTextView bodyText,
                                   @NonNull MaterialButton myDesignsSourceButton,
                                   @NonNull MaterialButton serverSourceButton,
                                   @NonNull MaterialToolbar toolbar) {
        this.rootView = rootView;
        this.appBar = appBar;
        this.bottomBar = bottomBar;
        this.primaryButton = primaryButton;
        this.secondaryButton = secondaryButton;
        this.firstCard = firstCard;
        this.secondCard = secondCard;
        this.coordinator = coordinator;
        this.progressBar = progressBar;
        this.scrollView = scrollView;
        this.guideline = guideline;
        this.fab = fab;
        this.topImage = topImage;
        this.bottomImage = bottomImage;
        this.contentLayout = contentLayout;
        this.loadingLayout = loadingLayout;
        this.loadingProgress = loadingProgress;
        this.resultsLayout = resultsLayout;
        this.recycler = recycler;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
        this.bodyText = bodyText;
        this.myDesignsSourceButton = myDesignsSourceButton;
        this.serverSourceButton = serverSourceButton;
        this.toolbar = toolbar;
    }

    /**
     * The root that a caller attaches or returns; every child field sits inside this tree.
     */
    @NonNull
    public CoordinatorLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static BottomBarEditorBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent, so the root gets no layout params from a container and is not
        // attached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static BottomBarEditorBinding inflate(@NonNull LayoutInflater inflater,
                                                 @Nullable ViewGroup parent, boolean attachToParent) {
        // The inflater never attaches; a non-null parent only supplies layout params, and addView
        // below runs only when asked. attachToParent true with a null parent is not allowed.
        View root = inflater.inflate(R.layout.bottom_bar_editor, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static BottomBarEditorBinding bind(@NonNull View rootView) {
        // Looks up each required child in turn; the first missing id is reported.
        int id;
        // Each failed check breaks out of this block with id still set to the id just tried, so
        // the code after the block knows which one failed; falling through to the return means
        // every lookup succeeded.
        missingId: {
            id = R.id.appBar;
            AppBarLayout appBar = (AppBarLayout) ViewBindings.findChildViewById(rootView, id);
            if (appBar == null) {
                break missingId;
            }

            id = R.id.bottom_app_bar;
            BottomAppBar bottomBar = (BottomAppBar) ViewBindings.findChildViewById(rootView, id);
            if (bottomBar == null) {
                break missingId;
            }

            // From here the order of checks decides which id is reported when several are missing:
            // the earliest in this sequence wins.
            id = R.id.btn_empty_action;
            MaterialButton primaryButton = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
            if (primaryButton == null) {
                break missingId;
            }

            id = R.id.btn_cancel_download;
            MaterialButton secondaryButton = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
            if (secondaryButton == null) {
                break missingId;
            }

            id = R.id.item_card;
            MaterialCardView firstCard = (MaterialCardView) ViewBindings.findChildViewById(rootView, id);
            if (firstCard == null) {
                break missingId;
            }

            id = R.id.loading_card;
            MaterialCardView secondCard = (MaterialCardView) ViewBindings.findChildViewById(rootView, id);
            if (secondCard == null) {
                break missingId;
            }

            // The root is cast between lookups, so a root that is not a CoordinatorLayout throws
            // ClassCastException only if appBar through loading_card were all found first.
            CoordinatorLayout coordinator = (CoordinatorLayout) rootView;

            id = R.id.download_progress;
            ProgressBar progressBar = (ProgressBar) ViewBindings.findChildViewById(rootView, id);
            if (progressBar == null) {
                break missingId;
            }

            id = R.id.empty_scroll;
            NestedScrollView scrollView = (NestedScrollView) ViewBindings.findChildViewById(rootView, id);
            if (scrollView == null) {
                break missingId;
            }

            id = R.id.guideline;
            Guideline guideline = (Guideline) ViewBindings.findChildViewById(rootView, id);
            if (guideline == null) {
                break missingId;
            }

            id = R.id.fab_add;
            FloatingActionButton fab = (FloatingActionButton) ViewBindings.findChildViewById(rootView, id);
            if (fab == null) {
                break missingId;
            }

            id = R.id.top_image;
            AppCompatImageView topImage = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
            if (topImage == null) {
                break missingId;
            }

            // The lookup id and the field name differ here and in several later steps; keep both
            // in step when renaming.
            id = R.id.upgrade_banner;
            AppCompatImageView bottomImage = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
            if (bottomImage == null) {
                break missingId;
            }

            id = R.id.editor_layout;
            ConstraintLayout contentLayout = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
            if (contentLayout == null) {
                break missingId;
            }

            id = R.id.download_overlay;
            LinearLayout loadingLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
            if (loadingLayout == null) {
                break missingId;
            }

            id = R.id.list_loading_progress;
            ProgressBar loadingProgress = (ProgressBar) ViewBindings.findChildViewById(rootView, id);
            if (loadingProgress == null) {
                break missingId;
            }

            id = R.id.list_loading;
            LinearLayout resultsLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
            if (resultsLayout == null) {
                break missingId;
            }

            id = R.id.recycler_view;
            RecyclerView recycler = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
            if (recycler == null) {
                break missingId;
            }

            id = R.id.download_title;
            AppCompatTextView titleText = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
            if (titleText == null) {
                break missingId;
            }

            id = R.id.empty_message;
            AppCompatTextView subtitleText = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
            if (subtitleText == null) {
                break missingId;
            }

            id = R.id.list_loading_message;
            MaterialTextView bodyText = (MaterialTextView) ViewBindings.findChildViewById(rootView, id);
            if (bodyText == null) {
                break missingId;
            }

            id = R.id.btn_source_my_designs;
            MaterialButton myDesignsSourceButton = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
            if (myDesignsSourceButton == null) {
                break missingId;
            }

            id = R.id.btn_source_server;
            MaterialButton serverSourceButton = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
            if (serverSourceButton == null) {
                break missingId;
            }

            // The toolbar is checked last, so a missing toolbar is reported only when all other
            // twenty-two views exist.
            id = R.id.toolbar;
            MaterialToolbar toolbar = (MaterialToolbar) ViewBindings.findChildViewById(rootView, id);
            if (toolbar == null) {
                break missingId;
            }

            // The root is cast again for the rootView argument, making rootView and coordinator
            // one object.
            return new BottomBarEditorBinding((CoordinatorLayout) rootView, appBar, bottomBar,
                    primaryButton, secondaryButton, firstCard, secondCard, coordinator,
                    progressBar, scrollView, guideline, fab, topImage, bottomImage, contentLayout,
                    loadingLayout, loadingProgress, resultsLayout, recycler, titleText, subtitleText,
                    bodyText, myDesignsSourceButton, serverSourceButton, toolbar);
        }
        // Example: if list_loading is absent, id still equals R.id.list_loading, and
        // getResourceName gives its full name in package:id/list_loading form, which is appended
        // to the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
