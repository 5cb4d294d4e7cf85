package com.privevel.postermaker;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import adapter.AlignSelector;
import adapter.CategoryAdapter;
import adapter.FilterAdapter;
import adapter.FilterManager;
import adapter.TextureAdapter;
import com.google.android.material.button.MaterialButton;
import com.privevel.postermaker.app.ApplicationClass;
import com.privevel.postermaker.artwork.ArtworkActivity;
import com.privevel.postermaker.settings.UpgradeToProActivity;
import com.privevel.postermaker.sticker.StickerActivity;
import com.privevel.postermaker.style.extensions.EditorTool;
import com.privevel.postermaker.style.extensions.FileUtils2;
import com.privevel.postermaker.style.extensions.PurchaseStore;
import com.privevel.postermaker.style.views.WatermarkView;
import com.evrolix.mystickers.ADrawView;
import com.evrolix.mystickers.Sticker;
import com.evrolix.mystickers.TextSticker;
import app.common.BaseActivity;
import app.common.ImageFileUtils;
import editor.EditorTouchListener;
import editor.FontLoader;
import editor.StickerType;
import model.TemplateBean;
import task.BaseTask;
import task.CancellableTask;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import jp.co.cyberagent.android.gpuimage.GPUImageView;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * This is the poster editor. It loads a template image into the GPU view, hosts the sticker, text
 * and artwork tools, and saves the result back as a template.
 */
public class MainActivity extends BaseActivity implements EasyPermissions.PermissionCallbacks, EasyPermissions.RationaleCallbacks {

    String currentPath;
    private String tempPath = null, outputPath = null;

    CategoryAdapter categoryAdapter;
    FilterAdapter filterAdapter;
    TextureAdapter textureAdapter;

    FilterManager filterManager;
    AlignSelector alignSelector;

    private ImageSaveTask imageSaveTask;
    private TemplateSaveTask colorPanelTask;


    ApplicationClass application;

    ConstraintLayout editorLayout;
    RelativeLayout overlayContainer;
    WatermarkView watermarkView;
    ADrawView drawView;
    View lastFoundView;

    public FontLoader editorController;

    GPUImageView gpuImageView;
    HorizontalScrollView tabScroll;

    LinearLayout loadingLayout;

    MaterialButton applyButton, removeButton, doneButton, firstActionButton;


    int cropLeft, cropBottom, captureHeight = -1;

    private int selectedArtworkPosition = -1;
    private int pendingSizeIndex = -1;

    double previousWidth = 1;
    double canvasWidth = 0, canvasHeight = 0;

    int canvasAvailableHeight, selectedOption;
    int canvasMinWidth;
    int screenWidth;

    int defaultWidth, pendingHeight;

    int templateIndex;
    TemplateBean imageMeta;

    EditorTool currentTab = EditorTool.BACKGROUND;
    EditorTool activeTool = EditorTool.NONE;

    int iconPadding;
    int brushSize;
    int saturation;
    int contrast;
    int gapSize;
    int buttonSize;
    int buttonPadding;
    int halfPadding;
    int quarterPadding;

    int filterValue = -1, blendMode = 0, intensityValue = 0;
    String backgroundColor = "#000000";
    int borderColor = 0;
    int baseWidth;


    /**
     * The launchers are registered while fields are initialised. The result API requires
     * registration before the activity is started.
     */
    ActivityResultLauncher cropLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> onCropResult(this, result));

    ActivityResultLauncher galleryLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> onGalleryResult(this, result));

    ActivityResultLauncher upgradeLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> onUpgradeResult(this, result));

    FrameLayout.LayoutParams canvasParams, gpuParams, drawViewParams;

    /**
     * This task copies the picked document to a file off the UI thread and hands it to
     * processFile.
     */
    class DocumentImageTask extends CancellableTask {

        @Override
        public Object doInBackground(Object[] params) {
            return decodeFile((Uri[]) params);
        }

        @Override
        public void onPostExecute(Object result) {
            onPostExecute((File) result);
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            MainActivity.this.loadingLayout.setVisibility(View.VISIBLE);
        }

        public File decodeFile(Uri... uris) {
            // Only the first Uri is used. A null array or a null first Uri yields a null file, and
            // onPostExecute then just hides the loading view.
            if (uris == null || uris[0] == null) {
                return null;
            }
            return ImageFileUtils.saveBitmapToFile(MainActivity.this.getApplicationContext(), uris[0]);
        }

        public void onPostExecute(File file) {
            super.onPostExecute(file);
            // A cancelled task never processes the file, but it still hides the loading view.
            if (!isCancelled()) {
                if (file != null) {
                    // This is the same flow as GalleryImageTask, except processFile gets false
                    // here and true there.
                    MainActivity.this.processFile(file, false);
                } else {
                    MainActivity.this.loadingLayout.setVisibility(View.GONE);
                }
            } else {
                MainActivity.this.loadingLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.poster_editor_layout);

        loadingLayout = findViewById(R.id.loading_layout);
        // The loading view is shown before setup, and the image tasks hide it again.
        loadingLayout.setVisibility(View.VISIBLE);

        initDimensions();
        initAdapters();
        bindViews();
        setupListeners();
        initTabLayout();

        Intent intent = getIntent();
        if (intent != null) {
            // Both extras are required. Without "position", the index falls back to -1.
            if (intent.hasExtra("template") && intent.hasExtra("position")) {
                templateIndex = intent.getIntExtra("position", -1);
                imageMeta = (TemplateBean) intent.getSerializableExtra("template");
                // currentPath ends in "/" so names can be appended directly. If the template
                // directory is ".../t/" and the folder is "f1", then tempPath is ".../t/f1/" plus
                // the image name.
                currentPath = FileUtils2.getTemplateDir(getApplicationContext()) + imageMeta.getFolderName() + "/";
                tempPath = currentPath +  imageMeta.getImageName();
                // The output path starts equal to the temp path.
                outputPath = tempPath;
                applyTemplate(imageMeta);
                loadImageToCanvas(imageMeta.getImagePath(),currentPath);


            } else if (intent.hasExtra("image_path")) {
                // An intent carrying only "image_path" closes the editor at once.
                finish();


            }
        }
        loadInterstitialAd();
    }

    @Override
    protected void onDestroy() {
        // All cleanup shares one try, so the first failure skips the remaining steps, but
        // super.onDestroy still runs.
        try {
            clearOverlay(overlayContainer);
            drawView.release();
            // The filter and image are released before the view reference is dropped, because they
            // are reached through it.
            gpuImageView.getFilter().destroy();
            gpuImageView.getGPUImage().deleteImage();
            gpuImageView = null;
            // The whole cache directory is deleted each time the activity is destroyed.
            FileUtils2.deleteRecursively(FileUtils2.getCacheDir(getApplicationContext()));
            overlayContainer.removeAllViews();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public void onPermissionsDenied(int i, List<String> list) {
        // The settings dialog is offered only when a permission is permanently denied. An ordinary
        // denial does nothing here.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, list)) {
            AppSettingsDialog.Builder builder;

            try {
                builder = new AppSettingsDialog.Builder(this);
                builder.build().show();
            } catch (Exception e) {
                // the settings dialog could not be shown
            }
        }
    }

    @Override
    public void onPermissionsGranted(int i, List<String> perms) {
        // The toast only appears for request code 4 when write storage is the first granted
        // permission.
        if (i == 4 && perms.get(0).equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            Toast.makeText(this, R.string.permession_wact_avl, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * An id not listed here leaves activeTool unchanged. Each case sets the tool before opening
     * its panel or screen.
     */
    @SuppressLint("NonConstantResourceId")
    public void onTabItemSelected(View view) {
        switch (view.getId()) {

            case R.id.tool_btn_background_pick:
                activeTool = EditorTool.BACKGROUND_PICK;
                pickPhotoFromGallery();
                break;

            case R.id.tool_btn_add_text:
                activeTool = EditorTool.ADD_TEXT;
                showTextEditor(null);
                break;

            case R.id.edit_btn_fonts:
                activeTool = EditorTool.FONT;
                showFontPanel();
                break;
            case R.id.tool_btn_overlay_tint:
                activeTool = EditorTool.OVERLAY_TINT;
                showOpacityPanel();
                break;
            case R.id.text_btn_color:
                activeTool = EditorTool.TEXT_COLOR;
                showStylePanel(false);
                break;
            case R.id.tool_btn_add_sticker:
                activeTool = EditorTool.ADD_STICKER;
                // pendingSizeIndex is -1 until it is set elsewhere.
                stickerLauncher.launch(new Intent(this, StickerActivity.class).putExtra("templatePosition", pendingSizeIndex));
                break;
            case R.id.edit_btn_sticker_tint:
                activeTool = EditorTool.STICKER_COLOR;
                showStylePanel(true);
                break;
            case R.id.tool_btn_add_artwork:
                activeTool = EditorTool.ADD_ARTWORK;
                artworkLauncher.launch(new Intent(this, ArtworkActivity.class).putExtra("selected_artwork_position", selectedArtworkPosition));
                break;
            case R.id.edit_btn_artwork_tint:
                activeTool = EditorTool.ARTWORK_COLOR;
                showStylePanel(true);
                break;
            case R.id.tool_btn_layout:
                activeTool = EditorTool.LAYOUT;
                showAspectPanel();
                break;
            case R.id.tool_btn_layout_color:
                activeTool = EditorTool.LAYOUT_COLOR;
                showShapePanel();
                break;
            case R.id.tool_btn_overlay:
                activeTool = EditorTool.OVERLAY;
                showFilterPanel2();
                break;
            case R.id.tool_btn_adjust:
                activeTool = EditorTool.FILTER;
                showFilterPanel();
                break;
            case R.id.tool_btn_add_logo:
                activeTool = EditorTool.ADD_LOGO;
                pickLogoFromGallery();
                break;
            case R.id.edit_btn_blur:
                activeTool = EditorTool.BLUR;
                showIntensityPanel();
                break;

            case R.id.edit_btn_move:
                activeTool = EditorTool.STICKER_MOVE;
                showMoveControls();
                break;
            case R.id.edit_btn_text_move:
                activeTool = EditorTool.TEXT_MOVE;
                showMoveControls();
                break;
            case R.id.edit_btn_artwork_move:
                activeTool = EditorTool.ARTWORK_MOVE;
                showMoveControls();
                break;
            case R.id.edit_btn_stroke:
                activeTool = EditorTool.STROKE;
                showStrokePanel();
                break;

            case R.id.edit_btn_shadow:
                activeTool = EditorTool.SHADOW_TEXT;
                showShadowPanel();
                break;


            case R.id.edit_btn_zoom:
                activeTool = EditorTool.STICKER_ZOOM;
                showZoomPanel();
                break;
            case R.id.edit_btn_text_zoom:
                activeTool = EditorTool.TEXT_ZOOM;
                showZoomPanel();
                break;
            case R.id.edit_btn_artwork_zoom:
                activeTool = EditorTool.ARTWORK_ZOOM;
                showZoomPanel();
                break;
            case R.id.edit_btn_rotate:
                activeTool = EditorTool.STICKER_ROTATION;
                showRotationPanel();
                break;
            case R.id.edit_btn_text_rotate:
                activeTool = EditorTool.TEXT_ROTATION;
                showRotationPanel();
                break;
            case R.id.edit_btn_artwork_rotate:
                activeTool = EditorTool.ARTWORK_ROTATION;
                showRotationPanel();
                break;
            case R.id.edit_btn_crop:
                activeTool = EditorTool.CROP;
                reloadCurrentImage();
                break;
            case R.id.edit_btn_text_property:
                activeTool = EditorTool.PROPERTY;
                showPropertyPanel();
                break;

        }
    }

    /**
     * The annotation's code matches the request below, so this method runs again after the grant.
     */
    @AfterPermissionGranted(34)
    public void showSizeDialog() {
        // On API 33 and above the panel opens with no storage check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            showSizePanel();
        } else {
            if (hasStoragePermission()) {
                showSizePanel();
            } else {
                requestStoragePermission(34);
            }
        }
    }

    @Override
    public void onRationaleAccepted(int requestCode) {
    }

    @Override
    public void onRationaleDenied(int requestCode) {
    }

    /**
     * This task scales the image to the canvas size off the UI thread, then shows it with the
     * current filter.
     */
    public class ImageApplyTask extends BaseTask {
        private String processedPath = null, sourcePath = null;

        @Override
        protected Object doInBackground(Object param) {
            return doInBackground((String) param);
        }

        @Override
        protected void onPostExecute(Object result) {
            onPostExecute((Void) result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingLayout.setVisibility(View.VISIBLE);
        }

        protected Void doInBackground(String fileLocation) {
            sourcePath = fileLocation;
            // The canvas size is read when the background work runs, and it stays 0 until
            // something sets it.
            processedPath = FileUtils2.scaleImage(getApplicationContext(), sourcePath, canvasWidth, canvasHeight);
            return null;
        }

        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            loadingLayout.setVisibility(View.GONE);

            // If scaling returns null, the unscaled source file is shown instead.
            if (processedPath != null) {
                gpuImageView.setImage(new File(processedPath), bitmap -> {});
            } else {
                gpuImageView.setImage(new File(sourcePath), bitmap -> {});
            }
            // The manager's filter is reapplied only when it has one; otherwise the view keeps its
            // current filter.
            if (MainActivity.this.filterManager.getFilter() != null) {
                MainActivity.this.gpuImageView.setFilter(MainActivity.this.filterManager.getFilter());
            }

            gpuImageView.requestRender();
        }
    }

    private class EditorEventListener implements EditorTouchListener {

        private void openUpgradeScreen() {
            Intent intent = new Intent(MainActivity.this, UpgradeToProActivity.class);
            intent.putExtra("item_sku", "sku_remove_ads");
            intent.putExtra("item_title", getString(R.string.remove_ads));
            intent.putExtra("item_description", getString(R.string.no_watermark_text));
            intent.putExtra("image_path", "drawable://" + R.drawable.comman_bg);
            upgradeLauncher.launch(intent);
        }

        @Override
        public void onStickerReleased(Sticker sticker) {
            drawView.postInvalidate();
            removeButton.setVisibility(View.VISIBLE);
            doneButton.setVisibility(View.VISIBLE);
            firstActionButton.setVisibility(View.VISIBLE);
            loadingLayout.setVisibility(View.GONE);
        }

        @Override
        public void onStickerSelected(Sticker sticker) {
            removeButton.setVisibility(View.VISIBLE);
            firstActionButton.setVisibility(View.VISIBLE);
            doneButton.setVisibility(View.VISIBLE);

            // Artwork and all other stickers apply different palettes. The section tool only
            // changes when a different tab is current.
            if (sticker.getType() == StickerType.ARTWORK) {
                applyColorPalette(MainActivity.this, 2131297085, "a", true);
                if (currentTab != EditorTool.ARTWORK) {
                    selectSectionTool(false, currentTab);
                }
            } else {
                applyColorPalette(MainActivity.this, 2131297088, "s", true);
                if (currentTab != EditorTool.STICKER) {
                    selectSectionTool(false, currentTab);
                }
            }

            handleStickerAction(MainActivity.this, sticker);
        }

        @Override
        public void onTextTouched(TextSticker textSticker) {
            // INVISIBLE hides the remove button but keeps its layout space, so the other buttons
            // do not shift.
            removeButton.setVisibility(View.INVISIBLE);
            doneButton.setVisibility(View.VISIBLE);
            firstActionButton.setVisibility(View.VISIBLE);
            loadingLayout.setVisibility(View.GONE);
        }

        @Override
        public void onTextEditRequested(TextSticker textSticker) {
            handleTextEdit(MainActivity.this, textSticker);
            onTextSelected(textSticker);
            removeButton.setVisibility(View.INVISIBLE);
            doneButton.setVisibility(View.VISIBLE);
            firstActionButton.setVisibility(View.VISIBLE);
        }

        @Override
        public void onSelectionCleared() {
            // With nothing selected, all three action buttons hide and the current section's tools
            // are shown again.
            removeButton.setVisibility(View.INVISIBLE);
            doneButton.setVisibility(View.INVISIBLE);
            firstActionButton.setVisibility(View.INVISIBLE);
            selectSectionTool(true, currentTab);
        }

        /**
         * Opens the upgrade screen when the watermark is tapped.
         */
        @Override
        public void onWatermarkTouched(float x, float y) {
            // Nothing happens if the purchase flag is set, if there is no watermark view, or if
            // the tap misses it.
            if (PurchaseStore.isFacebookShared(getApplicationContext()) ||
                    watermarkView.getWatermarkView() == null || !watermarkView.hitTest(x, y)) {
                return;
            }
            // The no-argument Handler posts to the current thread's looper, and the upgrade screen
            // opens after 150 ms.
            new Handler().postDelayed(this::openUpgradeScreen, 150);
        }

        @Override
        public void onRotationChanged(float angle) {
            if (activeTool == EditorTool.TEXT_ROTATION) {
                lastFoundView = overlayContainer.findViewById(R.id.edit_Active_panel);
                // The label is only written while the active panel is attached to a parent.
                if (lastFoundView != null && lastFoundView.getParent() != null) {
                    ((TextView) lastFoundView.findViewById(R.id.edit_tv_active)).setText(
                            String.format(Locale.ENGLISH, "%d%s", (int) angle, Character.valueOf('\u00b0'))
                    );
                }
            }
        }

        @Override
        public void onZoomChanged(double zoomLevel) {
            if (activeTool == EditorTool.TEXT_ZOOM) {
                lastFoundView = overlayContainer.findViewById(R.id.edit_Active_panel);
                if (lastFoundView != null && lastFoundView.getParent() != null) {
                    ((TextView) lastFoundView.findViewById(R.id.edit_tv_active)).setText(
                            String.format(Locale.ENGLISH, "%dpx", (int) zoomLevel)
                    );
                }
            }
        }

        @Override
        public void onTextSelected(TextSticker textSticker) {
            removeButton.setVisibility(View.INVISIBLE);
            doneButton.setVisibility(View.VISIBLE);
            firstActionButton.setVisibility(View.VISIBLE);
            applyColorPalette(MainActivity.this, 2131297089, "t", true);
            handleTextAction(MainActivity.this, textSticker);

            if (currentTab != EditorTool.TEXT) {
                selectSectionTool(false, currentTab);
            }
        }

        @Override
        public void onGestureUpdate(float angle, float zoomLevel) {
            // The tool is read once, so both branches test the same value.
            EditorTool tool = activeTool;

            if (tool == EditorTool.STICKER_ROTATION || tool == EditorTool.ARTWORK_ROTATION) {
                lastFoundView = overlayContainer.findViewById(R.id.edit_Active_panel);
                if (lastFoundView != null && lastFoundView.getParent() != null) {
                    ((TextView) lastFoundView.findViewById(R.id.edit_tv_active)).setText(
                            String.format(Locale.ENGLISH, "%d%s", (int) angle, Character.valueOf('\u00b0'))
                    );
                }

            } else if (tool == EditorTool.STICKER_ZOOM || tool == EditorTool.ARTWORK_ZOOM) {
                lastFoundView = overlayContainer.findViewById(R.id.edit_Active_panel);
                if (lastFoundView != null && lastFoundView.getParent() != null) {
                    ((TextView) lastFoundView.findViewById(R.id.edit_tv_active)).setText(
                            String.format(Locale.ENGLISH, "%.2f %%", (zoomLevel * 100.0F) / application.getScreenSizes()[0])
                    );
                }
            }
        }
    }

    class GalleryImageTask extends CancellableTask {

        @Override
        public Object doInBackground(Object[] params) {
            return decodeFile((Uri[]) params);
        }

        @Override
        public void onPostExecute(Object result) {
            onPostExecute((File) result);
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            MainActivity.this.loadingLayout.setVisibility(View.VISIBLE);
        }

        public File decodeFile(Uri... uris) {
            if (uris == null || uris[0] == null) {
                return null;
            }
            return ImageFileUtils.saveBitmapToFile(MainActivity.this.getApplicationContext(), uris[0]);
        }

        public void onPostExecute(File file) {
            super.onPostExecute(file);
            if (!isCancelled()) {
                if (file != null) {
                    MainActivity.this.processFile(file, true);
                } else {
                    MainActivity.this.loadingLayout.setVisibility(View.GONE);
                }
            } else {
                MainActivity.this.loadingLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Saves the current poster as a template in the background.
     */
    public class TemplateSaveTask2 extends BaseTask {

        private ArrayList keptFiles;
        private boolean fileExists = false;
        private final boolean includeOriginal;
        private final boolean forceLayout;
        private final String thumbnailName;
        private String originalName;

        /**
         * imageMeta must already be set. Both names are built from its folder name here, on the
         * calling thread.
         */
        TemplateSaveTask2(boolean forceLayout, boolean includeOriginal) {
            this.includeOriginal = includeOriginal;
            this.forceLayout = forceLayout;
            // The millisecond timestamp gives each save a new thumbnail name. For example, folder
            // "f1" saved at 12345 ms gives "f1_12345__thumb__.png".
            thumbnailName = imageMeta.getFolderName() + "_" + System.currentTimeMillis() + "__thumb__.png";
            // This is the default original name. It is replaced in doInBackground when a temp file
            // is in use or exists.
            originalName = imageMeta.getFolderName() + "__original__.png";
        }

        private void deleteUnusedFiles() {
            try {
                File dir = new File(currentPath);
                File[] files = dir.listFiles();

                if (files != null) {
                    for (File file : files) {
                        String fileName = file.getName();
                        // Matching is by bare file name. A directory whose name is not listed is
                        // also passed to delete, which fails if it is not empty.
                        if (!keptFiles.contains(fileName)) {
                            file.delete();
                        }
                    }
                }
                // The list is emptied so a later cleanup does not act on this save's names.
                keptFiles.clear();
            } catch (Exception e) {
                // cleanup is best-effort
            }
        }

        @Override
        protected Object doInBackground(Object param) {
            return doInBackground((Void) param);
        }

        @Override
        protected void onPostExecute(Object result) {
            onPostExecute((Void) result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // This runs on the UI thread before the stickers are saved in the background.
            drawView.clearSelection();
        }


        protected Void doInBackground(Void unused) {

            try {
                // If the name lookup throws, fileExists is false and originalName keeps its
                // default value.
                if (isProcessing(MainActivity.this)) {
                    originalName = new File(getTempPath(MainActivity.this)).getName();
                    fileExists = true;
                } else if ((new File(getTempPath(MainActivity.this)).exists())) {
                    originalName = new File(getTempPath(MainActivity.this)).getName();
                    fileExists = true;
                } else {
                    fileExists = false;
                }

            } catch (SecurityException | IllegalStateException | NullPointerException e) {
                fileExists = false;
            }

            Log.d("_TAG_", "doInBackground-3276: " + originalName);

            imageMeta.setTemplateId(-1002);
            imageMeta.setThumbnailName(thumbnailName);
            imageMeta.setOriginalName(originalName);
            imageMeta.setModifiedTime(String.valueOf(System.currentTimeMillis()));
            imageMeta.setWidth(canvasWidth);
            imageMeta.setHeight(canvasHeight);
            imageMeta.setContrast(contrast);
            imageMeta.setSaturation(saturation);
            imageMeta.setBackgroundColor(backgroundColor);
            imageMeta.setBorderColor(borderColor);
            imageMeta.setCategoryPosition(categoryAdapter.getSelectedPosition());
            imageMeta.setFilterPosition(filterAdapter.getSelectedPosition());
            imageMeta.setTexturePosition(textureAdapter.getSelectedPosition());
            imageMeta.setFilterValue(filterValue);
            imageMeta.setBlendMode(blendMode);
            imageMeta.setAlignPosition(alignSelector.getSelectedPosition());
            imageMeta.setIntensity(intensityValue);

            // Only the new thumbnail, the original image and the template image are kept by
            // default. An older thumbnail, which carries a different timestamp, is removed by the
            // cleanup below.
            keptFiles = new ArrayList();
            keptFiles.add(thumbnailName);
            keptFiles.add(originalName);
            keptFiles.add(imageMeta.getImageName());
            // keptFiles is handed to the sticker save so that the files it writes can be added to
            // the keep list before cleanup runs.
            imageMeta.setStickerData(drawView.saveStickers(keptFiles));

            application.getImageLoader().saveTemplate(imageMeta);
            // Every file in currentPath whose name is not in keptFiles at this point is deleted.
            // Any name that must survive has to be added before this call, including names added
            // while the stickers are saved just above.
            deleteUnusedFiles();
            return null;
        }

        protected void onPostExecute(Void unused) {
            super.onPostExecute(unused);

            // forceLayout decides which follow-up task runs. Both tasks get the same thumbnail
            // name, flags and original name.
            if (forceLayout) {
                Log.d("_TAG_", "onPostExecute-3331: ");
                setSizePanelTask(MainActivity.this, new ImageSaveTask(thumbnailName, includeOriginal, fileExists, originalName));
                getSizePanelTask(MainActivity.this).execute();
                return;
            }
            Log.d("_TAG_", "onPostExecute-3335: ");
            setColorPanelTask(MainActivity.this, new TemplateSaveTask(thumbnailName, includeOriginal, fileExists, originalName));
            getColorPanelTask(MainActivity.this).execute();
        }
    }


}
