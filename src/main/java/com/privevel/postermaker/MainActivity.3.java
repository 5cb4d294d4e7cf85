package com.privevel.postermaker;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.common.BaseActivity;
import app.common.ImageFileUtils;

import editor.FontLoader;
import overlay.OverlayPicker;
import filter.AlignSelector;
import filter.FilterManager;
import filter.TextureAdapter;
import tasks.AsyncTaskBase;
import listeners.AnimationAdapter;
import listeners.SeekBarAdapter;
import touch.ItemTouchCallback;
import touch.StickerListener;
import rotation.CircleAdapter;
import stickers.ui.StickerAdapter;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.material.button.MaterialButton;
import com.privevel.postermaker.app.ApplicationClass;
import com.privevel.postermaker.artwork.ArtworkActivity;
import com.privevel.postermaker.style.extensions.AppUtils;
import com.privevel.postermaker.style.extensions.EditorTool;
import com.privevel.postermaker.style.extensions.InternetDialogKt;
import com.privevel.postermaker.style.extensions.PurchaseStore;
import com.privevel.postermaker.style.extensions.ShareUtils;
import com.privevel.postermaker.style.extensions.ViewUtils;
import com.privevel.postermaker.style.views.ImageViewContinueTouch;
import com.privevel.postermaker.style.views.WatermarkView;
import com.evrolix.mystickers.ADrawView;
import com.evrolix.mystickers.ImageSticker;
import com.evrolix.mystickers.Sticker;
import com.evrolix.mystickers.TextSticker;

import java.io.File;
import java.util.Locale;
import jp.co.cyberagent.android.gpuimage.GPUImageView;

import me.khrystal.library.widget.CircleRecyclerView2;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

public class MainActivity extends BaseActivity implements EasyPermissions.PermissionCallbacks,
        EasyPermissions.RationaleCallbacks {

    private static final int REQ_PICK_BACKGROUND = 1;
    private static final int REQ_PERMISSIONS             = 7;
    private static final int REQ_SAVE_TEMPLATE                 = 20;
    ActivityResultLauncher<Intent> cropLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> onCropResult(this, (ActivityResult) result));
    ActivityResultLauncher<Intent> galleryLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> onGalleryResult(this, (ActivityResult) result));
    InterstitialAd interstitialAd;
    int cropLeft;
    int halfPadding;
    int buttonPadding;
    int brushSize;
    int screenWidth;
    int buttonSize;
    int quarterPadding;
    int gapSize;
    int iconPadding;
    int canvasAvailableHeight;
    int baseWidth;
    FilterManager filterManager;
    TextureAdapter textureAdapter;
    AlignSelector alignSelector;
    public FontLoader editorController;
    ConstraintLayout editorLayout;
    MaterialButton firstActionButton;
    MaterialButton removeButton;
    MaterialButton doneButton;
    WatermarkView watermarkView;
    GPUImageView gpuImageView;
    LinearLayout loadingLayout;
    ADrawView drawView;
    FrameLayout.LayoutParams gpuParams;
    FrameLayout.LayoutParams drawViewParams;
    ApplicationClass application;
    HorizontalScrollView tabScroll;
    RelativeLayout overlayContainer;
    private ConstraintLayout overlayLayout;
    private FrameLayout canvasContainer;
    private LinearLayout bottomToolsLayout;
    private int selectedArtworkPosition = -1;
    int captureHeight = -1;
    double canvasWidth = 0.0;
    double canvasHeight = 0.0;

    EditorTool currentTab = EditorTool.BACKGROUND;
    EditorTool activeTool  = EditorTool.NONE;

    int selectedFilterIndex = -1;
    int filterValue = -1;
    int overlayIndex = -1;
    int intensityValue = 0;
    boolean filterChanged = false;

    /**
     * Opens the sticker list as a full-size panel over the overlay container. The panel's own
     * clicks are consumed so touches don't reach the canvas underneath.
     */
    private void showStickerList() {
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        final View view2 = layoutInflater.inflate(2131492965, null);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(-1, -1);
        layoutParams.addRule(12, overlayContainer.getId());
        view2.setLayoutParams(layoutParams);
        overlayContainer.addView(view2);
        view2.setClickable(true);
        final RecyclerView stickerList = (RecyclerView) view2.findViewById(2131296892);
        Toolbar toolbar = (Toolbar) view2.findViewById(2131297111);
        StickerAdapter stickerAdapter = new StickerAdapter(this, application.getScreenSizes()[0], this.buttonPadding * 5, this.drawView.getStickerList());
        ItemTouchCallback itemTouchCallback = new ItemTouchCallback(stickerAdapter);
        // The callback's drag and swipe flags are off. Reordering starts only when the adapter
        // reports onDragStart and the helper's startDrag is called.
        itemTouchCallback.setDragEnabled(false);
        itemTouchCallback.setSwipeEnabled(false);
        final ItemTouchHelper itemTouchHelper = new ItemTouchHelper(itemTouchCallback);
        stickerAdapter.setStickerListener(new StickerListener() {
            @Override
            public void onDragStart(RecyclerView.ViewHolder viewHolder, int i) {
                itemTouchHelper.startDrag(viewHolder);
            }

            @Override
            public void onStickerSelected(final int n, Sticker sticker) {
                MainActivity.this.drawView.selectSticker(sticker);
            }

            @Override
            public void onTextSelected(final int n, TextSticker textSticker) {
                MainActivity.this.drawView.setHandlingBean(textSticker);
                // After a text or image sticker becomes the handled item, the list panel closes
                // itself.
                animatePanel(MainActivity.this, (ConstraintLayout) view2);
            }

            @Override
            public void onImageSelected(final int n, ImageSticker imageSticker) {
                MainActivity.this.drawView.setHandlingBean(imageSticker);
                animatePanel(MainActivity.this, (ConstraintLayout) view2);
            }
        });
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this.getApplicationContext());
        linearLayoutManager.G2(true);
        linearLayoutManager.H2(true);
        stickerList.setLayoutManager(linearLayoutManager);
        itemTouchHelper.attachToRecyclerView(stickerList);
        MainActivity mainActivity = this;
        toolbar.setNavigationOnClickListener(v -> mainActivity.onPanelClose(view2, v));
        Animation animation = AnimationUtils.loadAnimation(this.getApplicationContext(), 2130772016);
        view2.setAnimation(animation);
        // The adapter is attached only when the open animation ends, so the list fills after the
        // panel has slid in rather than during it.
        animation.setAnimationListener(new AnimationAdapter() {
            @Override
            public void onAnimationEnd(Animation animation) {
                super.onAnimationEnd(animation);
                stickerList.setAdapter(stickerAdapter);
            }
        });
        animation.start();
    }

    private void centerSticker() {
        this.drawView.setMove(Sticker.Direction.CENTER);
    }

    private void loadInterstitialAd() {
        // Ads load only when the device is online and the user has not bought ad-free use.
        if (InternetDialogKt.isOnline(this, false) && !PurchaseStore.isAdFree(this.getApplicationContext())) {
            InterstitialAd.load(this, this.getString(2131886368), new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    // A failed load clears any earlier ad so a stale one is never shown.
                    MainActivity.this.interstitialAd = null;
                }

                @Override
                public void onAdLoaded(InterstitialAd interstitialAd) {
                    MainActivity.this.interstitialAd = interstitialAd;
                    // The interstitial is shown as soon as it loads, not held for later.
                    showInterstitial(MainActivity.this, interstitialAd);
                }
            });
        }
    }

    /**
     * EasyPermissions reruns this method after request code 7 is granted. The literal 7 passed
     * below must stay equal to REQ_PERMISSIONS, or the rerun never happens.
     */
    @AfterPermissionGranted(REQ_PERMISSIONS)
    private void pickLogoFromGallery() {
        if (!hasStoragePermission()) {
            requestStoragePermission(7);
        } else {
            // A picked logo goes to galleryLauncher, while a background photo goes to
            // cropLauncher.
            this.galleryLauncher.launch(ShareUtils.createImagePickerIntent());
        }
    }

    @AfterPermissionGranted(REQ_PICK_BACKGROUND)
    private void pickPhotoFromGallery() {
        if (!hasStoragePermission()) {
            requestStoragePermission(REQ_PICK_BACKGROUND);
        } else {
            this.cropLauncher.launch(ShareUtils.createImagePickerIntent());
        }
    }

    private void showMoveControls() {
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        final View view2 = layoutInflater.inflate(2131492967, null);
        // The panel's height is brushSize, the same height initTabLayout gives the overlay layout.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(-1, this.brushSize);
        layoutParams.addRule(6, overlayLayout.getId());
        layoutParams.addRule(12, overlayContainer.getId());
        view2.setLayoutParams(layoutParams);
        overlayContainer.addView(view2);
        view2.startAnimation(AnimationUtils.loadAnimation(this.getApplicationContext(), 2130772016));
        view2.setClickable(true);
        // The arrow views are looked up on the activity, not on the panel. This works only because
        // the panel was added to the container above.
        view2.findViewById(2131296624).setOnClickListener(v -> removePanelView2(view2, v));
        ImageViewContinueTouch imageViewContinueTouch = (ImageViewContinueTouch) this.findViewById(2131296653);
        ImageViewContinueTouch imageViewContinueTouch2 = (ImageViewContinueTouch) this.findViewById(2131296650);
        ImageViewContinueTouch imageViewContinueTouch3 = (ImageViewContinueTouch) this.findViewById(2131296651);
        ImageViewContinueTouch imageViewContinueTouch4 = (ImageViewContinueTouch) this.findViewById(2131296652);
        ImageViewContinueTouch imageViewContinueTouch5 = (ImageViewContinueTouch) this.findViewById(2131296649);
        // The center button is flagged apart from the four direction buttons.
        imageViewContinueTouch5.setCenterView(true);
        MainActivity mainActivity = this;
        imageViewContinueTouch.setViewLongTouch(() -> {
            mainActivity.moveUp();
        });
        imageViewContinueTouch2.setViewLongTouch(() -> {
            mainActivity.moveDown();
        });
        imageViewContinueTouch3.setViewLongTouch(() -> {
            mainActivity.moveLeft();
        });
        imageViewContinueTouch4.setViewLongTouch(() -> {
            mainActivity.moveRight();
        });
        imageViewContinueTouch5.setViewLongTouch(() -> {
            mainActivity.centerSticker();
        });
    }

    private void dismissPanel(final RecyclerView recyclerView, final ConstraintLayout constraintLayout, final View view) {
        this.collapseView(recyclerView);
        constraintLayout.startAnimation(AnimationUtils.loadAnimation(this.getApplicationContext(), 2130772018));
        this.overlayContainer.removeView(constraintLayout);
    }

    // Tab tags: a = artwork, b = background, l = layout, s = sticker, t = text
    private void selectTab(int n, String s, boolean b) {
        switch (s) {
            case "a":
                if (this.currentTab == EditorTool.ARTWORK) {
                    return;
                }
                this.currentTab = EditorTool.ARTWORK;
                break;
            case "b":
                if (this.currentTab == EditorTool.BACKGROUND) {
                    return;
                }
                this.currentTab = EditorTool.BACKGROUND;
                break;
            case "t":
                if (this.currentTab == EditorTool.TEXT) {
                    return;
                }
                this.currentTab = EditorTool.TEXT;
                break;
            case "l":
                if (this.currentTab == EditorTool.LAYOUT) {
                    return;
                }
                this.currentTab = EditorTool.LAYOUT;
                break;
            case "s":
                if (this.currentTab == EditorTool.STICKER) {
                    return;
                }
                this.currentTab = EditorTool.STICKER;
                break;
        }
        int n2 = 0;
        // Every child must be a MaterialButton with a non-null tag, or the cast or equals call
        // throws. The widths summed here are the min widths set in initTabLayout.
        for (int i = 0; i < this.bottomToolsLayout.getChildCount(); ++i) {
            final MaterialButton materialButton = (MaterialButton) this.bottomToolsLayout.getChildAt(i);
            if (materialButton.getTag().equals(s)) {
                materialButton.setVisibility(0);
                n2 += materialButton.getMinWidth();
            } else {
                materialButton.setVisibility(8);
            }
        }
        // Centers the visible buttons. For a screen of 1080 and three buttons of 200, the left
        // padding is (1080 - 600) / 2 = 240. It is clamped to 0 when the buttons are wider than
        // the screen.
        bottomToolsLayout.setPadding(Math.max((this.application.getScreenSizes()[0] - n2) / 2, 0), 0, 0, 0);
        // When b is false, the selection is cleared and the action buttons are hidden with
        // INVISIBLE, so they keep their space.
        if (!b) {
            this.drawView.clearSelection();
            this.firstActionButton.setVisibility(4);
            this.removeButton.setVisibility(4);
            this.doneButton.setVisibility(4);
        }
        if (s.equals("a")) {
            if (!b) {
                // The current artwork position is passed along, with -1 when none has been chosen.
                this.artworkLauncher.launch(new Intent(this, ArtworkActivity.class).putExtra("selected_artwork_position", this.selectedArtworkPosition));
                this.drawView.clearSelection();
            }
        } else if (s.equals("t") && !b) {
            this.setActiveTextSticker(null);
            this.drawView.clearSelection();
        }
        this.setToolbarTitle(n);
        bottomToolsLayout.startAnimation(AnimationUtils.loadAnimation(this.getApplicationContext(), 2130772016));
    }

    private void showFilterPanel2() {
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        ConstraintLayout constraintLayout = (ConstraintLayout) layoutInflater.inflate(2131492963, null);
        constraintLayout.setMinimumHeight(this.baseWidth);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(-1, -2);
        layoutParams.addRule(12, overlayContainer.getId());
        constraintLayout.setLayoutParams(layoutParams);
        overlayContainer.addView((View) constraintLayout);
        constraintLayout.startAnimation(AnimationUtils.loadAnimation(this.getApplicationContext(), 2130772016));
        constraintLayout.setClickable(true);
        final ImageView imageView = (ImageView) constraintLayout.findViewById(2131296637);
        final RecyclerView recyclerView = (RecyclerView) constraintLayout.findViewById(2131296901);
        final SeekBar seekBar = (SeekBar) constraintLayout.findViewById(2131296950);
        MainActivity mainActivity = this;
        imageView.setOnClickListener(v -> mainActivity.dismissPanel(recyclerView, constraintLayout, v));
        recyclerView.setLayoutManager(ViewUtils.createLinearManager(this.getApplicationContext()));
        recyclerView.setAdapter(this.textureAdapter);
        this.textureAdapter.setOnItemSelected((s, n) -> mainActivity.applyFilterChange(seekBar, recyclerView, s, n));
        // The bar runs 0 to 10, and each step stands for 10 percent of the filter strength.
        seekBar.setMax(10);
        int n = this.filterValue;
        // A negative filterValue, including the initial -1, opens the bar at 0.
        seekBar.setProgress((n < 0) ? 0 : ((int) AppUtils.valueToPercent(n, 0.0f, 100.0f)));
        seekBar.setOnSeekBarChangeListener(new SeekBarAdapter() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
                // Only user drags change the filter. Progress set from code reports b as false and
                // is ignored here.
                if (b) {
                    try {
                        MainActivity.this.filterChanged = true;
                        // filterValue keeps the raw 0 to 10 progress. The manager receives
                        // progress * 10, so 7 becomes 70.
                        MainActivity.this.filterValue = progress;
                        MainActivity.this.filterManager.setFilterValue((int) AppUtils.percentToValueInt(progress * 10, 0.0f, 100.0f));
                        // The filter chain is rebuilt and set again on each change, then a redraw
                        // is requested with it.
                        MainActivity.this.gpuImageView.setFilter(MainActivity.this.filterManager.buildFilter());
                        MainActivity.this.gpuImageView.requestRender();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        int selectedFilterIndex = this.selectedFilterIndex;
        // The scroll is deferred by 100 ms, and runs only when the saved index lies inside the
        // adapter's range.
        if (selectedFilterIndex >= 0 && selectedFilterIndex < this.textureAdapter.getItemCount()) {
            new Handler().postDelayed(() -> mainActivity.scrollToSelected(recyclerView), 100L);
        }
    }

    private void applyFilterChange(SeekBar seekBar, RecyclerView recyclerView, String s, int n) {
        // Index 0 disables the strength slider, and any positive index enables it.
        boolean b = n > 0;
        try {
            seekBar.setEnabled(b);
            this.selectedFilterIndex = n;
            this.filterChanged = true;
            recyclerView.D1(n);
            // The filter is built for the current canvas size.
            this.filterManager.applyFilter(n, s, canvasWidth, canvasHeight);
            this.gpuImageView.setFilter(this.filterManager.buildFilter());
            this.gpuImageView.requestRender();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initTabLayout() {
        ((RelativeLayout.LayoutParams) this.overlayLayout.getLayoutParams()).height = this.brushSize;
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) this.canvasContainer.getLayoutParams();
        layoutParams.width = this.screenWidth;
        layoutParams.height = this.canvasAvailableHeight;
        this.editorLayout = (ConstraintLayout) this.findViewById(2131296692);
        this.setToolbarTitle(2131297086);
        ((ConstraintLayout.LayoutParams) this.tabScroll.getLayoutParams()).height = this.cropLeft;
        ((FrameLayout.LayoutParams) this.bottomToolsLayout.getLayoutParams()).height = this.cropLeft;
        int n = 0;
        for (int i = 0; i < this.bottomToolsLayout.getChildCount(); ++i) {
            final MaterialButton materialButton = (MaterialButton) this.bottomToolsLayout.getChildAt(i);
            // measure(0, 0) is an unspecified measure, so it yields the button's natural width.
            materialButton.measure(0, 0);
            // With a natural width of 150 and buttonPadding 40, the min width is 230. When
            // columnCount is 2, halfPadding (for example 20) replaces the second padding, giving
            // 210.
            materialButton.setMinWidth(materialButton.getMeasuredWidth() + this.buttonPadding
                    + ((AppUtils.columnCount(this.getApplicationContext()) != 2) ? this.buttonPadding : this.halfPadding));
            materialButton.setOnClickListener(this::onTabItemSelected);
            // At start only background buttons show, matching currentTab's default of BACKGROUND.
            // A later selectTab("b") therefore returns early.
            if (materialButton.getTag().equals("b")) {
                materialButton.setVisibility(0);
                n += materialButton.getMinWidth();
            } else {
                materialButton.setVisibility(8);
            }
        }
        bottomToolsLayout.setPadding(Math.max((this.application.getScreenSizes()[0] - n) / 2, 0), 0, 0, 0);
        this.activeTool = EditorTool.BACKGROUND;
    }

    private void showOpacityPanel() {
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        ConstraintLayout constraintLayout = (ConstraintLayout) layoutInflater.inflate(2131492964, null);
        constraintLayout.setMinimumHeight(this.baseWidth);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(-1, -2);
        layoutParams.addRule(12, overlayContainer.getId());
        constraintLayout.setLayoutParams(layoutParams);
        overlayContainer.addView((View) constraintLayout);
        constraintLayout.startAnimation(AnimationUtils.loadAnimation(this.getApplicationContext(), 2130772016));
        constraintLayout.setClickable(true);
        final ImageView imageView = (ImageView) constraintLayout.findViewById(2131296631);
        final RecyclerView recyclerView = (RecyclerView) constraintLayout.findViewById(2131296888);
        final SeekBar seekBar = (SeekBar) constraintLayout.findViewById(2131296938);
        // Opacity uses progress * 10, so the bar's 0 to 10 gives 0 to 100.
        seekBar.setMax(10);
        int n = this.intensityValue;
        seekBar.setProgress((n < 0) ? 0 : ((int) AppUtils.valueToPercent(n, 0.0f, 100.0f)));
        MainActivity mainActivity = this;
        imageView.setOnClickListener(v -> mainActivity.dismissPanel2(recyclerView, constraintLayout, v));
        constraintLayout.setClickable(true);
        recyclerView.setLayoutManager(ViewUtils.createLinearManager(this.getApplicationContext()));
        recyclerView.setAdapter(this.alignSelector);
        this.alignSelector.setOnSelectListener((s, n2, mode) -> mainActivity.applyOverlayChange(seekBar, recyclerView, s, n2, mode));
        seekBar.setOnSeekBarChangeListener(new SeekBarAdapter() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
                if (b) {
                    try {
                        MainActivity.this.intensityValue = progress;
                        MainActivity.this.filterChanged = true;
                        MainActivity.this.filterManager.setOpacity(progress * 10);
                        MainActivity.this.gpuImageView.setFilter(MainActivity.this.filterManager.buildFilter());
                        MainActivity.this.gpuImageView.requestRender();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        // This call replaces the progress set above with the raw intensityValue. Because it comes
        // from code, the listener skips rebuilding the filter.
        seekBar.setProgress(this.intensityValue);
        // Overlay index 0 is never scrolled to.
        if (this.overlayIndex > 0) {
            new Handler().postDelayed(() -> mainActivity.scrollToFilter(recyclerView), 100L);
        }
    }

    private void scrollToSelected(RecyclerView recyclerView) {
        recyclerView.D1(this.selectedFilterIndex);
    }

    private void hideLoading() {
        this.loadingLayout.setVisibility(8);
    }

    @AfterPermissionGranted(REQ_SAVE_TEMPLATE)
    private void saveTemplateTask() {
        this.showLoading();
        MainActivity mainActivity = this;
        // The 250 ms delay gives the loading layout a chance to be drawn before the edit task
        // starts.
        new Handler().postDelayed(() -> mainActivity.startEditTask(), 250L);
    }

    private void showLoading() {
        this.loadingLayout.setVisibility(0);
    }

    private void dismissPanel2(final RecyclerView recyclerView, final ConstraintLayout constraintLayout, final View view) {
        this.collapseView(recyclerView);
        constraintLayout.startAnimation(AnimationUtils.loadAnimation(this.getApplicationContext(), 2130772018));
        this.overlayContainer.removeView(constraintLayout);
    }

    private void setInterstitialCallback(InterstitialAd interstitialAd) {
        // Only dismissal moves the flow on. A failure to show does nothing beyond the default
        // handling.
        interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                super.onAdDismissedFullScreenContent();
                MainActivity.onInterstitialDismissed(MainActivity.this);
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                super.onAdFailedToShowFullScreenContent(adError);
            }

            @Override
            public void onAdShowedFullScreenContent() {
                super.onAdShowedFullScreenContent();
            }
        });
    }

    private void showRotationPanel() {
        char c = '°';
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        View view = layoutInflater.inflate(2131492979, null);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(-1, -2);
        layoutParams.addRule(6, overlayLayout.getId());
        layoutParams.addRule(12, overlayContainer.getId());
        view.setLayoutParams(layoutParams);
        overlayContainer.addView(view);
        view.startAnimation(AnimationUtils.loadAnimation(this.getApplicationContext(), 2130772016));
        view.setClickable(true);
        final TextView textView = (TextView) view.findViewById(2131297034);
        textView.setText(2131886442);
        final CircleRecyclerView2 circleRecyclerView = (CircleRecyclerView2) view.findViewById(2131296904);
        MainActivity mainActivity = this;
        ((ImageView) view.findViewById(2131296626)).setOnClickListener(v -> mainActivity.dismissRotationPanel(circleRecyclerView, view, v));
        circleRecyclerView.setLayoutManager(new LinearLayoutManager(this.getApplicationContext(), 0, false));
        circleRecyclerView.setViewMode(new CircleRecyclerView2.g_2());
        // The ring loops without end and does not snap items to the center.
        circleRecyclerView.setNeedCenterForce(false);
        circleRecyclerView.setNeedLoop(true);
        circleRecyclerView.setOnScrollListener(new CircleRecyclerView2.f_2() {
            @Override
            public void a(int n, int n2, boolean b) {
                super.a(n, n2, b);
                // The scroll direction decides the rotation direction from the sign of n. The
                // label shows the returned angle truncated to an int. Locale.ENGLISH keeps the
                // digits ASCII on any device locale.
                textView.setText(String.format(Locale.ENGLISH, "%d%s", (int) MainActivity.this.drawView.rotateBy(n > 0), '°'));
            }
        });
        this.findViewById(2131296655).setOnClickListener(v -> {
            // Manual scroll is set before each step from the buttons.
            circleRecyclerView.setManualScroll(true);
            circleRecyclerView.S1();
        });
        this.findViewById(2131296647).setOnClickListener(v -> {
            circleRecyclerView.setManualScroll(true);
            circleRecyclerView.R1();
        });
        circleRecyclerView.setAdapter(new CircleAdapter(this.getApplicationContext()));
        // With no drawView or no handled sticker, the label keeps the string set above.
        if (this.drawView != null && this.drawView.getHandlingBean() != null) {
            if (this.drawView.getHandlingBean() instanceof TextSticker) {
                // A text sticker's angle is shown as it is.
                textView.setText(String.format(Locale.ENGLISH, "%d%s", (int) this.drawView.getHandlingBean().getAngle(), c));
            } else if (this.drawView.getHandlingBean() instanceof ImageSticker) {
                float rotation = ((ImageSticker) this.drawView.getHandlingBean()).getRotation();
                // Image rotation is brought into the 0 to 360 display range. For example, -90
                // shows as 270, and 200 goes to -160 and back to 200.
                if (rotation > 180.0f) {
                    rotation -= 360.0f;
                }
                float n;
                if (rotation < 0.0f) {
                    n = rotation + 360.0f;
                } else {
                    n = rotation;
                }
                textView.setText(String.format(Locale.ENGLISH, "%d%s", (int) n, c));
            }
        }
    }

    private void applyOverlayChange(SeekBar seekBar, RecyclerView recyclerView, String s, int n, OverlayPicker.Mode mode) {
        // As with filters, index 0 disables the opacity slider.
        boolean b = n > 0;
        try {
            seekBar.setEnabled(b);
            this.overlayIndex = n;
            this.filterChanged = true;
            recyclerView.D1(n);
            // Each mode sets its source and then reapplies the current opacity.
            // DRAWABLE_TRANSPARENT ignores s and uses black. A null mode throws inside the try and
            // is only logged.
            switch (mode) {
                case DRAWABLE:
                    this.filterManager.setDrawable(s);
                    this.filterManager.setOpacity(seekBar.getProgress() * 10);
                    this.gpuImageView.setFilter(this.filterManager.buildFilter());
                    this.gpuImageView.requestRender();
                    break;
                case DRAWABLE_TRANSPARENT:
                    this.filterManager.setColor("#000000");
                    this.filterManager.setOpacity(seekBar.getProgress() * 10);
                    this.gpuImageView.setFilter(this.filterManager.buildFilter());
                    this.gpuImageView.requestRender();
                    break;
                case COLOR:
                    this.filterManager.setColor(s);
                    this.filterManager.setOpacity(seekBar.getProgress() * 10);
                    this.gpuImageView.setFilter(this.filterManager.buildFilter());
                    this.gpuImageView.requestRender();
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies the first picked image to a file off the main thread. The loading layout stays
     * visible until processFile takes over or the task ends without a file.
     */
    class GalleryImageTask extends AsyncTaskBase {

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            MainActivity.this.loadingLayout.setVisibility(View.VISIBLE);
        }

        @Override
        public Object doInBackground(Object[] objects) {
            return this.decodeFile((Uri[]) objects);
        }

        @Override
        public void onPostExecute(Object obj) {
            this.handleResult((File) obj);
        }

        public File decodeFile(Uri... uris) {
            // A null array or a null first URI yields no file. Only the first URI is used.
            if (null == uris || null == uris[0]) return null;
            return ImageFileUtils.saveBitmapToFile(MainActivity.this.getApplicationContext(), uris[0]);
        }

        public void handleResult(File file) {
            super.onPostExecute(file);
            // A cancelled task, or one that produced no file, just hides the loading layout.
            if (!isCancelled()) {
                if (file != null) {
                    // Gallery results pass true to processFile, and document results pass false.
                    processFile(file, true);
                } else {
                    MainActivity.this.loadingLayout.setVisibility(View.GONE);
                }
            } else {
                MainActivity.this.loadingLayout.setVisibility(View.GONE);
            }
        }
    }

    class DocumentImageTask extends AsyncTaskBase {

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            MainActivity.this.loadingLayout.setVisibility(View.VISIBLE);
        }

        @Override
        public Object doInBackground(Object[] objects) {
            return this.decodeFile((Uri[]) objects);
        }

        @Override
        public void onPostExecute(Object obj) {
            this.onFileLoaded((File) obj);
        }

        public File decodeFile(Uri... uris) {
            if (null == uris || null == uris[0]) return null;
            return ImageFileUtils.saveBitmapToFile(MainActivity.this.getApplicationContext(), uris[0]);
        }

        public void onFileLoaded(File file) {
            super.onPostExecute(file);
            if (!this.isCancelled()) {
                if (file != null) {
                    processFile(file, false);
                } else {
                    MainActivity.this.loadingLayout.setVisibility(View.GONE);
                }
            } else {
                MainActivity.this.loadingLayout.setVisibility(View.GONE);
            }
        }
    }
}
