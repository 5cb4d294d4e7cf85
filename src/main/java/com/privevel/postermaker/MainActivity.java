package com.privevel.postermaker;

import android.animation.ValueAnimator;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import adapters.AlignSelector;
import adapters.CategoryAdapter;
import adapters.FilterAdapter;
import adapters.FilterManager;
import adapters.TextureAdapter;
import chain.TaskChain;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.material.button.MaterialButton;
import com.privevel.postermaker.app.ApplicationClass;
import com.privevel.postermaker.font.FontStoreActivity2;
import com.privevel.postermaker.font.beans.FontBean;
import com.privevel.postermaker.style.extensions.AppUtils;
import com.privevel.postermaker.style.extensions.EditorTool;
import com.privevel.postermaker.style.extensions.PurchaseStore;
import com.privevel.postermaker.style.extensions.ViewUtils;
import com.privevel.postermaker.style.views.WatermarkView;
import com.evrolix.mystickers.ADrawView;
import com.evrolix.mystickers.Sticker;
import com.evrolix.mystickers.TextSticker;
import com.yalantis.ucrop.util.FileUtils;
import app.common.BaseActivity;
import app.common.ImageFileUtils;
import model.TemplateBean;
import options.OptionAdapter;
import sticker.FontLoader;
import sticker.StickerType;
import tasks.FileTask;

import java.io.File;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageView;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * Editor screen. The picked background sits in canvasFrame, filters go through gpuImageView and
 * stickers and text live in drawView. The tool buttons and the result callbacks below act on these
 * views.
 */
public class MainActivity extends BaseActivity implements EasyPermissions.PermissionCallbacks, EasyPermissions.RationaleCallbacks {
    int defaultWidth;
    InterstitialAd interstitialAd;
    int pendingHeight;
    View lastFoundView;
    int gapSize;
    RecyclerView toolsRecycler;
    SeekBar adjustSeekBar;
    int buttonSize;
    String pickedColor;
    int brushSize;
    int cropLeft;
    int canvasAvailableHeight;
    int screenWidth;
    int cropBottom;
    int bottomPadding;
    int selectedOption;
    HorizontalScrollView tabScroll;
    private ConstraintLayout overlayLayout;
    private FrameLayout canvasContainer;
    MaterialButton exitButton;
    private FrameLayout canvasFrame;
    MaterialButton applyButton;
    private LinearLayout bottomToolsLayout;
    MaterialButton actionButton;
    MaterialButton firstActionButton;
    MaterialButton removeButton;
    MaterialButton doneButton;
    WatermarkView watermarkView;
    public FontLoader editorController;
    GPUImageView gpuImageView;
    LinearLayout loadingLayout;
    ADrawView drawView;
    private ImageSaveTask imageSaveTask;
    private TemplateSaveTask colorPanelTask;
    FrameLayout.LayoutParams canvasParams;
    FrameLayout.LayoutParams gpuParams;
    FrameLayout.LayoutParams drawViewParams;
    int quarterPadding;
    int iconPadding;
    int halfPadding;
    int contrast;
    FilterManager filterManager;
    ApplicationClass application;
    int smallIconPx;
    CategoryAdapter categoryAdapter;
    int buttonPadding;
    FilterAdapter filterAdapter;
    TextureAdapter textureAdapter;
    AlignSelector alignSelector;
    TemplateBean imageMeta;
    String currentPath;
    int canvasMinWidth;
    int baseWidth;
    RelativeLayout overlayContainer;

    /**
     * Registered as a field initializer because activity result launchers must be registered
     * before the activity reaches STARTED.
     */
    ActivityResultLauncher<Intent> galleryLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> handleGalleryResult(this, result)
    );

    /**
     * Both are 0 until the canvas is sized. The layout code below divides by canvasWidth, so it
     * must run only after the canvas size is set.
     */
    double canvasWidth = 0.0;
    double canvasHeight = 0.0;
    /**
     * These start at 1.0 and are overwritten with the full canvas width and height when layout
     * mode 0 is applied.
     */
    double previousWidth = 1.0;
    double heightRatio = 1.0;
    EditorTool activeTool = EditorTool.NONE;
    /**
     * -1 means no filter is selected. The -1 positions below follow the same rule.
     */
    int selectedFilterPosition = -1;
    String backgroundColor = "#000000";
    int borderColor = 0;
    int layoutMode = 0;
    CategoryAdapter.Mode currentStyleMode = CategoryAdapter.Mode.BASIC;
    int fontPosition = 0;
    private String backgroundImagePath = null;
    private boolean hasCroppedImage = false;
    private int selectedArtworkPosition = -1;
    private int selectedStickerPosition = -1;

    /**
     * Copies the picked image Uri to a file off the main thread, then hands it to processFile with
     * true. DocumentImageTask is identical except that it passes false.
     */
    class GalleryImageTask extends FileTask {

        @Override
        public Object doInBackground(Object[] params) {
            return decodeFile((Uri[]) params);
        }

        @Override
        public void onPostExecute(Object result) {
            onPostExecute((File) result);
        }

        @Override
        public void onStart() {
            super.onStart();
            // 0 is View.VISIBLE.
            loadingLayout.setVisibility(0);
        }

        public File decodeFile(Uri... paramVarArgs) {
            // Only the first Uri is read, so callers pass exactly one.
            if (paramVarArgs != null && paramVarArgs[0] != null)
                return ImageFileUtils.saveBitmapToFile(getApplicationContext(), paramVarArgs[0]);
            return null;
        }

        /**
         * On a null file or a cancelled task the loading layout is hidden here (8 is View.GONE).
         * On success it is left visible for processFile.
         */
        public void onPostExecute(File paramFile) {
            super.onPostExecute(paramFile);
            if (!isCancelled()) {
                if (paramFile != null) {
                    processFile(paramFile, true);
                    return;
                }
                loadingLayout.setVisibility(8);
                return;

            } else {
                loadingLayout.setVisibility(8);
            }
        }
    }

    class DocumentImageTask extends FileTask {

        @Override
        public Object doInBackground(Object[] params) {
            return decodeFile((Uri[]) params);
        }

        @Override
        public void onPostExecute(Object result) {
            onPostExecute((File) result);
        }

        @Override
        public void onStart() {
            super.onStart();
            loadingLayout.setVisibility(0);
        }

        public File decodeFile(Uri... paramVarArgs) {
            if (paramVarArgs != null && paramVarArgs[0] != null)
                return ImageFileUtils.saveBitmapToFile(getApplicationContext(), paramVarArgs[0]);
            return null;
        }

        public void onPostExecute(File paramFile) {
            super.onPostExecute(paramFile);
            if (!isCancelled()) {
                if (paramFile != null) {
                    processFile(paramFile, false);
                    return;
                }
                loadingLayout.setVisibility(8);
                return;

            } else {
                loadingLayout.setVisibility(8);
            }
        }
    }

    private void initAdapters() {
        // Item width is one button less one padding, so 64dp - 16dp = 48dp.
        categoryAdapter = new CategoryAdapter(getApplicationContext(), baseWidth - buttonPadding);
        filterAdapter = new FilterAdapter(getApplicationContext(), CategoryAdapter.Mode.BASIC);
        textureAdapter = new TextureAdapter(getApplicationContext());
        alignSelector = new AlignSelector(getApplicationContext());
    }

    private void scrollToStickerColor(Sticker sticker) {
        toolsRecycler.D1(sticker.getColorPosition());
    }

    private void initDimensions() {
        application = (ApplicationClass) getApplication();
        editorController = new FontLoader();
        // Must run before the getScreenSizes reads below.
        application.resetScreenSizes();
        // Worked sizes, assuming dpToPx gives 128 for 64dp and 32 for 16dp: halfPadding 16,
        // quarterPadding 8, pendingHeight (int)153.6 = 153, gapSize (int)((153+128)*0.2) = 56,
        // brushSize (int)(128+153.6)+16 = 297, cropLeft 297-128 = 169.
        buttonSize = AppUtils.dpToPx(getApplicationContext(), 64.0F);
        buttonPadding = AppUtils.dpToPx(getApplicationContext(), 16.0F);
        halfPadding = (int) (buttonPadding / 2.0F);
        quarterPadding = (int) (buttonPadding / 4.0F);
        smallIconPx = AppUtils.dpToPx(getApplicationContext(), 12.0F);
        iconPadding = (int) (smallIconPx / 2.0F);
        baseWidth = buttonSize;
        canvasMinWidth = application.getScreenSizes()[0];
        pendingHeight = (int) (buttonSize * 1.2F);
        defaultWidth = application.getScreenSizes()[0];
        gapSize = (int) ((pendingHeight + baseWidth) * 0.2F);
        brushSize = (int) (buttonSize + buttonSize * 1.2F) + halfPadding;
        cropLeft = brushSize - buttonSize;
        screenWidth = application.getScreenSizes()[0];
        // Screen height less one button row, the brushSize band, the status bar and half a
        // padding. This is the vertical space layout mode 0 centres the canvas in.
        canvasAvailableHeight = application.getScreenSizes()[1] - buttonSize - brushSize - ViewUtils.getStatusBarHeight(getApplicationContext()) - halfPadding;
        // For a screen height of 2000 this gives cropBottom 180, bottomPadding 320 and
        // selectedOption 72.
        cropBottom = (int) (application.getScreenSizes()[1] * 0.09);
        bottomPadding = (int) (application.getScreenSizes()[1] * 0.16);
        selectedOption = (int) (cropBottom / 2.5);
        filterManager = new FilterManager(getApplicationContext());
    }

    private void onStickerSeekBarAnimate(ValueAnimator valueAnimator) {
        // The animator must emit Integer values, as from ValueAnimator.ofInt; any other value type
        // fails the cast. The same holds for the other SeekBarAnimate callbacks.
        adjustSeekBar.setProgress(((Integer) valueAnimator.getAnimatedValue()).intValue());
    }

    private void applyTemplate(String paramString1, String paramString2) {
        double d1;
        double d2;
        float f;
        // Scale against the template's design width, else the image width, else 1080
        if (imageMeta.getTemplateWidth() == -1.0D) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Reads only the image bounds, so no bitmap is allocated.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(backgroundImagePath, options);
            int outWidth = options.outWidth;
            // outWidth is not positive when the file can't be decoded, so the 1080 fallback also
            // covers a missing background path.
            if (outWidth > 0) {
                // For example, a 720 px canvas over a 1080 px design gives a scale of 0.667.
                f = (float) (canvasWidth / outWidth);
            } else {
                d1 = canvasWidth;
                d2 = 1080.0D;
                f = (float) (d1 / d2);
            }
        } else {
            d1 = canvasWidth;
            d2 = imageMeta.getTemplateWidth();
            f = (float) (d1 / d2);
        }
        drawView.loadTemplate(paramString1, paramString2, f, this, editorController);
        // Raises drawView above its siblings so the loaded template sits on top.
        drawView.bringToFront();
        loadingLayout.setVisibility(8);
    }

    private void scrollToFontPosition() {
        toolsRecycler.D1(fontPosition);
    }

    private void initViews() {
        overlayContainer = (RelativeLayout) findViewById(R.id.main);
        watermarkView = (WatermarkView) findViewById(R.id.watermarkView);
        watermarkView.loadResources(getApplicationContext());
        // The watermark is removed (8 is View.GONE) only once isFacebookShared is true.
        watermarkView.setVisibility(PurchaseStore.isFacebookShared(getApplicationContext()) ? 8 : View.VISIBLE);

        exitButton = findViewById(R.id.img_exit);
        exitButton.setOnClickListener(mv -> onExitClicked(mv));

        applyButton = findViewById(R.id.img_fill_done);
        applyButton.setOnClickListener(mv -> onSizeClicked(mv));

        gpuImageView = findViewById(R.id.image_finalize);
        gpuImageView.setScaleType(GPUImage.ScaleType.CENTER_INSIDE);

        drawView = findViewById(R.id.draw_dark_frontsticker);
        drawView.setOnStickerListener(new EditorEventListener());

        overlayLayout = findViewById(R.id.layout_size);
        canvasContainer = findViewById(R.id.layout_fitframe);

        canvasFrame = findViewById(R.id.ll_draw);
        backgroundColor = "#000000";
        canvasFrame.setBackgroundColor(Color.BLACK);

        tabScroll = findViewById(R.id.hori_tool);
        bottomToolsLayout = findViewById(R.id.bottom_cust);

        actionButton = findViewById(R.id.btn_style);
        actionButton.setOnClickListener(mv -> onStyleClicked(mv));

        firstActionButton = findViewById(R.id.txt_square1);
        firstActionButton.setOnClickListener(mv -> onSecondToolClicked(mv));

        removeButton = findViewById(R.id.txt_counter);
        removeButton.setOnClickListener(mv -> onThirdToolClicked(mv));

        doneButton = findViewById(R.id.img_done);
        doneButton.setOnClickListener(mv -> onFourthToolClicked(mv));

        // 4 is View.INVISIBLE, so these three buttons keep their layout space while hidden.
        doneButton.setVisibility(4);
        firstActionButton.setVisibility(4);
        removeButton.setVisibility(4);
    }

    private void scrollToTextColor(TextSticker textsticker) {
        toolsRecycler.D1(textsticker.getTextColorPosition());
    }

    private void closeStylePanel(ConstraintLayout layout_style2, View layout_style) {
        layout_style2.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.left_right_anim));
        overlayContainer.removeView(layout_style2);
    }

    private void onTextSeekBarAnimate(ValueAnimator valueAnimator) {
        adjustSeekBar.setProgress(((Integer) valueAnimator.getAnimatedValue()).intValue());
    }

    private void onColorPicked(int color) {
        // Alpha is dropped and six upper-case hex digits remain, so 0x80FF0000 becomes "#FF0000".
        // The result always parses with Color.parseColor.
        String hexColor = String.format("#%06X", 0xFFFFFF & color);

        switch (activeTool) {
            case TEXT_COLOR:
                drawView.setColor(hexColor, 0);
                break;
            case STICKER_COLOR:
                drawView.setColor(hexColor, 0);
                break;
            case SHADOW_TEXT:
                drawView.setShadowColor(hexColor, 0);
                break;
            case LAYOUT_COLOR:
                backgroundColor = hexColor;
                canvasFrame.setBackgroundColor(Color.parseColor(hexColor));
                break;
            case STROKE:
                drawView.setStrokeColor(hexColor, 0);
                break;
            case ARTWORK_COLOR:
                drawView.setColor(hexColor, 0);
                break;
            default:
                break;
        }
    }

    private void scrollToStrokeColor(TextSticker textsticker) {
        toolsRecycler.D1(textsticker.getStrokeColorPosition());
    }

    private void closeImagePanel(View layout_image2, View layout_image) {
        layout_image2.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.left_right_anim));
        overlayContainer.removeView(layout_image2);
    }

    private void onStrokeSeekBarAnimate(ValueAnimator valueAnimator) {
        adjustSeekBar.setProgress(((Integer) valueAnimator.getAnimatedValue()).intValue());
    }

    /**
     * COLOR applies the tapped color. DRAWABLE_TRANSPARENT applies full transparency only when z
     * is true. COLOR_PICKER opens the picker seeded with the handled sticker's color, or black
     * when nothing is handled.
     */
    private void onStickerColorSelected(RecyclerView recyclerView, String str, int position2, OptionAdapter.OptionType position, boolean z) {
        recyclerView.D1(position2);
        switch (position) {
            case COLOR:
                drawView.setColor(str, position2);
                return;
            case DRAWABLE_TRANSPARENT:
                if (z) {
                    drawView.setColor("#00000000", position2);
                }
                break;
            case COLOR_PICKER:
                pickedColor = "#000000";
                if (drawView.getHandlingBean() != null) {
                    pickedColor = drawView.getHandlingBean().getColor();
                }
                showColorPanel(pickedColor);
                return;
            default:
                break;
        }
    }

    private void onPanelSeekBarAnimate(ValueAnimator valueAnimator) {
        ((SeekBar) lastFoundView.findViewById(2131296942)).setProgress(((Integer) valueAnimator.getAnimatedValue()).intValue());
    }

    private void closeFitTextPanel(RecyclerView recyclerView, ConstraintLayout layout_fittext2, View layout_fittext) {
        resetSelection(recyclerView);
        layout_fittext2.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.left_right_anim));
        overlayContainer.removeView(layout_fittext2);
    }

    private void onShadowSeekBarAnimate(ValueAnimator valueAnimator) {
        ((SeekBar) lastFoundView.findViewById(2131296942)).setProgress(((Integer) valueAnimator.getAnimatedValue()).intValue());
    }

    private void closeResolutionPanel(RecyclerView recyclerView, ConstraintLayout layout_resolution2, View layout_resolution) {
        resetSelection(recyclerView);
        layout_resolution2.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.left_right_anim));
        overlayContainer.removeView(layout_resolution2);
    }

    private void scrollToShadowColor(TextSticker textsticker) {
        toolsRecycler.D1(textsticker.getShadowColorPosition());
    }

    private void restoreFilterSelection(CategoryAdapter.Mode mode, RecyclerView recyclerView) {
        // Scrolls only when a filter is selected and the adapter is still in the mode this
        // callback was posted for.
        if (filterAdapter.getSelectedPosition() >= 0 && filterAdapter.getMode() == mode) {
            recyclerView.D1(filterAdapter.getSelectedPosition());
        }
    }

    private void onExitClicked(View view) {
        exitOnBackPressed();
    }

    private void onCategorySelected(RecyclerView recyclerView, RecyclerView recyclerView2, CategoryAdapter.Mode mode, int position) {
        // Tapping the mode that is already current does nothing.
        if (currentStyleMode != mode) {
            currentStyleMode = mode;
            recyclerView.D1(position);
            filterAdapter.setMode(mode, filterAdapter.getSelectedPosition());
            // Posted to the current thread's looper so the scroll runs on a later turn, after
            // setMode has taken effect.
            new Handler().post(() -> restoreFilterSelection(mode, recyclerView2));
        }
    }

    private void onSizeClicked(View view) {
        showSizeDialog();
    }

    private void scrollToFilterPosition(RecyclerView recyclerView) {
        recyclerView.D1(selectedFilterPosition);
    }

    private void onStyleClicked(View view) {
        showStickerList();
    }

    private void onFontSelected(RecyclerView recyclerView, int position_x, FontBean fontBean) {
        recyclerView.D1(position_x);
        drawView.setFont(fontBean.getFontName(), fontBean.getFontPath(), fontBean.isCustom(), position_x, editorController);
    }

    private void onSecondToolClicked(View view) {
        drawView.applyToHandling(currentPath);
    }

    private void onTaskChainSelected(RecyclerView recyclerView, TaskChain chain, View layoutSize, View layoutSize2) {
        ChainTask task = new ChainTask(this, recyclerView, chain, layoutSize);
        task.start();
    }

    private void onThirdToolClicked(View view) {
        drawView.updateHandling();
    }

    private void openFontStore(ImageView textStkrclose, View textStkrcustom) {
        // The loading layout is shown before the store opens. The performClick on the close view
        // then dismisses the text sticker panel.
        loadingLayout.setVisibility(View.VISIBLE);
        Intent intent = new Intent(MainActivity.this, FontStoreActivity2.class);
        fontStoreLauncher.launch(intent);
        textStkrclose.performClick();
    }

    private void onRemoveConfirmed(DialogInterface dialog, int which) {
        drawView.removeHandling();
        dialog.dismiss();
    }

    private void onBackgroundColorSelected(RecyclerView recyclerView, String str, int position2, OptionAdapter.OptionType option, boolean z) {
        // borderColor stores the list position, not a color value. scrollToBorderColor relies on
        // that.
        borderColor = position2;
        recyclerView.D1(position2);
        if (option == OptionAdapter.OptionType.COLOR) {
            backgroundColor = str;
            canvasFrame.setBackgroundColor(Color.parseColor(str));
            return;
        }
        // Any option other than a plain color switches the background to white and opens the color
        // picker.
        backgroundColor = "#FFFFFF";
        showColorPanel("#FFFFFF");
    }

    private void onFourthToolClicked(View view) {
        // Confirmation is asked only while the activity is alive. If it is finishing, the handled
        // sticker is removed without asking.
        if (!isFinishing()) {
            new H2.b_2(this).p(getString(R.string.are_you_sure)).h(getString(R.string.close_sticker))
                    .j(getString(R.string.no), (dialogInterface, i) -> dialogInterface.dismiss())
                    .m(getString(R.string.yes), this::onRemoveConfirmed).r();
            return;
        }
        drawView.removeHandling();
    }

    private void closeWatermarkPanel(RecyclerView recyclerView, ConstraintLayout layout_watermark2, View layout_watermark) {
        resetSelection(recyclerView);
        layout_watermark2.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.left_right_anim));
        overlayContainer.removeView(layout_watermark2);
    }

    /**
     * The loading layout is hidden on every branch that starts no task. When a task does start,
     * that task decides when to hide it.
     */
    private void onGalleryResult(ActivityResult result) {
        if (result.getResultCode() == RESULT_OK) {
            loadingLayout.setVisibility(View.VISIBLE);

            Intent data = result.getData();
            if (data != null && data.getData() != null) {
                new GalleryImageTask().execute(new Uri[]{data.getData()});
            }
            else
            {
                loadingLayout.setVisibility(View.GONE);
            }

        } else {
            loadingLayout.setVisibility(View.GONE);
        }
    }

    private void scrollToBorderColor(RecyclerView recyclerView) {
        recyclerView.D1(borderColor);
    }

    private void onDocumentResult(ActivityResult result) {
        if (result.getResultCode() == RESULT_OK) {
            loadingLayout.setVisibility(View.VISIBLE);

            Intent data = result.getData();
            if (data != null && data.getData() != null) {
                new DocumentImageTask().execute(new Uri[]{data.getData()});
            }
            else
            {
                loadingLayout.setVisibility(View.GONE);
            }

        } else {
            loadingLayout.setVisibility(View.GONE);
        }
    }

    private void onLayoutModeSelected(RecyclerView recyclerView, SeekBar seekBar, int layoutMode, int contrast) {
        this.layoutMode = layoutMode;
        this.contrast = contrast;
        recyclerView.D1(contrast);
        // Mode 0 fits the canvas, so the seek bar has nothing to adjust there.
        boolean isEnabled = layoutMode != 0;
        seekBar.setEnabled(isEnabled);
        // 1 means landscape or square, 0 means portrait. The first max is two thirds of the longer
        // side; for example, a 900x1200 canvas gives 800.
        double canvasScale = canvasWidth >= canvasHeight ? 1 : 0;
        seekBar.setMax((int) (canvasScale != 0 ? canvasWidth - (canvasWidth / 3.0D) : canvasHeight - (canvasHeight / 3.0D)));
        // Mode 0 fits the canvas; the other modes resize it by the seek bar's progress
        switch (layoutMode) {
            case 0:
                previousWidth = canvasWidth;
                heightRatio = canvasHeight;

                canvasParams = new FrameLayout.LayoutParams((int) canvasWidth, (int) canvasHeight);
                drawViewParams = new FrameLayout.LayoutParams((int) canvasWidth, (int) canvasHeight);
                gpuParams = new FrameLayout.LayoutParams((int) canvasWidth, (int) canvasHeight);

                // Landscape and square canvases are centred vertically in canvasAvailableHeight;
                // portrait ones are centred horizontally on screen. For example, 1400/2 - 720/2
                // gives a top margin of 340.
                if (canvasWidth > canvasHeight || canvasWidth == canvasHeight) {
                    canvasParams.topMargin = (int) (canvasAvailableHeight / 2 - canvasHeight / 2.0D);
                } else {
                    canvasParams.leftMargin = (int) (screenWidth / 2 - canvasWidth / 2.0D);
                }
                canvasFrame.setLayoutParams(canvasParams);
                drawView.setLayoutParams(drawViewParams);
                gpuImageView.setSize((int) canvasWidth, (int) canvasHeight);
                gpuImageView.setParam(gpuParams);
                break;
            case 1:
            case 2:
                if (canvasWidth == canvasHeight) {
                    applySquareLayoutSides(seekBar.getProgress(), layoutMode);
                } else {
                    if (canvasScale != 0) {
                        // h / (w / (2w/3)) reduces to two thirds of the height, so a 1200x900
                        // canvas gives 600. Modes 3 to 6 use this same max for any canvas that
                        // isn't square.
                        seekBar.setMax((int) (canvasHeight / (canvasWidth / (canvasWidth - (canvasWidth / 3.0D)))));
                    } else {
                        seekBar.setMax((int) (canvasWidth - (canvasWidth / 3.0D)));
                    }
                    applyLayoutSides(seekBar.getProgress(), layoutMode);
                }
                break;
            case 3:
            case 4:
                if (canvasWidth == canvasHeight) {
                    // A square canvas keeps the two-thirds max set above and uses the square
                    // variants.
                    applySquareLayoutEnds(seekBar.getProgress(), layoutMode);
                } else {
                    seekBar.setMax((int) (canvasHeight / (canvasWidth / (canvasWidth - (canvasWidth / 3.0D)))));
                    applyLayoutEnds(seekBar.getProgress(), layoutMode);
                }
                break;
            case 5:
                if (canvasWidth == canvasHeight) {
                    applySquareLayoutFrame(seekBar.getProgress(), layoutMode);
                } else {
                    seekBar.setMax((int) (canvasHeight / (canvasWidth / (canvasWidth - (canvasWidth / 3.0D)))));
                    applyLayoutFrame(seekBar.getProgress(), layoutMode);
                }
                break;
            case 6:
                if (canvasWidth == canvasHeight) {
                    applySquareLayoutFrame(seekBar.getProgress(), layoutMode);
                } else {
                    seekBar.setMax((int) (canvasHeight / (canvasWidth / (canvasWidth - (canvasWidth / 3.0D)))));
                    applyLayoutCenter(seekBar.getProgress());
                }
                break;
            default:
                break;
        }
    }

    private void onCropResult(ActivityResult result) {
        if (result.getResultCode() == RESULT_OK) {
            loadingLayout.setVisibility(View.VISIBLE);

            Intent data = result.getData();
            if (data != null) {
                // uCrop returns the cropped image under this extra key. The result is added as an
                // editable sticker named after its file.
                if (data.hasExtra("com.yalantis.ucrop.OutputUri")) {
                    Uri resultUri = (Uri) data.getParcelableExtra("com.yalantis.ucrop.OutputUri");
                    if (resultUri != null) {
                        String filePath = FileUtils.getPath(getApplicationContext(), resultUri);
                        if (filePath != null) {
                            drawView.addSticker(new Sticker(drawView, getApplicationContext(), new File(filePath).getName(), BitmapFactory.decodeFile(filePath)).setEditable(true).setType(StickerType.STICKER));
                        }
                        else
                        {
                            loadingLayout.setVisibility(View.GONE);
                        }
                    }
                    else
                    {
                        loadingLayout.setVisibility(View.GONE);
                    }
                }
                else
                {
                    loadingLayout.setVisibility(View.GONE);
                }
            }
            else
            {
                loadingLayout.setVisibility(View.GONE);
            }
        } else {
            loadingLayout.setVisibility(View.GONE);
        }
    }

    private void closeToolPanel(RecyclerView recyclerView, ConstraintLayout layout_tool2, View layout_tool) {
        resetSelection(recyclerView);
        layout_tool2.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.left_right_anim));
        overlayContainer.removeView(layout_tool2);
    }

    private void onPurchaseResult(ActivityResult result) {
        // The watermark is removed only once the ad-free purchase is recorded. The interstitial is
        // cleared whatever the result was.
        if (PurchaseStore.isAdFree(getApplicationContext()) && watermarkView != null) {
            watermarkView.setVisibility(View.GONE);
        }

        this.interstitialAd = null;
    }
}
