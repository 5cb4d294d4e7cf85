package com.privevel.postermaker;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ViewFlipper;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.common.BaseActivity;
import colors.ColorAdapter;
import colors.ColorItem;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.material.button.MaterialButton;
import com.privevel.postermaker.app.ApplicationClass;
import com.privevel.postermaker.style.extensions.AppUtils;
import com.privevel.postermaker.style.extensions.EditorTool;
import com.privevel.postermaker.style.extensions.KeyboardUtils;
import com.privevel.postermaker.style.extensions.ViewUtils;
import com.privevel.postermaker.style.views.WatermarkView;
import com.evrolix.mystickers.ADrawView;
import com.evrolix.mystickers.Sticker;
import com.evrolix.mystickers.TextSticker;

import e.h_2;
import fonts.FontLoader;
import java.util.Locale;
import jp.co.cyberagent.android.gpuimage.GPUImageView;

import listener.ImageLoadListener;
import loader.AppPreferences;
import me.khrystal.library.widget.CircleRecyclerView2;
import p0.Y_2;
import p0.m0_2;
import pub.devrel.easypermissions.EasyPermissions;
import seekbar.SeekBarChangeAdapter;
import template.TemplateBean;
import textsize.TextSizeAdapter;

/**
 * The poster editor screen. It sizes a canvas to fit the loaded image, stacks the image, drawing
 * and watermark layers on it, and slides tool panels up from the bottom of overlayContainer.
 */
public class MainActivity extends BaseActivity implements EasyPermissions.PermissionCallbacks, EasyPermissions.RationaleCallbacks {

    private String tempPath = null;
    public FontLoader editorController;
    ADrawView drawView;
    FrameLayout.LayoutParams canvasParams, drawViewParams, gpuParams;
    private FrameLayout canvasFrame;
    GPUImageView gpuImageView;
    WatermarkView watermarkView;
    ConstraintLayout editorLayout;
    MaterialButton removeButton;
    RelativeLayout overlayContainer;
    LinearLayout loadingLayout;

    private ConstraintLayout overlayLayout;
    HorizontalScrollView tabScroll;
    InterstitialAd interstitialAd;
    ApplicationClass application;
    private EditorHelper editorHelper;


    /**
     * Registered as a field initializer, because registerForActivityResult must run before the
     * activity is started.
     */
    ActivityResultLauncher cropLauncher = registerForActivityResult(new h_2(), result -> onCropResult(this, (ActivityResult) result));


    /**
     * -1 means no image has been measured yet. The canvas size stays 0 until it is fitted.
     */
    int sourceWidth = -1, sourceHeight = -1;
    int captureWidth = -1, captureHeight = -1;
    double canvasWidth = 0.0, canvasHeight = 0.0;
    double previousWidth = 1.0, heightRatio = 1.0;
    int screenWidth, canvasAvailableHeight;
    int iconPadding, halfPadding, bottomPadding, sidePadding;
    int templateIndex;
    TemplateBean imageMeta;
    EditorTool currentTab = EditorTool.BACKGROUND;
    EditorTool activeTool = EditorTool.NONE;

    int selectedCategoryPosition = -1;
    int filterValue = -1;
    int overlayIndex = -1;
    int layoutMode = 0;
    boolean filterChanged = false;

    private void selectEditorTab(int id) {
        // Every child of editorLayout must be a MaterialButton, or the cast throws. Click
        // listeners are reattached on each call, and only the button matching id stays selected.
        for (int i = 0; i < this.editorLayout.getChildCount(); i++) {
            MaterialButton materialButton = (MaterialButton) this.editorLayout.getChildAt(i);
            materialButton.setOnClickListener(view -> MainActivity.this.onTabClick(view));
            materialButton.setSelected(materialButton.getId() == id);
        }
    }

    int blendMode = 0;
    int intensityValue = 0;


    private void showShadowPanel() {
        ConstraintLayout relativeLayout = (ConstraintLayout) LayoutInflater.from(this).inflate(R.layout.linear_layout_shadow, null);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(-1, -2);
        // Rule 12 is ALIGN_PARENT_BOTTOM, which pins the panel to the bottom of overlayContainer.
        // Only the fact that the id is nonzero matters here. Width is MATCH_PARENT (-1) and height
        // is WRAP_CONTENT (-2).
        layoutParams.addRule(12, this.overlayContainer.getId());
        relativeLayout.setLayoutParams(layoutParams);
        this.overlayContainer.addView(relativeLayout);
        relativeLayout.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_up));
        relativeLayout.setClickable(true);
        RecyclerView recyclerView = (RecyclerView) relativeLayout.findViewById(R.id.rvShadowColor);
        SeekBar seekBar = (SeekBar) relativeLayout.findViewById(R.id.shadowAlphaSeekBar);
        SeekBar seekBar2 = (SeekBar) relativeLayout.findViewById(R.id.shadowAngleSeekBar);
        SeekBar seekBar3 = (SeekBar) relativeLayout.findViewById(R.id.shadowDistanceSeekBar);
        SeekBar seekBar4 = (SeekBar) relativeLayout.findViewById(R.id.shadowSizeSeekBar);
        ViewFlipper viewFlipper = (ViewFlipper) relativeLayout.findViewById(R.id.viewFlipperShadowCustomize);
        TextView textView = (TextView) relativeLayout.findViewById(R.id.tvAngle);
        TextView textView2 = (TextView) relativeLayout.findViewById(R.id.tvSize);
        TextView textView3 = (TextView) relativeLayout.findViewById(R.id.tvDistance);
        // The flipper's child indices follow the layout order, not the label order: angle is 0,
        // distance is 1 and size is 2.
        textView.setOnClickListener(view -> viewFlipper.setDisplayedChild(0));
        textView2.setOnClickListener(view -> viewFlipper.setDisplayedChild(2));
        textView3.setOnClickListener(view -> viewFlipper.setDisplayedChild(1));
        seekBar.setOnSeekBarChangeListener(new SeekBarChangeAdapter() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean z) {
                super.onProgressChanged(seekBar, i, z);
                // Only user drags are applied. Programmatic setProgress calls, such as the
                // defaults and the restore from the selected sticker, report fromUser false and
                // never write back into the sticker.
                if (z) {
                    MainActivity.this.drawView.setShadowBlur(AppUtils.percentToValueInt(i, 0.0f, 25.0f));
                }
            }
        });
        seekBar2.setOnSeekBarChangeListener(new SeekBarChangeAdapter() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean z) {
                super.onProgressChanged(seekBar, i, z);
                if (z) {
                    MainActivity.this.drawView.setShadowAlpha(i);
                }
            }
        });
        seekBar3.setOnSeekBarChangeListener(new SeekBarChangeAdapter() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean z) {
                super.onProgressChanged(seekBar, i, z);
                if (z) {
                    MainActivity.this.drawView.setShadowXPosition(AppUtils.percentToValueInt(i, -10.0f, 10.0f));
                }
            }
        });
        // 50 is the middle of the default 0..100 range, which is the centre of -10..10. It is set
        // after the listener, but because it is not from the user, no offset is pushed.
        seekBar3.setProgress(50);
        seekBar4.setOnSeekBarChangeListener(new SeekBarChangeAdapter() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean z) {
                super.onProgressChanged(seekBar, i, z);
                if (z) {
                    MainActivity.this.drawView.setShadowYPosition(AppUtils.percentToValueInt(i, -10.0f, 10.0f));
                }
            }
        });
        seekBar4.setProgress(50);
        ColorAdapter bVar = new ColorAdapter(
                this.getApplicationContext(),
                -1,
                false,
                (str, i, type, z) -> {
                    MainActivity.this.onColorItemSelected(
                            recyclerView,
                            str,
                            i,
                            type,
                            z
                    );
                }
        );
        recyclerView.setLayoutManager(
                ViewUtils.createLinearManager(
                        getApplicationContext()
                )
        );
        recyclerView.setAdapter(bVar);
        relativeLayout.findViewById(R.id.tvCancelCrop2).setOnClickListener(view -> MainActivity.this.dismissLinearPanel(recyclerView, relativeLayout, view));
        ADrawView aDrawView = this.drawView;
        if (aDrawView != null && aDrawView.getHandlingBean() != null && this.drawView.getHandlingBean() instanceof TextSticker) {
            // A negative shadow colour position means no palette entry is stored, so nothing is
            // highlighted or scrolled to.
            if (((TextSticker) this.drawView.getHandlingBean()).getShadowColorPosition() >= 0) {
                bVar.setSelectedPosition(((TextSticker) this.drawView.getHandlingBean()).getShadowColorPosition());
                // The scroll is delayed by 100 ms so the adapter has laid out its items before the
                // selected one is brought into view.
                new Handler().postDelayed(
                        () -> {
                            scrollToSelectedSticker(
                                    recyclerView
                            );
                        },
                        100
                );
            }
            // Restores the bars with valueToPercent over the same bounds used in the listeners
            // (-10..10 and 0..25). If a range changes in one place, it must change in the other
            // too.
            seekBar3.setProgress((int) AppUtils.valueToPercent(((TextSticker) this.drawView.getHandlingBean()).getShadowX(), -10.0f, 10.0f));
            seekBar4.setProgress((int) AppUtils.valueToPercent(((TextSticker) this.drawView.getHandlingBean()).getShadowY(), -10.0f, 10.0f));
            seekBar.setProgress((int) AppUtils.valueToPercent(((TextSticker) this.drawView.getHandlingBean()).getShadowWidth(), 0.0f, 25.0f));
            seekBar2.setProgress(((TextSticker) this.drawView.getHandlingBean()).getShadowAlpha());
        }
    }

    private void scrollOverlayTo(RecyclerView overlayRecycler) {
        overlayRecycler.D1(overlayIndex);
    }


    private void loadSourceImage(String imagePath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // inJustDecodeBounds reads only the image size, not its pixels. If a decode fails,
        // outWidth and outHeight come back as -1.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(tempPath, options);
        sourceWidth = options.outWidth;
        sourceHeight = options.outHeight;
        filterChanged = false;
        BitmapFactory.Options options2 = new BitmapFactory.Options();
        options2.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, options2);
        int imgWidth = options2.outWidth;
        int imgHeight = options2.outHeight;
        // The capture size comes from imagePath, while the source size comes from tempPath. The
        // canvas is fitted to the capture size.
        captureWidth = imgWidth;
        captureHeight = imgHeight;
        double[] fitRatio = ViewUtils.fitRatio(
                screenWidth,
                canvasAvailableHeight,
                imgWidth,
                imgHeight
        );
        canvasWidth = fitRatio[0];
        canvasHeight = fitRatio[1];
        // Keep the canvas dimensions even
        if (((int) canvasWidth) % 2 != 0) {
            canvasWidth -= 1.0f;
        }
        if (((int) canvasHeight) % 2 != 0) {
            canvasHeight -= 1.0f;
        }
        // Stored as truncated ints, so that these match the pixel sizes handed to the views.
        previousWidth = (double) ((int) canvasWidth);
        heightRatio = (double) ((int) canvasHeight);
        canvasParams = new FrameLayout.LayoutParams(
                (int) canvasWidth,
                (int) canvasHeight
        );
        // Centres the canvas in the available area. For example, a screen width of 1080 and a
        // canvas width of 720 give a left margin of 180.
        canvasParams.leftMargin = (int) (screenWidth / 2.0f - ((int) canvasWidth) / 2.0f);
        canvasParams.topMargin = (int) (canvasAvailableHeight / 2.0f - ((int) canvasHeight) / 2.0f);
        canvasFrame.setLayoutParams(
                canvasParams
        );
        drawViewParams = new FrameLayout.LayoutParams(
                (int) canvasWidth,
                (int) canvasHeight
        );
        drawView.setLayoutParams(
                drawViewParams
        );
        gpuParams = new FrameLayout.LayoutParams(
                (int) canvasWidth,
                (int) canvasHeight
        );
        gpuImageView.setSize(
                (int) canvasWidth, (int) canvasHeight
        );
        gpuImageView.setParam(
                gpuParams
        );
        watermarkView.setDimens(
                new int[]{(int) canvasWidth, (int) canvasHeight}
        );
        // The image is applied by a separate task. resetFilterState is posted, so it runs on a
        // later main-loop message, after this method has returned.
        ImageApplyTask imageApplyThread = new ImageApplyTask();
        imageApplyThread.start(
                imagePath
        );
        new Handler().post(() -> {
            resetFilterState();
        }
        );
    }


    private void showStrokePanel() {
        ConstraintLayout strokeLayout = (ConstraintLayout) LayoutInflater.from(this).inflate(R.layout.linear_layout_stroke, null);
        strokeLayout.setClickable(true);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(-1, -2);
        layoutParams.addRule(12, this.overlayContainer.getId());
        strokeLayout.setLayoutParams(layoutParams);
        this.overlayContainer.addView(strokeLayout);
        strokeLayout.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_up));
        RecyclerView colorRecycler = strokeLayout.findViewById(R.id.rvStrokeColor);
        SeekBar strokeSizeSeekBar = strokeLayout.findViewById(R.id.strokeSizeSeekBar);
        strokeSizeSeekBar.setOnSeekBarChangeListener(new SeekBarChangeAdapter() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean z) {
                super.onProgressChanged(seekBar, i, z);
                // Unlike the other panels' listeners, this one also requires the selection to be a
                // TextSticker before applying a width in 0..80.
                if (z && MainActivity.this.drawView.getHandlingBean() != null && (MainActivity.this.drawView.getHandlingBean() instanceof TextSticker)) {
                    MainActivity.this.drawView.setTextStrokeWidth(AppUtils.percentToValue(i, 0.0f, 80.0f));
                }
            }
        });
        strokeLayout.findViewById(R.id.tvCancelCrop5).setOnClickListener(view -> MainActivity.this.dismissStrokePanel(colorRecycler, strokeLayout, view));
        colorRecycler.setLayoutManager(ViewUtils.createLinearManager(getApplicationContext()));
        ColorAdapter bVar = new ColorAdapter(this.getApplicationContext(), 0, false, (str, i, type, z) -> {
            MainActivity.this.onStrokeColorSelected(colorRecycler, strokeSizeSeekBar, str, i, type, z);
        });
        colorRecycler.setAdapter(bVar);
        ADrawView aDrawView = this.drawView;
        if (aDrawView != null && aDrawView.getHandlingBean() != null && this.drawView.getHandlingBean() instanceof TextSticker) {
            strokeSizeSeekBar.setProgress((int) AppUtils.valueToPercent(((TextSticker) this.drawView.getHandlingBean()).getStrokeWidth(), 0.0f, 80.0f));
            // Posted so the call runs after colorRecycler's first layout.
            colorRecycler.post(() -> {
                colorRecycler.D1(0);
            });
        }
    }


    private void dismissCirclePanel(CircleRecyclerView2 circleIndicator, View linearlayoutLayout, View clickedView) {
        this.onPanelClosed(circleIndicator);
        linearlayoutLayout.startAnimation(AnimationUtils.loadAnimation(this.getApplicationContext(), R.anim.slide_down));
        this.overlayContainer.removeView(linearlayoutLayout);
        circleIndicator.K1();
    }


    private void applyTemplate(TemplateBean template) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(tempPath, options);
        int imgWidth = options.outWidth;
        sourceWidth = imgWidth;
        int imgHeight = options.outHeight;
        sourceHeight = imgHeight;
        // Here the capture and source sizes are the same, because both come from tempPath.
        captureWidth = imgWidth;
        captureHeight = imgHeight;
        double[] fitRatio = ViewUtils.fitRatio(screenWidth, canvasAvailableHeight, imgWidth, imgHeight);
        canvasWidth = fitRatio[0];
        canvasHeight = fitRatio[1];
        if (((int) canvasWidth) % 2 != 0) {
            canvasWidth -= 1.0f;
        }
        if (((int) canvasHeight) % 2 != 0) {
            canvasHeight -= 1.0f;
        }
        // Unlike loadSourceImage, this keeps the double values without truncating them.
        previousWidth = canvasWidth;
        heightRatio = canvasHeight;
        canvasParams = new FrameLayout.LayoutParams((int) canvasWidth, (int) canvasHeight);
        canvasParams.leftMargin = (int) (screenWidth / 2.0f - ((int) canvasWidth) / 2.0f);
        canvasParams.topMargin = (int) (canvasAvailableHeight / 2.0f - ((int) canvasHeight) / 2.0f);
        canvasFrame.setLayoutParams(canvasParams);
        drawViewParams = new FrameLayout.LayoutParams((int) canvasWidth, (int) canvasHeight);
        drawView.setLayoutParams(drawViewParams);
        gpuParams = new FrameLayout.LayoutParams((int) canvasWidth, (int) canvasHeight);
        gpuImageView.setParam(gpuParams);
        gpuImageView.setSize((int) canvasWidth, (int) canvasHeight);
        watermarkView.setDimens(new int[]{(int) canvasWidth, (int) canvasHeight});
        try {
            AppPreferences.getInstance().loadImage("file://" + tempPath, new ImageLoadListener() {
                @Override
                public void onLoadingComplete(String str, View view, Bitmap bitmap) {
                    super.onLoadingComplete(str, view, bitmap);
                    // Guards against a failed load (null bitmap) and against a view that is
                    // already gone.
                    if (bitmap != null && MainActivity.this.gpuImageView != null) {
                        MainActivity.this.gpuImageView.setImage(bitmap);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        new Handler().post(() -> {
            restoreState(template);
        });
        // bringToFront moves drawView to the end of its parent's children so it draws last, above
        // the image layer.
        this.drawView.bringToFront();
    }


    private void showTextPanel() {
        ConstraintLayout alignmentLayout = (ConstraintLayout) LayoutInflater.from(this).inflate(R.layout.linear_layout_alignment, null);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(-1, -2);
        layoutParams.addRule(12, this.overlayContainer.getId());
        alignmentLayout.setLayoutParams(layoutParams);
        this.overlayContainer.addView(alignmentLayout);
        alignmentLayout.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_up));
        alignmentLayout.setClickable(true);
        ImageView leftAlign = alignmentLayout.findViewById(R.id.ivLeftAlign);
        ImageView centerAlign = alignmentLayout.findViewById(R.id.ivCenterAlign);
        ImageView rightAlign = alignmentLayout.findViewById(R.id.ivRightAlign);
        leftAlign.setOnClickListener(view -> onLeftAlignClick(leftAlign, centerAlign, rightAlign, view));
        centerAlign.setOnClickListener(view -> onCenterAlignClick(leftAlign, centerAlign, rightAlign, view));
        rightAlign.setOnClickListener(view -> onRightAlignClick(leftAlign, centerAlign, rightAlign, view));
        SeekBar lineSpaceSeekBar = alignmentLayout.findViewById(R.id.sbLineSpace);
        lineSpaceSeekBar.setMax(100);
        // setMax(100) comes first so that 50 lands at the midpoint. For line spacing in -100..100,
        // that is 0.
        lineSpaceSeekBar.setProgress(50);
        lineSpaceSeekBar.setOnSeekBarChangeListener(new SeekBarChangeAdapter() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean z) {
                super.onProgressChanged(seekBar, i, z);
                if (z) {
                    MainActivity.this.drawView.setLineSpacing(AppUtils.percentToValueInt(i, -100.0f, 100.0f));
                }
            }
        });
        SeekBar letterSpacingSeekBar = alignmentLayout.findViewById(R.id.sbLetterSpace);
        letterSpacingSeekBar.setMax(100);
        // The midpoint of -0.3..1.0 is 0.35, not zero, so 50 is not a neutral spacing here.
        letterSpacingSeekBar.setProgress(50);
        letterSpacingSeekBar.setOnSeekBarChangeListener(new SeekBarChangeAdapter() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean z) {
                super.onProgressChanged(seekBar, i, z);
                if (z) {
                    MainActivity.this.drawView.setLetterSpacing(AppUtils.percentToValueInt(i, -0.3f, 1.0f));
                }
            }
        });
        alignmentLayout.findViewById(R.id.tvCancelCrop).setOnClickListener(view -> MainActivity.this.dismissAlignmentPanel(alignmentLayout, view));
        ADrawView aDrawView = this.drawView;
        if (aDrawView != null && aDrawView.getHandlingBean() != null && this.drawView.getHandlingBean() instanceof TextSticker) {
            // Align codes are 0 for left, 1 for centre and 2 for right. Exactly one icon is
            // selected, and none if the code is outside that range.
            leftAlign.setSelected(((TextSticker) this.drawView.getHandlingBean()).getTextAlign() == 0);
            centerAlign.setSelected(((TextSticker) this.drawView.getHandlingBean()).getTextAlign() == 1);
            rightAlign.setSelected(((TextSticker) this.drawView.getHandlingBean()).getTextAlign() == 2);
            lineSpaceSeekBar.setProgress((int) AppUtils.valueToPercent(((TextSticker) this.drawView.getHandlingBean()).getLineSpacing(), -100.0f, 100.0f));
            letterSpacingSeekBar.setProgress((int) AppUtils.valueToPercent(((TextSticker) this.drawView.getHandlingBean()).getLetterSpacing(), -0.3f, 1.0f));
        }
    }

    private void onColorItemSelected(RecyclerView recyclerView, String str, int i, ColorItem.Type type, boolean z) {
        recyclerView.D1(i);
        switch (type) {
            case COLOR:
                drawView.setShadowColor(str, i);
                return;
            case COLOR_PICKER:
                // The picker starts from the sticker's shadow colour, or from black when no text
                // sticker is selected.
                MainActivity.this.showColorPanel((MainActivity.this.drawView.getHandlingBean() == null || !(MainActivity.this.drawView.getHandlingBean() instanceof TextSticker)) ? "#000000" : ((TextSticker) MainActivity.this.drawView.getHandlingBean()).getShadowColor());
                return;
            default:
                return;
        }
    }


    /**
     * Recomputes the canvas layout for the current layoutMode, starting from startIndex.
     */
    private void applyLayoutMode(int startIndex) {
        switch (this.layoutMode) {
            case 0:
                previousWidth = canvasWidth;
                heightRatio = canvasHeight;

                canvasParams = new FrameLayout.LayoutParams((int) canvasWidth, (int) canvasHeight);
                drawViewParams = new FrameLayout.LayoutParams((int) canvasWidth, (int) canvasHeight);
                gpuParams = new FrameLayout.LayoutParams((int) canvasWidth, (int) canvasHeight);

                // Mode 0 resets to the full canvas. Square or landscape canvases are centred
                // vertically only, and portrait ones horizontally only; the other margin stays 0.
                // For example, a canvas 720 high in 1500 of available height gets a top margin of
                // 750 - 360 = 390.
                if (canvasWidth > canvasHeight || canvasWidth == canvasHeight) {
                    canvasParams.topMargin = (int) (canvasAvailableHeight / 2.0f - canvasHeight / 2.0d);
                } else {
                    canvasParams.leftMargin = (int) (screenWidth / 2.0f - canvasWidth / 2.0d);
                }

                canvasFrame.setLayoutParams(canvasParams);
                drawView.setLayoutParams(drawViewParams);
                gpuImageView.setSize((int) canvasWidth, (int) canvasHeight);
                gpuImageView.setParam(gpuParams);
                break;

            case 1:
            case 2:
                // Each layout mode has one path for a square canvas and another for a non-square
                // one. A mode outside 0..6 changes nothing.
                if (canvasWidth == canvasHeight) {
                    layoutCanvasTopBottomMargins(startIndex, this.layoutMode);
                } else {
                    layoutCanvasVerticalFit(startIndex, this.layoutMode);
                }
                break;

            case 3:
            case 4:
                if (canvasWidth == canvasHeight) {
                    layoutCanvasSplitMargins(startIndex, this.layoutMode);
                } else {
                    layoutCanvasSideMargins(startIndex, this.layoutMode);
                }
                break;

            case 5:
                if (canvasWidth == canvasHeight) {
                    layoutCanvasVerticalMargins(startIndex, this.layoutMode);
                } else {
                    layoutCanvasOverlayMargins(startIndex, this.layoutMode);
                }
                break;

            case 6:
                if (canvasWidth == canvasHeight) {
                    layoutCanvasVerticalMargins(startIndex, this.layoutMode);
                } else {
                    layoutCanvasHorizontalInset(startIndex);
                }
                break;
        }
    }


    private void showTextSizePanel() {
        View textSizePanel = LayoutInflater.from(this).inflate(R.layout.pop_up_text_size, null);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-1, -2);
        // Rule 6 is ALIGN_TOP. Together with the bottom rule, the panel's top edge lines up with
        // overlayLayout and its bottom with the container, so it stretches between them.
        params.addRule(6, this.overlayLayout.getId());
        params.addRule(12, this.overlayContainer.getId());
        textSizePanel.setLayoutParams(params);
        this.overlayContainer.addView(textSizePanel);
        textSizePanel.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_up));
        textSizePanel.setClickable(true);
        TextView sizeLabel = textSizePanel.findViewById(R.id.tvTextSize);
        sizeLabel.setText(R.string.text_size);
        CircleRecyclerView2 circleRecycler = textSizePanel.findViewById(R.id.circleHomeBottomIndicator);
        ((ImageView) textSizePanel.findViewById(R.id.ivOkText)).setOnClickListener(view -> dismissTextSizePanel(circleRecycler, textSizePanel, view));
        // Orientation 0 is horizontal, which is what the circle scroller needs.
        circleRecycler.setLayoutManager(new LinearLayoutManager(getApplicationContext(), 0, false));
        circleRecycler.setViewMode(new CircleRecyclerView2.g_2());
        circleRecycler.setNeedCenterForce(false);
        circleRecycler.setNeedLoop(true);
        circleRecycler.setOnScrollListener(new CircleRecyclerView2.f_2() {
            @Override
            public void a(int i, int i2, boolean z) {
                super.a(i, i2, z);
                // A positive i is passed as the direction flag of the size change. The returned
                // text replaces the label.
                sizeLabel.setText(MainActivity.this.drawView.changeTextSize(z, i > 0));
            }
        });
        findViewById(R.id.ivTextSizeMinus).setOnClickListener(view -> {
            circleRecycler.setManualScroll(true);
            circleRecycler.S1();
        });
        findViewById(R.id.ivTextSizePlus).setOnClickListener(view -> {
            circleRecycler.setManualScroll(true);
            circleRecycler.R1();
        });
        circleRecycler.setAdapter(new TextSizeAdapter(getApplicationContext()));
        ADrawView aDrawView = this.drawView;
        if (aDrawView != null && aDrawView.getHandlingBean() != null) {
            // TextSticker is tested before Sticker, so a text sticker always shows px, even if it
            // is also a Sticker.
            if (this.drawView.getHandlingBean() instanceof TextSticker) {
                // Locale.ENGLISH keeps the digits ASCII whatever the device locale is.
                sizeLabel.setText(String.format(Locale.ENGLISH, "%d px", new Object[]{Integer.valueOf((int) ((TextSticker) this.drawView.getHandlingBean()).getTextSize())}));
            } else if (this.drawView.getHandlingBean() instanceof Sticker) {
                // Shows the scaled width as a percentage of element 0 of getScreenSizes(). For
                // example, a width of 540 against 1080 shows "50 %". The %% produces a literal
                // percent sign.
                sizeLabel.setText(String.format(Locale.ENGLISH, "%d %%", new Object[]{Integer.valueOf((int) ((((Sticker) this.drawView.getHandlingBean()).getScaledWidth() * 100.0f) / application.getScreenSizes()[0]))}));
            }
        }
    }

    private void dismissLinearPanel(RecyclerView i, ConstraintLayout view, View linearlayoutLayout) {
        this.onPanelClosed(i);
        view.startAnimation(AnimationUtils.loadAnimation(this.getApplicationContext(), R.anim.slide_down));
        this.overlayContainer.removeView(view);
    }


    private void finishWithTemplate() {
        Intent resultIntent = new Intent();
        resultIntent.putExtra("position", templateIndex);
        resultIntent.putExtra("template", imageMeta);
        // -1 is RESULT_OK. The caller receives the template position and its bean.
        setResult(-1, resultIntent);
        finish();
    }

    private void setupInsets() {
        m0_2.b(getWindow(), false);
        Y_2.A0(this.overlayContainer, (view, insets) -> {
            return MainActivity.this.applyWindowInsets(view, insets);
        });
    }

    /**
     * Casts without checking. It is reached only from the delayed post in showShadowPanel, which
     * runs after a TextSticker check.
     */
    private void scrollToSelectedSticker(RecyclerView i) {
        i.D1(((TextSticker) this.drawView.getHandlingBean()).getShadowColorPosition());
    }

    private void showTextEditDialog(TextSticker textSticker) {
        Dialog bottomSheetDialog = new Dialog(this);
        // Feature 1 is FEATURE_NO_TITLE. It has to be requested before setContentView, or the
        // window rejects it.
        bottomSheetDialog.requestWindowFeature(1);
        bottomSheetDialog.setContentView(R.layout.bottom_sheet_dialog);
        if (bottomSheetDialog.getWindow() != null) {
            // -1 by -1 makes the dialog window fill the screen.
            bottomSheetDialog.getWindow().setLayout(-1, -1);
        }
        EditText editText = bottomSheetDialog.findViewById(R.id.etEntry);
        // A null sticker leaves the field empty, for entering new text.
        if (textSticker != null) {
            editText.setTypeface(textSticker.getTypeface());
            editText.requestFocus();
            editText.setText(textSticker.getText());
        }
        ((ImageView) bottomSheetDialog.findViewById(R.id.tvDone)).setOnClickListener(view -> {
            this.onTextConfirm(editText, textSticker, bottomSheetDialog, view);
        });
        // The keyboard is opened once the dialog is shown and closed on every dismiss, including
        // the close button.
        bottomSheetDialog.setOnShowListener(dialogInterface -> KeyboardUtils.showKeyboard(editText));
        ((ImageView) bottomSheetDialog.findViewById(R.id.btnClose)).setOnClickListener(view -> {
            bottomSheetDialog.dismiss();
        });
        bottomSheetDialog.setOnDismissListener(dialogInterface -> {
            KeyboardUtils.hideKeyboard(editText);
        });
        // Showing a dialog for a finishing activity would fail or leak its window, so it is
        // skipped.
        if (!this.isFinishing()) {
            bottomSheetDialog.show();
        }
    }
}
