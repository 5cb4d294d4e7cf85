package com.privevel.postermaker;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import app.common.BaseActivity;
import filters.AlignSelector;
import filters.CategoryAdapter;
import filters.FilterAdapter;
import filters.FilterManager;
import filters.TextureAdapter;
import com.google.android.material.button.MaterialButton;
import com.privevel.postermaker.app.ApplicationClass;
import com.privevel.postermaker.style.extensions.AppUtils;
import com.privevel.postermaker.style.extensions.EditorTool;
import com.privevel.postermaker.style.extensions.PurchaseStore;
import com.privevel.postermaker.style.extensions.ViewUtils;
import com.privevel.postermaker.style.views.ColorPickerViewHorizontal;
import com.evrolix.mystickers.ADrawView;
import com.evrolix.mystickers.StickerMove;
import com.evrolix.mystickers.TextSticker;
import com.yalantis.ucrop.util.FileUtils;

import styles.StyleAdapter;
import styles.StyleItem;
import fonts.FontLoader;
import fontpicker.FontAdapter;
import jp.co.cyberagent.android.gpuimage.GPUImageView;
import tasks.BaseTask;
import listeners.SimpleAnimationListener;
import listeners.SimpleSeekListener;
import model.TemplateBean;
import pub.devrel.easypermissions.EasyPermissions;
import ui.adapters.AlignmentAdapter;

public class MainActivity extends BaseActivity implements EasyPermissions.PermissionCallbacks, EasyPermissions.RationaleCallbacks {
    private FrameLayout canvasFrame;
    private ConstraintLayout overlayLayout;

    ADrawView drawView;

    public FontLoader editorController;

    GPUImageView gpuImageView;
    private TemplateSaveTask2 currentTask;
    RelativeLayout overlayContainer;
    ApplicationClass application;
    TemplateBean imageMeta;
    LinearLayout loadingLayout;

    FilterAdapter filterAdapter;
    TextureAdapter textureAdapter;
    AlignSelector alignSelector;
    FilterManager filterManager;
    CategoryAdapter categoryAdapter;

    FrameLayout.LayoutParams canvasParams, drawViewParams, gpuParams;

    int intensityValue = 0;
    int saturation;
    int borderColor = 0;

    int contrast = 0;
    int blendMode;

    MaterialButton removeButton, firstActionButton, doneButton;

    boolean filterChanged = false;

    /**
     * -1 means nothing selected for these list positions.
     */
    int overlayIndex = -1;
    int filterValue = -1;
    int selectedCategoryPosition = -1, selectedFilterIndex = -1, selectedFilterPosition = -1;

    double canvasWidth = 0;
    double canvasHeight = 0;
    double previousWidth = 1.0d;
    double heightRatio = 1.0d;

    int screenWidth, canvasAvailableHeight, layoutMode = 0, halfPadding, quarterPadding, iconPadding, baseWidth;

    /**
     * Default canvas background until a template supplies one.
     */
    String backgroundColor = "#000000";

    EditorTool currentTab = EditorTool.BACKGROUND;
    private ImageSaveTask imageSaveTask;
    CategoryAdapter.Kind currentStyleMode = CategoryAdapter.Kind.BASIC;

    /**
     * Launchers are registered as field initializers because registerForActivityResult must be
     * called before the activity reaches STARTED.
     */
    ActivityResultLauncher<Intent> mainResultLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), result -> dispatchMainLauncherResult(this, result));
    ActivityResultLauncher<Intent> extraResultLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), result -> dispatchExtraLauncherResult(this, result));

    private String tempPath = null;
    private String outputPath = null;
    private String originalPath = null;
    private boolean hasCroppedImage = false;

    /**
     * Intensity panel: it is stacked in overlayContainer, aligned to the top of overlayLayout and
     * to the parent bottom.
     */
    private void showIntensityPanel() {
        ConstraintLayout panel = (ConstraintLayout) LayoutInflater.from(this).inflate(R.layout.layout_intensity, null);
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-1, -2);
        // Rule 6 is ALIGN_TOP and rule 12 is ALIGN_PARENT_BOTTOM.
        params.addRule(6, this.overlayLayout.getId());
        params.addRule(12, this.overlayContainer.getId());
        panel.setLayoutParams(params);
        this.overlayContainer.addView(panel);
        panel.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bottom_show));
        panel.setClickable(true);
        ImageView doneView = (ImageView) panel.findViewById(R.id.iv_done_intensity);
        SeekBar seekBar = (SeekBar) panel.findViewById(R.id.seekbar);
        seekBar.setMax(10);
        int current = this.intensityValue;
        seekBar.setProgress(current >= 0 ? (int) AppUtils.valueToPercent(current, 0.0f, 100.0f) : 0);
        doneView.setOnClickListener(v -> removePanel(panel, v));
        panel.setClickable(true);
        seekBar.setOnSeekBarChangeListener(new SimpleSeekListener() {

            public void onProgressChanged(SeekBar sb, int progress, boolean fromUser) {
                // Only user drags change the filter. The programmatic setProgress calls when the
                // panel opens don't re-apply or re-render anything.
                if (fromUser) {
                    try {
                        MainActivity.this.intensityValue = progress;
                        MainActivity.this.filterChanged = true;
                        // SeekBar progress runs 0..10 and is multiplied by 10 into a 0..100
                        // percent before being mapped onto the 0..5 range. For example, progress 4
                        // passes 40.0.
                        MainActivity.this.filterManager.setIntensity(progress, AppUtils.percentToValueDouble(((double) progress) * 10.0d, 0.0d, 5.0d));
                        MainActivity.this.gpuImageView.setFilter(MainActivity.this.filterManager.getFilter());
                        MainActivity.this.gpuImageView.requestRender();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        // This overwrites the progress set above, so the final position is the raw intensityValue
        // on the 0..10 scale.
        seekBar.setProgress(this.intensityValue);
    }

    private void scrollToStyle(RecyclerView rv) {
        rv.D1(this.blendMode);
    }

    private void onCropCleanup(ActivityResult result) {
        PurchaseStore.isAdFree(getApplicationContext());
    }

    /**
     * Static entry point that forwards a launcher result to the private cleanup handler.
     */
    public static void dispatchCropCleanup(MainActivity activity, ActivityResult result) {
        activity.onCropCleanup(result);
    }

    private void showColorPanel(String hex) {
        View colorPanel = LayoutInflater.from(this).inflate(R.layout.layout_color, null);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-1, -2);
        params.addRule(12, this.overlayContainer.getId());
        colorPanel.setLayoutParams(params);
        this.overlayContainer.addView(colorPanel);
        colorPanel.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bottom_show));
        colorPanel.setClickable(true);
        ColorPickerViewHorizontal picker = (ColorPickerViewHorizontal) colorPanel.findViewById(R.id.colorPickerViewHorizontal);
        try {
            // Color.parseColor throws IllegalArgumentException on a malformed string, so a bad
            // stored color still opens the picker.
            picker.setColorAndNotify(Color.parseColor(hex), false);
        } catch (IllegalArgumentException e) {
            // -65536 is opaque red (Color.RED).
            picker.setColorAndNotify(-65536, false);
        }
        picker.setOnColorChangedListener(c -> applyColorChange(c));
        ((ImageView) colorPanel.findViewById(R.id.iv_done_color)).setOnClickListener(v -> removePanelView(colorPanel, v));
    }

    private void onPanelClose(View layoutToRemove, View v) {
        hidePanel((ConstraintLayout) layoutToRemove);
    }

    /**
     * The loading layout is shown only after RESULT_OK. Every exit except a successful image load
     * hides it again.
     */
    private void handleCropResult(ActivityResult result) {
        if (result.getResultCode() != Activity.RESULT_OK) {
            loadingLayout.setVisibility(View.GONE);
            return;
        }
        loadingLayout.setVisibility(View.VISIBLE);
        Intent data = result.getData();
        if (data == null) {
            loadingLayout.setVisibility(View.GONE);
            return;
        }
        // This is the output-URI extra that uCrop puts in its result intent.
        if (data.hasExtra("com.yalantis.ucrop.OutputUri")) {
            Uri uri = (Uri) data.getParcelableExtra("com.yalantis.ucrop.OutputUri");
            if (uri != null) {
                String path = FileUtils.getPath(getApplicationContext(), uri);
                if (path != null) {
                    hasCroppedImage = true;
                    tempPath = path;
                    // Once originalPath is set, later crops keep writing to it. Only the first
                    // crop without an original uses the cropped path.
                    outputPath = originalPath != null ? originalPath : path;
                    loadImagePath(path);
                    return;
                } else {
                    loadingLayout.setVisibility(View.GONE);
                    return;
                }
            } else {
                loadingLayout.setVisibility(View.GONE);
                return;
            }
        }
        loadingLayout.setVisibility(View.GONE);
    }

    private void showStylePanel(boolean hasBackground) {
        ConstraintLayout stylePanel = (ConstraintLayout) LayoutInflater.from(this)
                .inflate(R.layout.layout_style, null);
        stylePanel.setMinimumHeight(this.baseWidth);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-1, -2);
        params.addRule(12, this.overlayContainer.getId());
        stylePanel.setLayoutParams(params);
        this.overlayContainer.addView(stylePanel);
        stylePanel.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bottom_show));
        stylePanel.setClickable(true);
        RecyclerView rv = (RecyclerView) stylePanel.findViewById(R.id.rvBorderColor);
        SeekBar opacitySeek;
        (opacitySeek = (SeekBar) stylePanel.findViewById(R.id.seekbar_opacity))
                .setOnSeekBarChangeListener(new SimpleSeekListener() {
                    public void onProgressChanged(SeekBar sb, int progress, boolean fromUser) {
                        super.onProgressChanged(sb, progress, fromUser);
                        if (fromUser) {
                            // Opacity is inverted: progress 0 is fully opaque (alpha 255) and
                            // progress 255 is fully transparent.
                            MainActivity.this.drawView.setViewAlpha(255 - progress);
                        }
                    }
                });

        rv.setLayoutManager(ViewUtils.createLinearManager(getApplicationContext()));

        StyleAdapter styleAdapter = new StyleAdapter(getApplicationContext(), 0, hasBackground,
                (styleName, position, kind, isBackground) -> handleStyleSelection(rv, styleName, position, kind, isBackground));
        rv.setAdapter(styleAdapter);

        if (drawView != null && drawView.getHandlingBean() != null) {
            rv.post(() -> rv.D1(0));
            if (drawView.getHandlingBean().getViewAlpha() >= 0) {
                // This converts the sticker's stored alpha back to the inverted slider scale.
                // Negative alpha leaves the slider at its default.
                opacitySeek.setProgress(255 - drawView.getHandlingBean().getViewAlpha());
            }
        }

        stylePanel.findViewById(R.id.iv_done_style)
                .setOnClickListener(view -> removePanelAndScroll(rv, stylePanel, view));
    }

    private void removePanelView2(View view, View clicked) {
        view.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bottom_hide));
        overlayContainer.removeView(view);
    }

    /**
     * Only one TemplateSaveTask2 runs at a time. Any earlier task is cancelled before the new one
     * starts.
     */
    private void startEditTask() {
        drawView.clearSelection();
        BaseTask task = currentTask;
        if ((task != null)) {
            task.cancel();
        }
        currentTask = new TemplateSaveTask2(false, false);
        currentTask.execute();
    }

    private void showFilterPanel() {

        ConstraintLayout filterPanelLayout = (ConstraintLayout) LayoutInflater.from(this).inflate(R.layout.layout_filter, null);
        filterPanelLayout.setMinimumHeight(this.baseWidth);

        RelativeLayout.LayoutParams filterPanelParams = new RelativeLayout.LayoutParams(-1, -2);
        filterPanelParams.addRule(12, overlayContainer.getId());

        filterPanelLayout.setLayoutParams(filterPanelParams);
        overlayContainer.addView(filterPanelLayout);

        filterPanelLayout.startAnimation(
                AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bottom_show)
        );

        filterPanelLayout.setClickable(true);

        // Find views
        ImageView cancelBtn = (ImageView) filterPanelLayout.findViewById(R.id.iv_cancel);

        RecyclerView filterCategoryList =
                (RecyclerView) filterPanelLayout.findViewById(R.id.rv_category_list);

        RecyclerView filterList =
                (RecyclerView) filterPanelLayout.findViewById(R.id.rvFilterList);

        // Cancel button listener
        cancelBtn.setOnClickListener(v -> removePanelAndScrollAlt(filterList, filterPanelLayout, v));


        // ---------- Filter Category Setup ----------

        filterCategoryList.setLayoutManager(ViewUtils.createLinearManager(getApplicationContext()));
        // The category and filter adapters are shared fields kept across panel openings. Their
        // listeners are reset on every opening so they refer to this panel's RecyclerViews.
        filterCategoryList.setAdapter(categoryAdapter);

        categoryAdapter.setOnKindSelectedListener((kind, position) -> {
            switchStyleMode(filterCategoryList, filterList, kind, position);
        });


        // ---------- Filter List Setup ----------

        filterList.setLayoutManager(ViewUtils.createLinearManager(getApplicationContext()));
        filterList.setAdapter(filterAdapter);

        filterAdapter.setListener(new FilterAdapter.Listener() {

            @Override
            public void onScrollRequested(int position) {
                Handler handler = new Handler();
                handler.postDelayed(() -> filterList.D1(position), 100L);
            }

            @Override
            public void onItemSelected(
                    String filterName,
                    int position,
                    CategoryAdapter.Kind kind
            ) {

                // The position is stored before applying the filter so that reopening the panel
                // can scroll back to it.
                selectedFilterPosition = position;
                filterChanged = true;

                filterList.D1(position);

                filterManager.applyFilter(
                        filterName,
                        position,
                        kind
                );

                gpuImageView.setFilter(filterManager.getFilter());
            }
        });


        // ---------- Auto Scroll to Pending Filter ----------

        if (selectedFilterPosition >= 0 && filterAdapter.getItemCount() > selectedFilterPosition) {
            Handler handler = new Handler();
            handler.postDelayed(() ->
                            scrollToPendingColor(filterList)
                    , 100L
            );
        }
    }

    private void moveUp() {
        drawView.setMove(StickerMove.Direction.UP);
    }

    private void onTabClick(View v) {
        // Requires every tab view to carry a tag. A missing tag throws a NullPointerException
        // here.
        selectTab(v.getId(), v.getTag().toString(), false);
    }

    /**
     * Font panel: the adapter is attached only when the show animation ends. The current font is
     * selected only when the handled sticker is a TextSticker.
     */
    private void showFontPanel() {
        View fontPanelRoot = LayoutInflater.from(this).inflate(R.layout.layout_font, null);
        fontPanelRoot.setMinimumHeight(baseWidth);

        RelativeLayout.LayoutParams options = new RelativeLayout.LayoutParams(-1, -2);
        options.addRule(6, overlayLayout.getId());
        options.addRule(12, overlayContainer.getId());

        fontPanelRoot.setLayoutParams(options);
        overlayContainer.addView(fontPanelRoot);
        fontPanelRoot.setClickable(true);

        RecyclerView fontRecyclerView = fontPanelRoot.findViewById(R.id.rv_font_list);
        fontRecyclerView.setLayoutManager(ViewUtils.createGridManager(getApplicationContext(), 2));

        FontAdapter adapter = new FontAdapter(
                getApplicationContext(),
                editorController,
                application.getFontFolders()[0],
                this.application.getSettings().readFlag(false),
                (position, font) -> applyFontBean(fontRecyclerView, position, font)
        );

        ImageView editButton = fontPanelRoot.findViewById(R.id.iv_edit);
        editButton.setOnClickListener(v -> startTaskChain(fontRecyclerView, adapter, fontPanelRoot, v));

        View moreButton = fontPanelRoot.findViewById(R.id.iv_more);
        moreButton.setOnClickListener(v -> openFontStore(editButton, v));

        Animation bottomShow = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bottom_show);
        fontPanelRoot.setAnimation(bottomShow);

        bottomShow.setAnimationListener(new SimpleAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                super.onAnimationEnd(animation);
                try {
                    fontRecyclerView.setAdapter(adapter);
                    if (drawView != null && drawView.getHandlingBean() != null && drawView.getHandlingBean() instanceof TextSticker) {
                        fontRecyclerView.post(() -> applyFontSelection(fontRecyclerView, adapter));
                    }
                } catch (Exception ignored) {
                }
            }

            private void applyFontSelection(RecyclerView fontRecyclerView, FontAdapter adapter) {
                TextSticker textSticker = (TextSticker) drawView.getHandlingBean();
                int selectedPosition = adapter.findPosition(textSticker.getFontName());
                fontRecyclerView.D1(selectedPosition);
            }
        });

        bottomShow.start();
    }

    private void moveDown() {
        drawView.setMove(StickerMove.Direction.DOWN);
    }

    /**
     * This discards all applied filters by replacing the FilterManager. Filter, texture and
     * overlay selections go back to -1, and the texture and overlay pickers highlight entry 0.
     */
    private void resetFilterState() {
        this.selectedFilterPosition = -1;
        this.selectedFilterIndex = -1;
        this.overlayIndex = -1;
        FilterManager filterManager = new FilterManager(getApplicationContext());
        this.filterManager = filterManager;
        this.gpuImageView.setFilter(filterManager.getFilter());
        this.gpuImageView.requestRender();
        this.filterAdapter.setSelectedFilter(this.selectedFilterPosition, this.currentStyleMode);
        this.textureAdapter.setSelectedPosition(0);
        this.alignSelector.setSelectedPosition(0);
    }

    /**
     * Shape panel: the sticker selection is cleared and the action buttons are hidden while the
     * panel is open.
     */
    private void showShapePanel() {
        drawView.clearSelection();
        firstActionButton.setVisibility(View.INVISIBLE);
        removeButton.setVisibility(View.INVISIBLE);
        doneButton.setVisibility(View.INVISIBLE);
        ConstraintLayout shapePanel = (ConstraintLayout) LayoutInflater.from(this)
                .inflate(R.layout.layout_bw, null);
        shapePanel.setMinimumHeight(this.baseWidth);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-1, -2);
        params.addRule(6, this.overlayLayout.getId());
        params.addRule(12, this.overlayContainer.getId());
        shapePanel.setLayoutParams(params);
        this.overlayContainer.addView(shapePanel);
        shapePanel.setClickable(true);

        RecyclerView shapeRcRecyclerView = shapePanel.findViewById(R.id.rvRadius);
        shapeRcRecyclerView.setLayoutManager(ViewUtils.createLinearManager(getApplicationContext()));

        StyleAdapter styleAdapter = new StyleAdapter(getApplicationContext(), -1, false, (styleName, position, kind, b) -> applyColorOption(shapeRcRecyclerView, styleName, position, kind, b));

        shapeRcRecyclerView.setAdapter(styleAdapter);

        shapePanel.findViewById(R.id.iv_done).setOnClickListener(v -> removePanelAndScrollB(shapeRcRecyclerView, shapePanel, v));
        shapePanel.setAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bottom_show));

        // borderColor doubles as the saved list position here. A negative value skips restoring
        // the selection.
        int savedPosition = this.borderColor;
        if (savedPosition >= 0) {
            styleAdapter.setSelectedPosition(savedPosition);
            new Handler().postDelayed(() -> scrollToLayoutIndex(shapeRcRecyclerView), 100);
        }
    }

    private void moveLeft() {
        this.drawView.setMove(StickerMove.Direction.LEFT);
    }

    /**
     * Restores editor state from a saved template. Order matters: the category is selected first
     * because the filter adapter reads its kind from categoryAdapter. A fresh FilterManager is
     * then installed before any filter, texture, intensity or overlay is applied to it.
     */
    private void restoreState(TemplateBean saved) {
        selectedFilterPosition = saved.getFilterPosition();
        selectedCategoryPosition = saved.getCategoryPosition();
        this.selectedFilterIndex = saved.getTexturePosition();
        this.overlayIndex = saved.getOverlayPosition();
        this.filterValue = saved.getTextureIntensity();

        this.contrast = saved.getOverlayIntensity();
        this.intensityValue = saved.getIntensity();

        categoryAdapter.setSelectedPosition(selectedCategoryPosition);
        filterAdapter.setKind(categoryAdapter.getSelectedKind(), false);
        filterAdapter.setSelectedFilter(selectedFilterPosition, categoryAdapter.getSelectedKind());
        textureAdapter.setSelectedPosition(this.selectedFilterIndex);
        alignSelector.setSelectedPosition(this.overlayIndex);

        FilterManager newManager = new FilterManager(getApplicationContext());
        this.filterManager = newManager;
        // Position 0 counts as "no filter" here. The texture and overlay checks below likewise
        // treat index 0 as none.
        if (selectedFilterPosition > 0) {
            newManager.applyFilter(filterAdapter.getSelectedFilterName(), selectedFilterPosition, categoryAdapter.getSelectedKind());
        }
        if (this.selectedFilterIndex > 0) {
            // filterManager now refers to newManager, so the texture lands on the same instance as
            // the filter.
            filterManager.applyTexture(this.selectedFilterIndex, this.textureAdapter.getSelectedTexture(), this.canvasWidth, this.canvasHeight);
            filterManager.setTextureIntensity(this.filterValue);
        }
        if (this.intensityValue > 0) {
            filterManager.setIntensity(this.intensityValue, AppUtils.percentToValueDouble((double) this.intensityValue, 0.0d, 5.0d));
        }
        if (this.overlayIndex > 0) {
            if (alignSelector.getType(this.overlayIndex) == StyleItem.Type.COLOR) {
                newManager.setOverlayColor(alignSelector.getValue(this.overlayIndex));
                // Only color overlays scale the stored intensity by 10, so a saved 3 becomes 30.
                // Drawable overlays use the value as stored.
                newManager.setOverlayIntensity(this.contrast * 10);
            } else if (alignSelector.getType(this.overlayIndex) == StyleItem.Type.DRAWABLE) {
                newManager.setOverlayDrawable(alignSelector.getValue(this.overlayIndex));
                newManager.setOverlayIntensity(this.contrast);
            } else if (alignSelector.getType(this.overlayIndex) == StyleItem.Type.DRAWABLE_TRANSPARENT) {
                newManager.setOverlayColor("#000000");
                newManager.setOverlayIntensity(this.contrast);
            }
        }
        if (saved.getBorderType() > 0) {
            applyLayoutValue(saved.getBorderSize());
        }
        this.saturation = saved.getBorderSize();

        this.blendMode = saved.getBorderType();
        this.backgroundColor = saved.getBackgroundColor();
        this.borderColor = saved.getBorderColorPosition();

        // Border types 0..6 map to the same layoutMode. Any other value falls back to mode 0 but
        // still applies the saved size.
        switch (blendMode) {
            case 0:
                layoutMode = 0;
                break;
            case 1:
                layoutMode = 1;
                applyLayoutValue(saturation);
                break;
            case 2:
                layoutMode = 2;
                applyLayoutValue(saturation);
                break;
            case 3:
                layoutMode = 3;
                applyLayoutValue(saturation);
                break;

            case 4:
                layoutMode = 4;
                applyLayoutValue(saturation);
                break;

            case 5:
                layoutMode = 5;
                applyLayoutValue(saturation);
                break;
            case 6:
                layoutMode = 6;
                applyLayoutValue(saturation);
                break;
            default:
                layoutMode = 0;
                applyLayoutValue(saturation);
                break;
        }
        // A null or empty color leaves the canvas background untouched. An unparsable color falls
        // back to white.
        if (!(this.backgroundColor == null || this.backgroundColor.equals(""))) {
            try {
                this.canvasFrame.setBackgroundColor(Color.parseColor(this.backgroundColor));
            } catch (IllegalArgumentException e) {
                this.canvasFrame.setBackgroundColor(Color.parseColor("#ffffff"));
            }
        }
        this.gpuImageView.setFilter(this.filterManager.getFilter());
        this.gpuImageView.requestRender();
        // Marks the filter state as changed so the restored filters count as pending edits.
        this.filterChanged = true;
    }

    /**
     * Border/aspect panel: the size seek bar's meaning depends on layoutMode, and modes 1..6 pick
     * a layout helper by whether the canvas is square.
     */
    private void showAspectPanel() {
        drawView.clearSelection();
        firstActionButton.setVisibility(View.INVISIBLE);
        removeButton.setVisibility(View.INVISIBLE);
        doneButton.setVisibility(View.INVISIBLE);

        AlignmentAdapter alignmentAdapter;
        ConstraintLayout aspectPanel = (ConstraintLayout) LayoutInflater.from(this)
                .inflate(R.layout.layout_stroke, null);
        aspectPanel.setMinimumHeight(this.baseWidth);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-1, -2);
        params.addRule(12, this.overlayContainer.getId());
        aspectPanel.setLayoutParams(params);
        this.overlayContainer.addView(aspectPanel);
        aspectPanel.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bottom_show));
        aspectPanel.setClickable(true);
        RecyclerView strokeList = (RecyclerView) aspectPanel.findViewById(R.id.rvStroke);
        SeekBar sizeSeek = (SeekBar) aspectPanel.findViewById(R.id.seekbar_size);
        alignmentAdapter = new AlignmentAdapter(getApplicationContext(), (size, position) -> {
            applySizeMode(strokeList, sizeSeek, size, position);
        });

        sizeSeek.setOnSeekBarChangeListener(new SimpleSeekListener() {

            public void onProgressChanged(SeekBar sb, int progress, boolean fromUser) {
                super.onProgressChanged(sb, progress, fromUser);
                if (fromUser) {
                    MainActivity.this.saturation = progress;
                    switch (MainActivity.this.layoutMode) {
                        case 0:
                            // Mode 0 means no border: the canvas, draw view and GPU view all take
                            // the full canvas size, and the previous width and height are
                            // recorded.
                            MainActivity.this.previousWidth = MainActivity.this.canvasWidth;
                            MainActivity.this.heightRatio = MainActivity.this.canvasHeight;

                            MainActivity.this.canvasParams = new FrameLayout.LayoutParams((int) MainActivity.this.canvasWidth, (int) MainActivity.this.canvasHeight);

                            MainActivity.this.drawViewParams = new FrameLayout.LayoutParams((int) MainActivity.this.canvasWidth, (int) MainActivity.this.canvasHeight);
                            MainActivity.this.gpuParams = new FrameLayout.LayoutParams((int) MainActivity.this.canvasWidth, (int) MainActivity.this.canvasHeight);
                            MainActivity mainActivity = MainActivity.this;
                            // Landscape and square canvases are centered vertically, portrait ones
                            // horizontally. For example, an available height of 1000 and a canvas
                            // height of 600 give a topMargin of 200.
                            if (mainActivity.canvasWidth > mainActivity.canvasHeight || mainActivity.canvasWidth == mainActivity.canvasHeight) {
                                mainActivity.canvasParams.topMargin = (int) ((((float) mainActivity.canvasAvailableHeight) / 2.0f) - (mainActivity.canvasHeight / 2.0d));
                            } else {
                                mainActivity.canvasParams.leftMargin = (int) ((((float) mainActivity.screenWidth) / 2.0f) - (mainActivity.canvasWidth / 2.0d));
                            }
                            MainActivity.getCanvasFrame(mainActivity).setLayoutParams(MainActivity.this.canvasParams);
                            MainActivity.this.drawView.setLayoutParams(MainActivity.this.drawViewParams);
                            MainActivity.this.gpuImageView.setSize((int) MainActivity.this.canvasWidth, (int) MainActivity.this.canvasHeight);
                            MainActivity.this.gpuImageView.setParam(MainActivity.this.gpuParams);
                            return;
                        case 1:
                        case 2:
                            // For border modes, square canvases use a different margin layout from
                            // non-square ones.
                            if (MainActivity.this.canvasWidth == MainActivity.this.canvasHeight) {
                                MainActivity.this.layoutCanvasTopBottomMargins(progress, alignmentAdapter.getSelectedValue());
                                return;
                            } else {
                                MainActivity.this.layoutCanvasVerticalFit(progress, alignmentAdapter.getSelectedValue());
                                return;
                            }
                        case 3:
                        case 4:
                            if (MainActivity.this.canvasWidth == MainActivity.this.canvasHeight) {
                                MainActivity.this.layoutCanvasSplitMargins(progress, alignmentAdapter.getSelectedValue());
                                return;
                            } else {
                                MainActivity.this.layoutCanvasSideMargins(progress, alignmentAdapter.getSelectedValue());
                                return;
                            }
                        case 5:
                            if (MainActivity.this.canvasWidth == MainActivity.this.canvasHeight) {
                                MainActivity.this.layoutCanvasVerticalMargins(progress, alignmentAdapter.getSelectedValue());
                                return;
                            } else {
                                MainActivity.this.layoutCanvasOverlayMargins(progress, alignmentAdapter.getSelectedValue());
                                return;
                            }
                        case 6:
                            if (MainActivity.this.canvasWidth == MainActivity.this.canvasHeight) {
                                MainActivity.this.layoutCanvasVerticalMargins(progress, alignmentAdapter.getSelectedValue());
                                return;
                            } else {
                                MainActivity.this.layoutCanvasHorizontalInset(progress);
                                return;
                            }
                        default:
                            return;
                    }
                }
            }
        });
        (aspectPanel.findViewById(R.id.iv_done))
                .setOnClickListener(v -> removePanelAndScrollC(strokeList, aspectPanel, v));
        // Progress is clamped to the max in effect when it is set, so values set here and on the
        // next lines can't exceed the default max of 100. The max is only raised to screenWidth
        // afterwards, so only the saved size applied further down can go higher.
        sizeSeek.setProgress(this.imageMeta.getBorderSize());
        alignmentAdapter.setSelectedPosition(this.imageMeta.getBorderType());
        sizeSeek.setProgress(Math.round(((float) this.screenWidth) * 0.2f));
        // This must come before any setProgress that should exceed 100. Moving it later clamps
        // those values to the old max.
        sizeSeek.setMax(this.screenWidth);
        strokeList.setLayoutManager(ViewUtils.createLinearManager(getApplicationContext()));
        strokeList.setAdapter(alignmentAdapter);

        // The guard tests borderColor, but what it restores is the border type (blendMode) and
        // size (saturation).
        int savedPosition = this.borderColor;
        if (savedPosition >= 0) {
            alignmentAdapter.setSelectedPosition(this.blendMode);
            new Handler().postDelayed(() -> scrollToStyle(strokeList), 100);
            int savedSize = this.saturation;
            if (savedSize >= 0) {
                sizeSeek.setProgress(savedSize);
            }
        }
    }

    private void moveRight() {
        drawView.setMove(StickerMove.Direction.RIGHT);
    }

    /**
     * Blank or whitespace-only input changes nothing, but the dialog is always dismissed. The
     * untrimmed text is what gets stored.
     */
    private void onTextConfirm(EditText editText, TextSticker textSticker, Dialog dialog, View v) {
        if (editText.getText().toString().trim().length() > 0) {
            if (textSticker != null) {
                textSticker.setText(editText.getText().toString());
            } else {
                drawView.addText(editText.getText().toString(), this.canvasWidth, this.editorController);
            }
            drawView.invalidate();
        }
        dialog.dismiss();
    }

    /**
     * Static entry point that forwards a launcher result to the private handler.
     */
    public static void dispatchActivityResult(MainActivity activity, ActivityResult result) {
        activity.handleActivityResult(result);
    }
}
