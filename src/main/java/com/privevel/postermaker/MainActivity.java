/*
 * Edits a saved poster template: onCreate reads a TemplateBean and its folder from the Intent,
 * fits the background into the space above the tools, and shows it in a GPUImageView under an
 * ADrawView that holds the text, sticker and artwork items. Tab buttons and tool buttons inflate
 * panels into overlayContainer. Each panel wires its seek bars and adapters to drawView or to the
 * FilterManager, and activeTool records which panel is open so a back press or a cleared selection
 * can close it through selectSectionTool. The panels write shared fields that the save tasks read
 * later: canvas sizes, layoutMode, backgroundColor, and the filter, texture and tint selections.
 * Leaving the editor runs TemplateSaveTask, then ThumbnailSaveTask and possibly
 * ScreenshotSaveTask, and finishes with the updated template as the result. Export runs
 * TemplateSaveTask, then ImageSaveTask, and opens PreviewActivity.
 */
package com.privevel.postermaker;

import android.Manifest;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import filters.OverlayAdapter;
import filters.CategoryAdapter;
import filters.FilterAdapter;
import filters.FilterManager;
import filters.TextureAdapter;
import colors.ColorAdapter;
import colors.ColorItem;
import fontpicker.FontAdapter;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.privevel.postermaker.app.ApplicationClass;
import com.privevel.postermaker.artwork.ArtworkActivity;
import com.privevel.postermaker.font.FontStoreActivity2;
import com.privevel.postermaker.font.beans.FontBean;
import com.privevel.postermaker.preview.PreviewActivity;
import com.privevel.postermaker.settings.UpgradeToProActivity;
import com.privevel.postermaker.sticker.StickerActivity;
import com.privevel.postermaker.style.extensions.AppUtils;
import com.privevel.postermaker.style.extensions.EditorTool;
import com.privevel.postermaker.style.extensions.FileUtils2;
import com.privevel.postermaker.style.extensions.ImageFilesKt;
import com.privevel.postermaker.style.extensions.ImageSaveResult;
import com.privevel.postermaker.style.extensions.InternetDialogKt;
import com.privevel.postermaker.style.extensions.KeyboardUtils;
import com.privevel.postermaker.style.extensions.PurchaseStore;
import com.privevel.postermaker.style.extensions.ShareUtils;
import com.privevel.postermaker.style.extensions.ViewUtils;
import com.privevel.postermaker.style.views.ColorPickerViewHorizontal;
import com.privevel.postermaker.style.views.ImageViewContinueTouch;
import com.privevel.postermaker.style.views.WatermarkView;
import com.evrolix.mystickers.ADrawView;
import com.evrolix.mystickers.Sticker;
import com.evrolix.mystickers.AbstractSticker;
import com.evrolix.mystickers.TextSticker;
import com.yalantis.ucrop.util.FileUtils;
import app.common.AdConfigManager;
import app.common.BaseActivity;
import app.common.ImageFileUtils;
import common.FontLoader;
import common.StickerType;
import editor.EditorTouchListener;
import helper.StickerListener;
import listeners.SimpleAnimationListener;
import listeners.SimpleSeekListener;
import rotation.CircleAdapter;
import stickers.ui.StickerAdapter;
import tasks.BackgroundTask;
import tasks.ParamTask;
import template.TemplateBean;
import touch.ItemTouchCallback;
import ui.adapters.AlignmentAdapter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageView;
import kotlin.Pair;
import me.khrystal.library.widget.CircleRecyclerView2;
import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;
public class MainActivity extends BaseActivity implements EasyPermissions.PermissionCallbacks, EasyPermissions.RationaleCallbacks {
    /**
     * Screen width in pixels, taken from the application's screen sizes in initDimensions.
     */
    int defaultWidth;
    InterstitialAd interstitialAd;
    /**
     * Set to 1.2 times buttonSize in initDimensions and used there to derive gapSize.
     */
    int pendingHeight;
    /**
     * Root view of the panel most recently looked up by selectSectionTool or by the gesture
     * callbacks. The panel seek-bar animators read their SeekBar through it, so it has to point at
     * a live panel when they run.
     */
    View lastFoundView;
    /**
     * One fifth of pendingHeight plus baseWidth, computed once in initDimensions.
     */
    int gapSize;
    /**
     * The list that the scrollTo helpers scroll to a stored colour, font or stroke position.
     */
    RecyclerView toolsRecycler;
    /**
     * Target of the sticker, text and stroke ValueAnimator callbacks, which copy each animated
     * integer into its progress.
     */
    SeekBar adjustSeekBar;
    /**
     * 64 dp converted to pixels. Most other sizes in initDimensions are derived from it.
     */
    int buttonSize;
    /**
     * Colour that the colour panel starts from when it is opened from the sticker colour list. It
     * is black unless the handled item reports a text colour.
     */
    String pickedColor;
    /**
     * Height of the tool area and of several panels, computed as buttonSize times 2.2 plus
     * halfPadding. If buttonSize is 192 and buttonPadding is 48, (int)(192 + 230.4) gives 422, and
     * adding 24 gives 446.
     */
    int brushSize;
    /**
     * brushSize minus buttonSize, used as the height of the tab strip and of the bottom tools row.
     * With the numbers above it is 446 - 192 = 254.
     */
    int cropLeft;
    /**
     * Vertical space the canvas is fitted into: the screen height minus buttonSize, brushSize, the
     * status bar and halfPadding. Every resize method centres the canvas frame in this height and
     * caps its growth at it.
     */
    int canvasAvailableHeight;
    /**
     * Screen width in pixels. The resize methods use it to centre the frame horizontally and to
     * cap its width.
     */
    int screenWidth;
    /**
     * Nine percent of the screen height, truncated to int.
     */
    int cropBottom;
    /**
     * Sixteen percent of the screen height, truncated to int.
     */
    int bottomPadding;
    /**
     * cropBottom divided by 2.5 and truncated. A cropBottom of 210 gives 84.
     */
    int selectedOption;
    HorizontalScrollView tabScroll;
    /**
     * Tool area above the bottom edge. initTabLayout sets its height to brushSize, and panels that
     * add an ALIGN_TOP rule against it take its top edge as their own.
     */
    private ConstraintLayout overlayLayout;
    /**
     * Container of the canvas. initTabLayout sizes it to screenWidth by canvasAvailableHeight.
     */
    private FrameLayout canvasContainer;
    MaterialButton exitButton;
    /**
     * Frame holding the canvas. Its background colour shows wherever a layout mode makes the frame
     * larger than the image.
     */
    private FrameLayout canvasFrame;
    MaterialButton applyButton;
    /**
     * Row of tool buttons. Each child is a MaterialButton whose tag is the letter of the tab it
     * belongs to, and only the buttons of the current tab are visible.
     */
    private LinearLayout bottomToolsLayout;
    /**
     * Opens the layers list that shows drawView's stickers.
     */
    MaterialButton actionButton;
    /**
     * Duplicates the item drawView is handling, passing the template folder so the copy's files
     * resolve there.
     */
    MaterialButton copyButton;
    MaterialButton flipButton;
    MaterialButton deleteButton;
    /**
     * Overlay drawn on the canvas. ImageSaveTask also paints it into exports while it is visible.
     */
    WatermarkView watermarkView;
    /**
     * Font cache shared with drawView, the font adapters and FontDeleteTask.
     */
    public FontLoader fontLoader;
    /**
     * Shows the background with filterManager's current filter applied. The save tasks capture
     * their background bitmap from it.
     */
    GPUImageView gpuImageView;
    /**
     * Progress overlay. Besides signalling work, its visibility decides whether a back press
     * cancels running save tasks or closes panels.
     */
    LinearLayout loadingLayout;
    /**
     * Layer holding the text, sticker and artwork items. It reports selection and gestures through
     * EditorEventListener.
     */
    ADrawView drawView;
    /**
     * Kept in a field so exitOnBackPressed can cancel it while the loading overlay is up.
     */
    private ImageSaveTask imageSaveTask;
    private ThumbnailSaveTask thumbnailSaveTask;
    /**
     * Layout parameters for canvasFrame, drawView and gpuImageView. Every resize builds new
     * instances and applies them.
     */
    FrameLayout.LayoutParams canvasParams;
    FrameLayout.LayoutParams gpuParams;
    FrameLayout.LayoutParams drawViewParams;
    /**
     * A quarter of buttonPadding, truncated.
     */
    int quarterPadding;
    int iconPadding;
    int halfPadding;
    /**
     * Raw 0 to 10 progress of the tint opacity bar. The FilterManager always receives ten times
     * this value.
     */
    int overlayOpacity;
    /**
     * Holds the filter chain shown in gpuImageView. resetFilterState and restoreState replace it
     * with a new instance, so code must always read the current field and never keep an older
     * reference.
     */
    FilterManager filterManager;
    ApplicationClass application;
    /**
     * 12 dp in pixels. Half of it becomes iconPadding.
     */
    int smallIconPx;
    /**
     * Created once in initAdapters and reused each time a panel opens. Their selections therefore
     * survive closing and reopening a panel.
     */
    CategoryAdapter categoryAdapter;
    int buttonPadding;
    FilterAdapter filterAdapter;
    TextureAdapter textureAdapter;
    OverlayAdapter overlayAdapter;
    /**
     * Template from the Intent. TemplateSaveTask writes the editor state into it, and
     * finishWithTemplate returns it to the caller.
     */
    TemplateBean imageMeta;
    /**
     * Template folder path ending in a slash. Copied items, thumbnails and screenshots are written
     * here, and TemplateSaveTask deletes files in it that are not listed as kept.
     */
    String currentPath;
    /**
     * Screen width copied in initDimensions.
     */
    int canvasMinWidth;
    /**
     * Equal to buttonSize. It is the minimum height of most panels and the divisor for
     * templateScale in the save tasks' default layout branch.
     */
    int baseWidth;
    /**
     * Root RelativeLayout. Every panel is added to it and removed from it, and applyWindowInsets
     * pads it by the system bars.
     */
    RelativeLayout overlayContainer;

    /**
     * Receives the gallery pick for a new background and hands it to onBackgroundPicked.
     */
    ActivityResultLauncher<Intent> backgroundPickLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> onBackgroundPicked(result)
    );

    /**
     * Size of the background as fitted on screen, forced to even integers. The resize methods
     * derive everything from these and never change them.
     */
    double canvasWidth = 0.0;
    double canvasHeight = 0.0;
    /**
     * Size of the canvas frame after the current layout mode. The save tasks scale output from it.
     * It starts at 1.0, not 0, so a division by it does not divide by zero before the first
     * layout.
     */
    double canvasFrameWidth = 1.0;
    double canvasFrameHeight = 1.0;
    /**
     * The tool whose panel was opened last. It stays NONE until a tool button is pressed, and
     * exitOnBackPressed saves at once while it is NONE.
     */
    EditorTool activeTool = EditorTool.NONE;
    /**
     * Index in the filter list, with -1 meaning no filter chosen.
     */
    int selectedFilterPosition = -1;
    /**
     * Hex colour of the canvas frame. The save tasks pass it to Color.parseColor, so it must stay
     * a string that method accepts.
     */
    String backgroundColor = "#000000";
    /**
     * Despite its type, this holds the position in the background colour list of the last pick,
     * not a colour value.
     */
    int borderColor = 0;
    /**
     * Layout mode 0 to 6. Mode 0 fits the canvas, 1 and 2 resize vertically, 3 and 4 horizontally,
     * and 5 and 6 are the centred variants. The save tasks switch on it to place the background.
     */
    int layoutMode = 0;
    CategoryAdapter.Mode currentStyleMode = CategoryAdapter.Mode.BASIC;
    int fontPosition = 0;
    /**
     * True after a background crop. TemplateSaveTask then takes tempPath's name without checking
     * that the file exists.
     */
    private boolean hasCroppedImage = false;
    /**
     * Positions sent to the artwork and sticker pickers so they reopen at the last pick. They stay
     * -1 until a result arrives.
     */
    private int selectedArtworkPosition = -1;
    private int selectedStickerPosition = -1;
    private static final int REQ_PICK_BACKGROUND = 1;
    private static final int REQ_PICK_LOGO             = 7;
    private static final int REQ_SAVE_TEMPLATE                 = 20;
    ActivityResultLauncher<Intent> logoPickLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> onLogoPicked(result));
    /**
     * Row of tab buttons. selectEditorTab walks its children.
     */
    ConstraintLayout editorLayout;
    /**
     * Most recent TemplateSaveTask. It is cancelled on a new edit save or on back while loading.
     */
    private TemplateSaveTask currentTask;
    /**
     * Raw 0 to 10 progress of the blur bar. It is saved as the blur progress of the template.
     */
    int intensityValue = 0;
    /**
     * Layout seek bar progress in pixels. It is passed as the offset to the resize methods.
     */
    int borderSize;
    /**
     * Position picked in the layout list. restoreState maps it directly onto layoutMode.
     */
    int borderType;
    /**
     * Set whenever a filter, texture, tint or blur changes. loadSourceImage clears it.
     */
    boolean filterChanged = false;
    /**
     * Position in the tint list, with -1 meaning none. restoreState treats position 0 as none as
     * well.
     */
    int overlayIndex = -1;
    /**
     * Raw 0 to 10 texture strength, -1 until first set.
     */
    int textureStrength = -1;
    int selectedCategoryPosition = -1, selectedTexturePosition = -1;
    EditorTool currentTab = EditorTool.BACKGROUND;
    /**
     * tempPath is the background file currently shown. outputPath is what the crop tool re-crops.
     * originalPath is the file last sent to the background cropper, so a recrop starts from the
     * uncropped copy.
     */
    private String tempPath = null;
    private String outputPath = null;
    private String originalPath = null;
    /**
     * Bounds decoded from the background. captureWidth and captureHeight set the original-size
     * export and the size offered in the export dialog.
     */
    int sourceWidth = -1, sourceHeight = -1;
    int captureWidth = -1, captureHeight = -1;
    /**
     * Position of the template in the caller's list, returned unchanged with the result.
     */
    int templateIndex;

    /**
     * Receives uCrop's result for a logo or sticker image.
     */
    ActivityResultLauncher<Intent> logoCropLauncher =
            registerForActivityResult(
                    new ActivityResultContracts.StartActivityForResult(),
                    result -> onLogoCropped(result)
            );

    /**
     * Receives uCrop's result for a new background.
     */
    ActivityResultLauncher<Intent> backgroundCropLauncher =
            registerForActivityResult(
                    new ActivityResultContracts.StartActivityForResult(),
                    result -> onBackgroundCropped(result)
            );

    /**
     * The upgrade screen's result only refreshes the watermark and ad state.
     */
    ActivityResultLauncher<Intent> upgradeLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> onPurchaseResult(result));
    /**
     * Preview results are ignored.
     */
    ActivityResultLauncher<Intent> previewLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {});
    ActivityResultLauncher<Intent> fontStoreLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> onFontStoreResult(result));
    /**
     * Both library pickers share onLibraryItemResult. The StickerType passed here decides which
     * position field is updated and what type the new item gets.
     */
    ActivityResultLauncher<Intent> stickerLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> onLibraryItemResult(result, StickerType.STICKER));
    ActivityResultLauncher<Intent> artworkLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> onLibraryItemResult(result, StickerType.ARTWORK));

    /**
     * This task copies the picked document to a file off the UI thread and hands it to
     * editImageFile.
     */
    class LogoImageTask extends ParamTask {

        /**
         * ParamTask passes its arguments as Object[], so they are cast back to the Uri[] the
         * caller built.
         */
        @Override
        public Object doInBackground(Object[] params) {
            return decodeFile((Uri[]) params);
        }

        @Override
        public void onPostExecute(Object result) {
            // The untyped override forwards to the File overload below. A non-File result would
            // throw ClassCastException here.
            onPostExecute((File) result);
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // The overlay stays up until the cropper returns, because its result handlers are the
            // ones that hide it again.
            MainActivity.this.loadingLayout.setVisibility(View.VISIBLE);
        }

        /**
         * Only the first Uri is copied. A null array or a null first entry gives null, which
         * onPostExecute turns into hiding the overlay.
         */
        public File decodeFile(Uri... uris) {
            if (uris == null || uris[0] == null) {
                return null;
            }
            return ImageFileUtils.saveBitmapToFile(MainActivity.this.getApplicationContext(), uris[0]);
        }

        public void onPostExecute(File file) {
            super.onPostExecute(file);
            // A cancelled task or a failed copy hides the overlay. A successful copy goes to the
            // cropper, which keeps the overlay visible.
            if (!isCancelled()) {
                if (file != null) {
                    // This is the same flow as BackgroundImageTask, except editImageFile gets false
                    // here and true there.
                    MainActivity.this.editImageFile(file, false);
                } else {
                    MainActivity.this.loadingLayout.setVisibility(View.GONE);
                }
            } else {
                MainActivity.this.loadingLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Copies a picked background image to a local file and opens it in the cropper with forOutput
     * set to true. The crop result then reaches onBackgroundCropped and originalPath records the
     * copy.
     */
    class BackgroundImageTask extends ParamTask {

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
            // saveBitmapToFile writes the content behind the Uri to a file. A null return means
            // nothing could be copied.
            return ImageFileUtils.saveBitmapToFile(MainActivity.this.getApplicationContext(), uris[0]);
        }

        public void onPostExecute(File file) {
            super.onPostExecute(file);
            if (!isCancelled()) {
                if (file != null) {
                    // Passing true routes the crop to backgroundCropLauncher and stores the file
                    // as originalPath.
                    MainActivity.this.editImageFile(file, true);
                } else {
                    MainActivity.this.loadingLayout.setVisibility(View.GONE);
                }
            } else {
                MainActivity.this.loadingLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Must run after initDimensions: the category adapter is sized from baseWidth minus
     * buttonPadding, for example 192 - 48 = 144 pixels. The adapters are later reused by every
     * filter, texture and tint panel.
     */
    private void initAdapters() {
        categoryAdapter = new CategoryAdapter(getApplicationContext(), baseWidth - buttonPadding);
        filterAdapter = new FilterAdapter(getApplicationContext(), CategoryAdapter.Mode.BASIC);
        textureAdapter = new TextureAdapter(getApplicationContext());
        overlayAdapter = new OverlayAdapter(getApplicationContext());
    }

    private void scrollToStickerColor(Sticker sticker) {
        // The sticker's stored colour position doubles as the list index to scroll to.
        toolsRecycler.smoothScrollToPosition(sticker.getColorPosition());
    }

    /**
     * Computes all pixel sizes once from dp values and the screen size reported by the
     * application. Worked with buttonSize 192 and padding 48 on a 1080 by 2340 screen, it gives
     * halfPadding 24, quarterPadding 12, brushSize 446 and cropLeft 254.
     */
    private void initDimensions() {
        application = (ApplicationClass) getApplication();
        fontLoader = new FontLoader();
        // Refreshes the cached screen sizes before any of them is read below.
        application.resetScreenSizes();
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
        // With buttonSize 192, pendingHeight is 230 and baseWidth 192, so gapSize is (int)(422 ×
        // 0.2) = 84.
        gapSize = (int) ((pendingHeight + baseWidth) * 0.2F);
        brushSize = (int) (buttonSize + buttonSize * 1.2F) + halfPadding;
        cropLeft = brushSize - buttonSize;
        screenWidth = application.getScreenSizes()[0];
        // For a 2340 pixel tall screen with a 66 pixel status bar: 2340 - 192 - 446 - 66 - 24 =
        // 1612 pixels for the canvas.
        canvasAvailableHeight = application.getScreenSizes()[1] - buttonSize - brushSize - ViewUtils.getStatusBarHeight(getApplicationContext()) - halfPadding;
        cropBottom = (int) (application.getScreenSizes()[1] * 0.09);
        bottomPadding = (int) (application.getScreenSizes()[1] * 0.16);
        selectedOption = (int) (cropBottom / 2.5);
        // Filters can be applied as soon as the activity is created, so the manager is ready
        // before any panel opens.
        filterManager = new FilterManager(getApplicationContext());
    }

    private void onStickerSeekBarAnimate(ValueAnimator valueAnimator) {
        // The animated value is boxed as Integer and copied to the progress. Any other type from
        // the animator would throw here.
        adjustSeekBar.setProgress(((Integer) valueAnimator.getAnimatedValue()).intValue());
    }

    /**
     * Loads the template's items into drawView, scaling positions and sizes by the ratio of the
     * on-screen canvas width to the width the template was designed at.
     */
    private void loadTemplateItems(String itemJson, String folderPath) {
        double d1;
        double d2;
        float f;
        // Scale against the template's design width, else the image width, else 1080
        if (imageMeta.getWidth() == -1.0D) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(tempPath, options);
            int outWidth = options.outWidth;
            // BitmapFactory reports -1 when the bounds cannot be read, and then 1080 is assumed. A
            // 1078 pixel canvas over a 2156 pixel image gives 0.5, while over the fallback it
            // gives about 0.998.
            if (outWidth > 0) {
                f = (float) (canvasWidth / outWidth);
            } else {
                d1 = canvasWidth;
                d2 = 1080.0D;
                f = (float) (d1 / d2);
            }
        } else {
            d1 = canvasWidth;
            d2 = imageMeta.getWidth();
            // A saved template stores canvasWidth as its width, so a template saved on the same
            // screen reloads at a scale of 1.
            f = (float) (d1 / d2);
        }
        drawView.loadTemplate(itemJson, folderPath, f, this, fontLoader);
        // Keeps the item layer above the GPU image view in the frame.
        drawView.bringToFront();
        // This is where the loading overlay from onCreate is hidden on the template path.
        loadingLayout.setVisibility(View.GONE);
    }

    private void scrollToFontPosition() {
        toolsRecycler.smoothScrollToPosition(fontPosition);
    }

    private void initViews() {
        // Runs after initDimensions. It looks up every view the panels and save tasks depend on
        // and installs the click handlers of the top buttons.
        overlayContainer = (RelativeLayout) findViewById(R.id.main);
        watermarkView = (WatermarkView) findViewById(R.id.watermarkView);
        watermarkView.loadResources(getApplicationContext());
        // The watermark is removed once the design was shared or ads removed.
        watermarkView.setVisibility(PurchaseStore.isFacebookShared(getApplicationContext()) || PurchaseStore.isAdFree(getApplicationContext()) ? View.GONE : View.VISIBLE);

        exitButton = findViewById(R.id.img_exit);
        exitButton.setOnClickListener(mv -> onExitClicked(mv));

        applyButton = findViewById(R.id.img_fill_done);
        applyButton.setOnClickListener(mv -> onSizeClicked(mv));

        gpuImageView = findViewById(R.id.image_finalize);
        // CENTER_INSIDE scales the background to fit within the view without cropping.
        gpuImageView.setScaleType(GPUImage.ScaleType.CENTER_INSIDE);

        drawView = findViewById(R.id.draw_dark_frontsticker);
        // All selection, text-edit, gesture and watermark callbacks from the item layer arrive
        // through this listener.
        drawView.setOnStickerListener(new EditorEventListener());

        overlayLayout = findViewById(R.id.layout_size);
        canvasContainer = findViewById(R.id.layout_fitframe);

        canvasFrame = findViewById(R.id.ll_draw);
        // Black is the starting background colour. restoreState may replace it with the template's
        // saved colour.
        backgroundColor = "#000000";
        canvasFrame.setBackgroundColor(Color.BLACK);

        tabScroll = findViewById(R.id.hori_tool);
        bottomToolsLayout = findViewById(R.id.bottom_cust);

        actionButton = findViewById(R.id.btn_style);
        actionButton.setOnClickListener(mv -> onStyleClicked(mv));

        copyButton = findViewById(R.id.txt_square1);
        copyButton.setOnClickListener(mv -> onCopyClicked(mv));

        flipButton = findViewById(R.id.txt_counter);
        flipButton.setOnClickListener(mv -> onFlipClicked(mv));

        deleteButton = findViewById(R.id.img_done);
        deleteButton.setOnClickListener(mv -> onDeleteClicked(mv));

        // INVISIBLE keeps the layout space of these three buttons while hidden.
        deleteButton.setVisibility(View.INVISIBLE);
        copyButton.setVisibility(View.INVISIBLE);
        flipButton.setVisibility(View.INVISIBLE);
    }

    /**
     * The text sticker stores its own colour list position, which is reused as the scroll target.
     */
    private void scrollToTextColor(TextSticker textsticker) {
        toolsRecycler.smoothScrollToPosition(textsticker.getTextColorPosition());
    }

    /**
     * Starts the exit animation and removes the panel from overlayContainer in the same call.
     */
    private void closeStylePanel(ConstraintLayout layout_style2, View layout_style) {
        layout_style2.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.left_right_anim));
        overlayContainer.removeView(layout_style2);
    }

    private void onTextSeekBarAnimate(ValueAnimator valueAnimator) {
        adjustSeekBar.setProgress(((Integer) valueAnimator.getAnimatedValue()).intValue());
    }

    private void onColorPicked(int color) {
        // Drops the alpha byte and formats the remaining 24 bits as six upper-case hex digits.
        // 0xFF3366CC becomes "#3366CC", and an all-transparent colour becomes "#000000".
        String hexColor = String.format("#%06X", 0xFFFFFF & color);

        // The same picker serves several tools, so activeTool decides what the colour is applied
        // to. Colours from the picker pass position 0 because they are not a list entry.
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
                // The background colour is stored as well as shown, so it is saved with the
                // template and painted by the save tasks.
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
        toolsRecycler.smoothScrollToPosition(textsticker.getStrokeColorPosition());
    }

    private void onStrokeSeekBarAnimate(ValueAnimator valueAnimator) {
        adjustSeekBar.setProgress(((Integer) valueAnimator.getAnimatedValue()).intValue());
    }

    /**
     * Handles a pick in the text, sticker or artwork colour list. A COLOR entry is applied with
     * its list position, and a transparent entry only when the adapter's flag is set. The picker
     * entry opens the colour panel starting from the handled item's text colour.
     */
    private void onStickerColorSelected(RecyclerView recyclerView, String str, int position2, ColorItem.Type position, boolean z) {
        recyclerView.smoothScrollToPosition(position2);
        switch (position) {
            case COLOR:
                drawView.setColor(str, position2);
                return;
            case DRAWABLE_TRANSPARENT:
                if (z) {
                    // Eight hex digits with a zero alpha byte give a fully transparent colour.
                    drawView.setColor("#00000000", position2);
                }
                break;
            case COLOR_PICKER:
                pickedColor = "#000000";
                if (drawView.getHandlingBean() != null) {
                    pickedColor = drawView.getHandlingBean().getTextColor();
                }
                showColorPanel(pickedColor);
                return;
            default:
                break;
        }
    }

    /**
     * Reads the SeekBar from lastFoundView on every frame, so that field must hold an attached
     * panel while the animation runs.
     */
    private void onPanelSeekBarAnimate(ValueAnimator valueAnimator) {
        ((SeekBar) lastFoundView.findViewById(R.id.seekbar_panel_value)).setProgress(((Integer) valueAnimator.getAnimatedValue()).intValue());
    }

    private void onShadowSeekBarAnimate(ValueAnimator valueAnimator) {
        ((SeekBar) lastFoundView.findViewById(R.id.seekbar_panel_value)).setProgress(((Integer) valueAnimator.getAnimatedValue()).intValue());
    }

    private void scrollToShadowColor(TextSticker textsticker) {
        toolsRecycler.smoothScrollToPosition(textsticker.getShadowColorPosition());
    }

    private void restoreFilterSelection(CategoryAdapter.Mode mode, RecyclerView recyclerView) {
        // Scrolls only when the remembered filter belongs to the category being shown. A selection
        // from another category, or none at all (-1), leaves the list where it is.
        if (filterAdapter.getSelectedPosition() >= 0 && filterAdapter.getMode() == mode) {
            recyclerView.smoothScrollToPosition(filterAdapter.getSelectedPosition());
        }
    }

    private void onExitClicked(View view) {
        exitOnBackPressed();
    }

    private void onCategorySelected(RecyclerView recyclerView, RecyclerView recyclerView2, CategoryAdapter.Mode mode, int position) {
        // Picking the category already shown does nothing. Otherwise the filter list switches mode
        // while keeping its selected position.
        if (currentStyleMode != mode) {
            currentStyleMode = mode;
            recyclerView.smoothScrollToPosition(position);
            filterAdapter.setMode(mode, filterAdapter.getSelectedPosition());
            // Posted so the scroll runs after the adapter has handled the mode change.
            new Handler().post(() -> restoreFilterSelection(mode, recyclerView2));
        }
    }

    private void onSizeClicked(View view) {
        showSizeDialog();
    }

    private void scrollToFilterPosition(RecyclerView recyclerView) {
        recyclerView.smoothScrollToPosition(selectedFilterPosition);
    }

    private void onStyleClicked(View view) {
        showStickerList();
    }

    private void onFontSelected(RecyclerView recyclerView, int position_x, FontBean fontBean) {
        // The font's name, path, custom flag and list position all go to drawView, which applies
        // them to the handled text.
        recyclerView.smoothScrollToPosition(position_x);
        drawView.setFont(fontBean.getFontName(), fontBean.getFontPath(), fontBean.isCustom(), position_x, fontLoader);
    }

    private void onCopyClicked(View view) {
        // currentPath lets the duplicate refer to its image file in the template folder.
        drawView.duplicateHandling(currentPath);
    }

    private void onDeleteFontsClicked(RecyclerView recyclerView, FontAdapter adapter, View panel, View clicked) {
        // The task also closes the panel when it finishes, so a new font panel has to be opened to
        // see the list again.
        FontDeleteTask task = new FontDeleteTask(this, recyclerView, adapter, panel);
        task.execute();
    }

    private void onFlipClicked(View view) {
        drawView.flipHandling();
    }

    /**
     * Shows the overlay and opens the font store. The performClick on the panel's edit button runs
     * onDeleteFontsClicked, which deletes the listed fonts that no item uses and removes the
     * panel. onFontStoreResult then hides the overlay and opens a fresh panel.
     */
    private void openFontStore(ImageView textStkrclose, View textStkrcustom) {
        loadingLayout.setVisibility(View.VISIBLE);
        Intent intent = new Intent(MainActivity.this, FontStoreActivity2.class);
        fontStoreLauncher.launch(intent);
        textStkrclose.performClick();
    }

    private void onRemoveConfirmed(DialogInterface dialog, int which) {
        // Removes the handled item from drawView, then closes the confirmation dialog.
        drawView.removeHandling();
        dialog.dismiss();
    }

    /**
     * Handles a pick in the background colour list. borderColor keeps the position so the list can
     * scroll back to it. Any entry that is not a plain colour resets the background to white and
     * opens the colour panel.
     */
    private void onBackgroundColorSelected(RecyclerView recyclerView, String str, int position2, ColorItem.Type option, boolean z) {
        borderColor = position2;
        recyclerView.smoothScrollToPosition(position2);
        if (option == ColorItem.Type.COLOR) {
            backgroundColor = str;
            canvasFrame.setBackgroundColor(Color.parseColor(str));
            return;
        }
        backgroundColor = "#FFFFFF";
        canvasFrame.setBackgroundColor(Color.WHITE);
        showColorPanel("#FFFFFF");
    }

    private void onDeleteClicked(View view) {
        // A finishing activity cannot show a dialog, so the item is removed without asking.
        if (!isFinishing()) {
            new MaterialAlertDialogBuilder(this).setTitle(getString(R.string.are_you_sure)).setMessage(getString(R.string.close_sticker))
                    .setNegativeButton(getString(R.string.no), (dialogInterface, i) -> dialogInterface.dismiss())
                    .setPositiveButton(getString(R.string.yes), this::onRemoveConfirmed).show();
            return;
        }
        drawView.removeHandling();
    }

    private void onBackgroundPicked(ActivityResult result) {
        // A cancelled pick or a result without a Uri only hides the overlay. A valid Uri is copied
        // to a file in the background.
        if (result.getResultCode() == RESULT_OK) {
            loadingLayout.setVisibility(View.VISIBLE);

            Intent data = result.getData();
            if (data != null && data.getData() != null) {
                new BackgroundImageTask().execute(new Uri[]{data.getData()});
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
        recyclerView.smoothScrollToPosition(borderColor);
    }

    /**
     * Same flow as onBackgroundPicked, but the copy runs in LogoImageTask, so the crop ends up as
     * a new sticker instead of a new background.
     */
    private void onLogoPicked(ActivityResult result) {
        if (result.getResultCode() == RESULT_OK) {
            loadingLayout.setVisibility(View.VISIBLE);

            Intent data = result.getData();
            if (data != null && data.getData() != null) {
                new LogoImageTask().execute(new Uri[]{data.getData()});
            }
            else
            {
                loadingLayout.setVisibility(View.GONE);
            }

        } else {
            loadingLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Applies a layout picked in the list. The seek bar's maximum is derived from the canvas, and
     * the canvas is resized at the bar's current progress. Mode 0 disables the bar and restores
     * the fitted size.
     */
    private void onLayoutModeSelected(RecyclerView recyclerView, SeekBar seekBar, int layoutMode, int position) {
        this.layoutMode = layoutMode;
        this.borderType = position;
        recyclerView.smoothScrollToPosition(position);
        boolean isEnabled = layoutMode != 0;
        seekBar.setEnabled(isEnabled);
        // 1 for a landscape or square canvas, 0 for portrait.
        double canvasScale = canvasWidth >= canvasHeight ? 1 : 0;
        // Two thirds of the width for landscape and square, else two thirds of the height. A 1080
        // by 720 canvas gets a maximum of 720.
        seekBar.setMax((int) (canvasScale != 0 ? canvasWidth - (canvasWidth / 3.0D) : canvasHeight - (canvasHeight / 3.0D)));
        // Mode 0 fits the canvas; the other modes resize it by the seek bar's progress
        switch (layoutMode) {
            case 0:
                canvasFrameWidth = canvasWidth;
                canvasFrameHeight = canvasHeight;

                canvasParams = new FrameLayout.LayoutParams((int) canvasWidth, (int) canvasHeight);
                drawViewParams = new FrameLayout.LayoutParams((int) canvasWidth, (int) canvasHeight);
                gpuParams = new FrameLayout.LayoutParams((int) canvasWidth, (int) canvasHeight);

                // A landscape or square canvas fills the width and is centred vertically, while a
                // portrait canvas is centred horizontally. For 720 pixels of height in a 1612
                // pixel area, the top margin is 806 - 360 = 446.
                if (canvasWidth > canvasHeight || canvasWidth == canvasHeight) {
                    canvasParams.topMargin = (int) (canvasAvailableHeight / 2 - canvasHeight / 2.0D);
                } else {
                    canvasParams.leftMargin = (int) (screenWidth / 2 - canvasWidth / 2.0D);
                }
                canvasFrame.setLayoutParams(canvasParams);
                drawView.setLayoutParams(drawViewParams);
                // The GPU surface keeps the fitted canvas size, while setParam places the view.
                gpuImageView.setSize((int) canvasWidth, (int) canvasHeight);
                gpuImageView.setParam(gpuParams);
                break;
            case 1:
            case 2:
                if (canvasWidth == canvasHeight) {
                    // Square canvases use the shrink variants, which grow one side and shrink the
                    // other by the same offset.
                    shrinkCanvasVertically(seekBar.getProgress(), layoutMode);
                } else {
                    if (canvasScale != 0) {
                        // For a 1080 by 720 canvas, 1080 / 720 = 1.5 and 720 / 1.5 = 480, so the
                        // bar stops at 480 pixels.
                        seekBar.setMax((int) (canvasHeight / (canvasWidth / (canvasWidth - (canvasWidth / 3.0D)))));
                    } else {
                        seekBar.setMax((int) (canvasWidth - (canvasWidth / 3.0D)));
                    }
                    resizeCanvasVertically(seekBar.getProgress(), layoutMode);
                }
                break;
            case 3:
            case 4:
                if (canvasWidth == canvasHeight) {
                    shrinkCanvasHorizontally(seekBar.getProgress(), layoutMode);
                } else {
                    seekBar.setMax((int) (canvasHeight / (canvasWidth / (canvasWidth - (canvasWidth / 3.0D)))));
                    resizeCanvasHorizontally(seekBar.getProgress(), layoutMode);
                }
                break;
            case 5:
                if (canvasWidth == canvasHeight) {
                    shrinkCanvasCentered(seekBar.getProgress(), layoutMode);
                } else {
                    seekBar.setMax((int) (canvasHeight / (canvasWidth / (canvasWidth - (canvasWidth / 3.0D)))));
                    resizeCanvasCenteredByMode(seekBar.getProgress(), layoutMode);
                }
                break;
            case 6:
                if (canvasWidth == canvasHeight) {
                    shrinkCanvasCentered(seekBar.getProgress(), layoutMode);
                } else {
                    seekBar.setMax((int) (canvasHeight / (canvasWidth / (canvasWidth - (canvasWidth / 3.0D)))));
                    // Mode 6 on a non-square canvas resizes around the centre without a mode
                    // argument.
                    resizeCanvasCentered(seekBar.getProgress());
                }
                break;
            default:
                break;
        }
    }

    private void onLogoCropped(ActivityResult result) {
        // Only a successful uCrop result with an output Uri that resolves to a file path adds a
        // sticker. Every other case hides the overlay here.
        if (result.getResultCode() == RESULT_OK) {
            loadingLayout.setVisibility(View.VISIBLE);

            Intent data = result.getData();
            if (data != null) {
                if (data.hasExtra("com.yalantis.ucrop.OutputUri")) {
                    Uri resultUri = (Uri) data.getParcelableExtra("com.yalantis.ucrop.OutputUri");
                    if (resultUri != null) {
                        String filePath = FileUtils.getPath(getApplicationContext(), resultUri);
                        if (filePath != null) {
                            // The cropped image becomes a STICKER item with visible handles. The
                            // overlay stays up, and EditorEventListener's onStickerReleased and
                            // onTextTouched are the callbacks that hide it.
                            drawView.addSticker(new Sticker(drawView, getApplicationContext(), new File(filePath).getName(), BitmapFactory.decodeFile(filePath)).setShowHandles(true).setType(StickerType.STICKER));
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

    private void onPurchaseResult(ActivityResult result) {
        // An upgrade bought on that screen removes the watermark immediately.
        if (PurchaseStore.isAdFree(getApplicationContext()) && watermarkView != null) {
            watermarkView.setVisibility(View.GONE);
        }

        // The loaded ad is dropped whatever the result, so no interstitial shows after an export
        // until another load runs.
        this.interstitialAd = null;
    }

    /**
     * Opens the blur panel. Its 0 to 10 bar updates intensityValue and re-applies the manager's
     * filter on every user change.
     */
    private void showIntensityPanel() {
        ConstraintLayout panel = (ConstraintLayout) LayoutInflater.from(this).inflate(R.layout.layout_intensity, null);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_TOP, this.overlayLayout.getId());
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, this.overlayContainer.getId());
        panel.setLayoutParams(params);
        this.overlayContainer.addView(panel);
        panel.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bottom_show));
        panel.setClickable(true);
        ImageView doneView = (ImageView) panel.findViewById(R.id.iv_done_intensity);
        SeekBar seekBar = (SeekBar) panel.findViewById(R.id.seekbar);
        seekBar.setMax(10);
        int current = this.intensityValue;
        // intensityValue is never negative after the start, so the first branch always runs here.
        // The progress it sets is replaced by the raw value at the end of this method.
        seekBar.setProgress(current >= 0 ? (int) AppUtils.valueToPercent(current, 0.0f, 100.0f) : 0);
        doneView.setOnClickListener(v -> closeStylePanel(panel, v));
        panel.setClickable(true);
        seekBar.setOnSeekBarChangeListener(new SimpleSeekListener() {

            public void onProgressChanged(SeekBar sb, int progress, boolean fromUser) {
                // Changes made from code, such as the setProgress below, are ignored, so opening
                // the panel does not rebuild the filter.
                if (fromUser) {
                    try {
                        MainActivity.this.intensityValue = progress;
                        MainActivity.this.filterChanged = true;
                        // The first argument is the raw step. The second is progress × 10 read as
                        // a percentage of the 0 to 5 range, which for a linear mapping turns 4
                        // into 2.0.
                        MainActivity.this.filterManager.setIntensity(progress, AppUtils.percentToValueDouble(((double) progress) * 10.0d, 0.0d, 5.0d));
                        MainActivity.this.gpuImageView.setFilter(MainActivity.this.filterManager.getFilter());
                        MainActivity.this.gpuImageView.requestRender();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        // Sets the raw 0 to 10 value, which the max of 10 accepts unchanged.
        seekBar.setProgress(this.intensityValue);
    }

    private void scrollToStyle(RecyclerView rv) {
        rv.smoothScrollToPosition(this.borderType);
    }


    /**
     * Opens the colour picker panel at the given hex colour. Every change goes to onColorPicked,
     * which applies it according to activeTool.
     */
    private void showColorPanel(String hex) {
        View colorPanel = LayoutInflater.from(this).inflate(R.layout.layout_color, null);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, this.overlayContainer.getId());
        colorPanel.setLayoutParams(params);
        this.overlayContainer.addView(colorPanel);
        colorPanel.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bottom_show));
        colorPanel.setClickable(true);
        ColorPickerViewHorizontal picker = (ColorPickerViewHorizontal) colorPanel.findViewById(R.id.colorPickerViewHorizontal);
        try {
            // Color.parseColor throws IllegalArgumentException for an unknown string, and then the
            // picker opens at red.
            picker.setColorAndNotify(Color.parseColor(hex), false);
        } catch (IllegalArgumentException e) {
            picker.setColorAndNotify(Color.RED, false);
        }
        picker.setOnColorChangedListener(c -> onColorPicked(c));
        colorPanel.findViewById(R.id.iv_done_color).setOnClickListener(v -> removePanelView2(colorPanel, v));
    }

    private void onPanelClose(View layoutToRemove, View v) {
        removePanelView2(layoutToRemove, v);
    }

    private void onBackgroundCropped(ActivityResult result) {
        // Only a successful uCrop result with an output Uri that resolves to a path replaces the
        // background. Every other case hides the overlay.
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
        if (data.hasExtra("com.yalantis.ucrop.OutputUri")) {
            Uri uri = (Uri) data.getParcelableExtra("com.yalantis.ucrop.OutputUri");
            if (uri != null) {
                String path = FileUtils.getPath(getApplicationContext(), uri);
                if (path != null) {
                    hasCroppedImage = true;
                    tempPath = path;
                    // outputPath keeps the uncropped copy when there is one, so the crop tool
                    // starts again from the full image and not from the previous crop.
                    outputPath = originalPath != null ? originalPath : path;
                    // The overlay stays visible. ImageApplyTask hides it once the scaled image is
                    // set.
                    loadSourceImage(path);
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

    /**
     * Opens the colour and opacity panel for the handled item. hasBackground is passed to
     * ColorAdapter and comes back as the flag that onStickerColorSelected checks before applying
     * transparency.
     */
    private void showStylePanel(boolean hasBackground) {
        ConstraintLayout stylePanel = (ConstraintLayout) LayoutInflater.from(this)
                .inflate(R.layout.layout_style, null);
        stylePanel.setMinimumHeight(this.baseWidth);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, this.overlayContainer.getId());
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
                            // The bar is inverted: a progress of 55 sets an alpha of 200, so
                            // moving right makes the item more transparent.
                            MainActivity.this.drawView.setViewAlpha(255 - progress);
                        }
                    }
                });

        rv.setLayoutManager(ViewUtils.createLinearManager(getApplicationContext()));

        ColorAdapter styleAdapter = new ColorAdapter(getApplicationContext(), 0, hasBackground,
                (styleName, position, kind, isBackground) -> onStickerColorSelected(rv, styleName, position, kind, isBackground));
        rv.setAdapter(styleAdapter);

        if (drawView != null && drawView.getHandlingBean() != null) {
            rv.post(() -> rv.smoothScrollToPosition(0));
            // A negative stored alpha leaves the bar at its default.
            if (drawView.getHandlingBean().getAlpha() >= 0) {
                opacitySeek.setProgress(255 - drawView.getHandlingBean().getAlpha());
            }
        }

        stylePanel.findViewById(R.id.iv_done_style)
                .setOnClickListener(view -> dismissPanel(rv, stylePanel, view));
    }

    private void removePanelView2(View view, View clicked) {
        // Starts the hide animation and removes the view in the same call.
        view.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bottom_hide));
        overlayContainer.removeView(view);
    }

    /**
     * Only one TemplateSaveTask runs at a time. Any earlier task is cancelled before the new one
     * starts.
     */
    private void startEditTask() {
        // Clears the item selection before the save captures the items.
        drawView.clearSelection();
        BackgroundTask task = currentTask;
        if ((task != null)) {
            task.cancel();
        }
        // forceLayout false sends the result to ThumbnailSaveTask instead of ImageSaveTask.
        // includeOriginal false becomes that task's directCapture.
        currentTask = new TemplateSaveTask(false, false);
        currentTask.execute();
    }

    /**
     * Opens the filter panel: a category list and a filter list, both backed by the shared
     * adapters. A pick applies the named filter through filterManager and shows it in
     * gpuImageView.
     */
    private void showFilterPanel() {

        ConstraintLayout filterPanelLayout = (ConstraintLayout) LayoutInflater.from(this).inflate(R.layout.layout_filter, null);
        filterPanelLayout.setMinimumHeight(this.baseWidth);

        RelativeLayout.LayoutParams filterPanelParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        filterPanelParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, overlayContainer.getId());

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
        cancelBtn.setOnClickListener(v -> dismissPanel(filterList, filterPanelLayout, v));


        // ---------- Filter Category Setup ----------

        filterCategoryList.setLayoutManager(ViewUtils.createLinearManager(getApplicationContext()));
        filterCategoryList.setAdapter(categoryAdapter);

        categoryAdapter.setOnModeSelectedListener((kind, position) -> {
            // Forwards to onCategorySelected, which ignores a pick of the category already shown.
            onCategorySelected(filterCategoryList, filterList, kind, position);
        });


        // ---------- Filter List Setup ----------

        filterList.setLayoutManager(ViewUtils.createLinearManager(getApplicationContext()));
        filterList.setAdapter(filterAdapter);

        filterAdapter.setListener(new FilterAdapter.Listener() {

            @Override
            public void onScrollRequested(int position) {
                Handler handler = new Handler();
                // The 100 ms delay gives the list time to lay out before it scrolls.
                handler.postDelayed(() -> filterList.smoothScrollToPosition(position), 100L);
            }

            @Override
            public void onItemSelected(
                    String filterName,
                    int position,
                    CategoryAdapter.Mode kind
            ) {

                selectedFilterPosition = position;
                // The category is saved as the Mode's ordinal, which restoreState later hands back
                // to categoryAdapter as a position.
                selectedCategoryPosition = kind.ordinal();
                filterChanged = true;

                filterList.smoothScrollToPosition(position);

                filterManager.applyFilter(
                        filterName,
                        position,
                        kind
                );

                // Sets the new filter. Unlike the seek-bar paths, no explicit requestRender
                // follows here.
                gpuImageView.setFilter(filterManager.getFilter());
            }
        });


        // ---------- Auto Scroll to Pending Filter ----------

        if (selectedFilterPosition >= 0 && filterAdapter.getItemCount() > selectedFilterPosition) {
            Handler handler = new Handler();
            handler.postDelayed(() ->
                            scrollToFilterPosition(filterList)
                    , 100L
            );
        }
    }

    private void moveUp() {
        // Moves the handled item one step in the given direction. The continuous-touch buttons of
        // the move panel call these helpers.
        drawView.setMove(AbstractSticker.Direction.UP);
    }

    private void onTabClick(View v) {
        // The button's tag must be one of the letters selectTab knows. false means the tab was
        // chosen by the user, so the item selection is cleared.
        selectTab(v.getId(), v.getTag().toString(), false);
    }

    /**
     * Opens the font grid. The adapter is attached only when the slide-in animation ends, and then
     * the list scrolls to the handled text's font.
     */
    private void showFontPanel() {
        View fontPanelRoot = LayoutInflater.from(this).inflate(R.layout.layout_font, null);
        fontPanelRoot.setMinimumHeight(baseWidth);

        RelativeLayout.LayoutParams options = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        options.addRule(RelativeLayout.ALIGN_TOP, overlayLayout.getId());
        options.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, overlayContainer.getId());

        fontPanelRoot.setLayoutParams(options);
        overlayContainer.addView(fontPanelRoot);
        fontPanelRoot.setClickable(true);

        RecyclerView fontRecyclerView = fontPanelRoot.findViewById(R.id.rv_font_list);
        // Two columns of fonts.
        fontRecyclerView.setLayoutManager(ViewUtils.createGridManager(getApplicationContext(), 2));

        FontAdapter adapter = new FontAdapter(
                getApplicationContext(),
                fontLoader,
                FileUtils2.getFontsDir(getApplicationContext()),
                false,
                (position, font) -> onFontSelected(fontRecyclerView, position, font)
        );

        ImageView editButton = fontPanelRoot.findViewById(R.id.iv_edit);
        // The edit button starts FontDeleteTask, which deletes the listed fonts that no item uses.
        editButton.setOnClickListener(v -> onDeleteFontsClicked(fontRecyclerView, adapter, fontPanelRoot, v));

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
                        // Posted so the adapter has items before findPosition is used to scroll.
                        fontRecyclerView.post(() -> applyFontSelection(fontRecyclerView, adapter));
                    }
                } catch (Exception ignored) {
                }
            }

            private void applyFontSelection(RecyclerView fontRecyclerView, FontAdapter adapter) {
                TextSticker textSticker = (TextSticker) drawView.getHandlingBean();
                // findPosition maps the text's font name back to its index in the grid.
                int selectedPosition = adapter.findPosition(textSticker.getFontName());
                fontRecyclerView.smoothScrollToPosition(selectedPosition);
            }
        });

        bottomShow.start();
    }

    private void moveDown() {
        drawView.setMove(AbstractSticker.Direction.DOWN);
    }

    /**
     * This discards all applied filters by replacing the FilterManager. Filter, texture and
     * overlay selections go back to -1, the blur to 0, and the texture and overlay pickers
     * highlight entry 0.
     */
    private void resetFilterState() {
        this.selectedFilterPosition = -1;
        this.intensityValue = 0;
        this.selectedTexturePosition = -1;
        this.overlayIndex = -1;
        // A new manager starts with no filter, texture or tint. The old one is only replaced, not
        // cleared.
        FilterManager filterManager = new FilterManager(getApplicationContext());
        this.filterManager = filterManager;
        this.gpuImageView.setFilter(filterManager.getFilter());
        this.gpuImageView.requestRender();
        // -1 together with the current mode tells the adapter that no filter is selected.
        this.filterAdapter.setSelectedFilter(this.selectedFilterPosition, this.currentStyleMode);
        this.textureAdapter.setSelectedPosition(0);
        this.overlayAdapter.setSelectedPosition(0);
    }

    /**
     * Opens the background colour panel. The item selection and the item buttons are cleared
     * first, because this panel edits the canvas and not an item.
     */
    private void showShapePanel() {
        drawView.clearSelection();
        copyButton.setVisibility(View.INVISIBLE);
        flipButton.setVisibility(View.INVISIBLE);
        deleteButton.setVisibility(View.INVISIBLE);
        ConstraintLayout shapePanel = (ConstraintLayout) LayoutInflater.from(this)
                .inflate(R.layout.layout_bw, null);
        shapePanel.setMinimumHeight(this.baseWidth);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_TOP, this.overlayLayout.getId());
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, this.overlayContainer.getId());
        shapePanel.setLayoutParams(params);
        this.overlayContainer.addView(shapePanel);
        shapePanel.setClickable(true);

        RecyclerView shapeRcRecyclerView = shapePanel.findViewById(R.id.rvRadius);
        shapeRcRecyclerView.setLayoutManager(ViewUtils.createLinearManager(getApplicationContext()));

        // -1 and false are passed where the style panel passes a position and its transparency
        // flag.
        ColorAdapter styleAdapter = new ColorAdapter(getApplicationContext(), -1, false, (styleName, position, kind, b) -> onBackgroundColorSelected(shapeRcRecyclerView, styleName, position, kind, b));

        shapeRcRecyclerView.setAdapter(styleAdapter);

        shapePanel.findViewById(R.id.iv_done).setOnClickListener(v -> dismissPanel(shapeRcRecyclerView, shapePanel, v));
        shapePanel.setAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bottom_show));

        int savedPosition = this.borderColor;
        // borderColor is a list position. When it is non-negative, the panel marks it and scrolls
        // there after 100 ms.
        if (savedPosition >= 0) {
            styleAdapter.setSelectedPosition(savedPosition);
            new Handler().postDelayed(() -> scrollToBorderColor(shapeRcRecyclerView), 100);
        }
    }

    private void moveLeft() {
        this.drawView.setMove(AbstractSticker.Direction.LEFT);
    }

    /**
     * Rebuilds the editor state from a saved template: the adapter selections, a new FilterManager
     * with the saved filter, texture, blur and tint, the layout mode and the background colour. It
     * ends by rendering the result. It runs posted after applyTemplate so the canvas sizes are
     * already set.
     */
    private void restoreState(TemplateBean saved) {
        selectedFilterPosition = saved.getFilterPosition();
        selectedCategoryPosition = saved.getFilterCategoryPosition();
        this.selectedTexturePosition = saved.getOverlayPosition();
        this.overlayIndex = saved.getBlurColorPosition();
        this.textureStrength = saved.getOverlayProgress();

        this.overlayOpacity = saved.getBlurColorProgress();
        this.intensityValue = saved.getBlurProgress();

        categoryAdapter.setSelectedPosition(selectedCategoryPosition);
        filterAdapter.setMode(categoryAdapter.getSelectedMode(), selectedFilterPosition);
        filterAdapter.setSelectedFilter(selectedFilterPosition, categoryAdapter.getSelectedMode());
        textureAdapter.setSelectedPosition(this.selectedTexturePosition);
        overlayAdapter.setSelectedPosition(this.overlayIndex);

        FilterManager newManager = new FilterManager(getApplicationContext());
        this.filterManager = newManager;
        // Position 0 is treated as no filter, so only positive positions apply one.
        if (selectedFilterPosition > 0) {
            newManager.applyFilter(filterAdapter.getSelectedFilterName(), selectedFilterPosition, categoryAdapter.getSelectedMode());
        }
        if (this.selectedTexturePosition > 0) {
            filterManager.applyTexture(this.selectedTexturePosition, this.textureAdapter.getSelectedTexture(), this.canvasWidth, this.canvasHeight);
            // The texture strength is saved as the raw 0 to 10 step, and the manager takes ten
            // times it.
            filterManager.setTextureIntensity(this.textureStrength * 10);
        }
        if (this.intensityValue > 0) {
            // Same mapping as the blur panel: a saved 4 gives progress 40 as a percentage of 0 to
            // 5.
            filterManager.setIntensity(this.intensityValue, AppUtils.percentToValueDouble(((double) this.intensityValue) * 10.0d, 0.0d, 5.0d));
        }
        if (this.overlayIndex > 0) {
            // How the tint is applied depends on the type of the saved entry. A transparent entry
            // becomes black at the saved opacity.
            if (overlayAdapter.getType(this.overlayIndex) == ColorItem.Type.COLOR) {
                newManager.setOverlayColor(overlayAdapter.getValue(this.overlayIndex));
                // The stored opacity is the 0..10 bar, so a saved 3 becomes 30.
                newManager.setOverlayIntensity(this.overlayOpacity * 10);
            } else if (overlayAdapter.getType(this.overlayIndex) == ColorItem.Type.DRAWABLE) {
                newManager.setOverlayDrawable(overlayAdapter.getValue(this.overlayIndex));
                newManager.setOverlayIntensity(this.overlayOpacity * 10);
            } else if (overlayAdapter.getType(this.overlayIndex) == ColorItem.Type.DRAWABLE_TRANSPARENT) {
                newManager.setOverlayColor("#000000");
                newManager.setOverlayIntensity(this.overlayOpacity * 10);
            }
        }
        if (saved.getLayoutPosition() > 0) {
            // At this point layoutMode still holds its previous value, 0 on the first load, so
            // this lays the canvas out for that mode. The switch below sets layoutMode from the
            // saved position and applies it again.
            applyLayoutMode(saved.getLayoutProgress());
        }
        this.borderSize = saved.getLayoutProgress();

        this.borderType = saved.getLayoutPosition();
        this.backgroundColor = saved.getLayoutBackgroundColor();
        this.borderColor = saved.getLayoutBackgroundColorPosition();

        // Saved positions 0 to 6 map one-to-one onto layout modes. Any other value falls back to
        // mode 0 and the fitted size.
        switch (borderType) {
            case 0:
                layoutMode = 0;
                break;
            case 1:
                layoutMode = 1;
                applyLayoutMode(borderSize);
                break;
            case 2:
                layoutMode = 2;
                applyLayoutMode(borderSize);
                break;
            case 3:
                layoutMode = 3;
                applyLayoutMode(borderSize);
                break;

            case 4:
                layoutMode = 4;
                applyLayoutMode(borderSize);
                break;

            case 5:
                layoutMode = 5;
                applyLayoutMode(borderSize);
                break;
            case 6:
                layoutMode = 6;
                applyLayoutMode(borderSize);
                break;
            default:
                layoutMode = 0;
                applyLayoutMode(borderSize);
                break;
        }
        // A null or empty saved colour leaves the current background. An unparsable one turns it
        // white.
        if (!(this.backgroundColor == null || this.backgroundColor.equals(""))) {
            try {
                this.canvasFrame.setBackgroundColor(Color.parseColor(this.backgroundColor));
            } catch (IllegalArgumentException e) {
                this.canvasFrame.setBackgroundColor(Color.parseColor("#ffffff"));
            }
        }
        this.gpuImageView.setFilter(this.filterManager.getFilter());
        this.gpuImageView.requestRender();
        // Marks the restored filters as changed.
        this.filterChanged = true;
    }

    /**
     * Opens the layout panel: a list of layout modes and a size bar. Picks go to
     * onLayoutModeSelected, and bar changes resize the canvas according to layoutMode.
     */
    private void showAspectPanel() {
        drawView.clearSelection();
        copyButton.setVisibility(View.INVISIBLE);
        flipButton.setVisibility(View.INVISIBLE);
        deleteButton.setVisibility(View.INVISIBLE);

        AlignmentAdapter alignmentAdapter;
        ConstraintLayout aspectPanel = (ConstraintLayout) LayoutInflater.from(this)
                .inflate(R.layout.layout_stroke, null);
        aspectPanel.setMinimumHeight(this.baseWidth);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, this.overlayContainer.getId());
        aspectPanel.setLayoutParams(params);
        this.overlayContainer.addView(aspectPanel);
        aspectPanel.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bottom_show));
        aspectPanel.setClickable(true);
        RecyclerView strokeList = (RecyclerView) aspectPanel.findViewById(R.id.rvStroke);
        SeekBar sizeSeek = (SeekBar) aspectPanel.findViewById(R.id.seekbar_size);
        // The adapter reports a layout mode and its list position. onLayoutModeSelected stores
        // both and resizes the canvas.
        alignmentAdapter = new AlignmentAdapter(getApplicationContext(), (size, position) -> {
            onLayoutModeSelected(strokeList, sizeSeek, size, position);
        });

        sizeSeek.setOnSeekBarChangeListener(new SimpleSeekListener() {

            public void onProgressChanged(SeekBar sb, int progress, boolean fromUser) {
                super.onProgressChanged(sb, progress, fromUser);
                // Only user drags resize, so the setProgress calls below only move the thumb.
                if (fromUser) {
                    MainActivity.this.borderSize = progress;
                    switch (MainActivity.this.layoutMode) {
                        case 0:
                            MainActivity.this.canvasFrameWidth = MainActivity.this.canvasWidth;
                            MainActivity.this.canvasFrameHeight = MainActivity.this.canvasHeight;

                            MainActivity.this.canvasParams = new FrameLayout.LayoutParams((int) MainActivity.this.canvasWidth, (int) MainActivity.this.canvasHeight);

                            MainActivity.this.drawViewParams = new FrameLayout.LayoutParams((int) MainActivity.this.canvasWidth, (int) MainActivity.this.canvasHeight);
                            MainActivity.this.gpuParams = new FrameLayout.LayoutParams((int) MainActivity.this.canvasWidth, (int) MainActivity.this.canvasHeight);
                            MainActivity mainActivity = MainActivity.this;
                            if (mainActivity.canvasWidth > mainActivity.canvasHeight || mainActivity.canvasWidth == mainActivity.canvasHeight) {
                                mainActivity.canvasParams.topMargin = (int) ((((float) mainActivity.canvasAvailableHeight) / 2.0f) - (mainActivity.canvasHeight / 2.0d));
                            } else {
                                mainActivity.canvasParams.leftMargin = (int) ((((float) mainActivity.screenWidth) / 2.0f) - (mainActivity.canvasWidth / 2.0d));
                            }
                            mainActivity.canvasFrame.setLayoutParams(MainActivity.this.canvasParams);
                            MainActivity.this.drawView.setLayoutParams(MainActivity.this.drawViewParams);
                            MainActivity.this.gpuImageView.setSize((int) MainActivity.this.canvasWidth, (int) MainActivity.this.canvasHeight);
                            MainActivity.this.gpuImageView.setParam(MainActivity.this.gpuParams);
                            return;
                        case 1:
                        case 2:
                            if (MainActivity.this.canvasWidth == MainActivity.this.canvasHeight) {
                                // Here the mode argument comes from the adapter's selected value,
                                // while onLayoutModeSelected passes the mode it was given.
                                MainActivity.this.shrinkCanvasVertically(progress, alignmentAdapter.getSelectedValue());
                                return;
                            } else {
                                MainActivity.this.resizeCanvasVertically(progress, alignmentAdapter.getSelectedValue());
                                return;
                            }
                        case 3:
                        case 4:
                            if (MainActivity.this.canvasWidth == MainActivity.this.canvasHeight) {
                                MainActivity.this.shrinkCanvasHorizontally(progress, alignmentAdapter.getSelectedValue());
                                return;
                            } else {
                                MainActivity.this.resizeCanvasHorizontally(progress, alignmentAdapter.getSelectedValue());
                                return;
                            }
                        case 5:
                            if (MainActivity.this.canvasWidth == MainActivity.this.canvasHeight) {
                                MainActivity.this.shrinkCanvasCentered(progress, alignmentAdapter.getSelectedValue());
                                return;
                            } else {
                                MainActivity.this.resizeCanvasCenteredByMode(progress, alignmentAdapter.getSelectedValue());
                                return;
                            }
                        case 6:
                            if (MainActivity.this.canvasWidth == MainActivity.this.canvasHeight) {
                                MainActivity.this.shrinkCanvasCentered(progress, alignmentAdapter.getSelectedValue());
                                return;
                            } else {
                                MainActivity.this.resizeCanvasCentered(progress);
                                return;
                            }
                        default:
                            return;
                    }
                }
            }
        });
        (aspectPanel.findViewById(R.id.iv_done))
                .setOnClickListener(v -> dismissPanel(strokeList, aspectPanel, v));
        // Progress is clamped to the max in effect when it is set, so the max is raised to
        // screenWidth before any progress is set; the default max of 100 would clamp them.
        sizeSeek.setMax(this.screenWidth);
        // The saved progress is set first, and the next lines may replace it.
        sizeSeek.setProgress(this.imageMeta.getLayoutProgress());
        alignmentAdapter.setSelectedPosition(this.imageMeta.getLayoutPosition());
        // 20 percent of the screen width is the default, for example 216 pixels on a 1080 pixel
        // screen. It is kept only when the saved size below is negative.
        sizeSeek.setProgress(Math.round(((float) this.screenWidth) * 0.2f));
        strokeList.setLayoutManager(ViewUtils.createLinearManager(getApplicationContext()));
        strokeList.setAdapter(alignmentAdapter);

        // The guard tests the saved border type (borderType), which it restores with the size
        // (borderSize).
        int savedPosition = this.borderType;
        if (savedPosition >= 0) {
            alignmentAdapter.setSelectedPosition(this.borderType);
            new Handler().postDelayed(() -> scrollToStyle(strokeList), 100);
            int savedSize = this.borderSize;
            if (savedSize >= 0) {
                sizeSeek.setProgress(savedSize);
            }
        }
    }

    private void moveRight() {
        drawView.setMove(AbstractSticker.Direction.RIGHT);
    }

    /**
     * Whitespace-only input changes nothing, but the dialog still closes. A null sticker means a
     * new text item is added, sized against canvasWidth.
     */
    private void onTextConfirm(EditText editText, TextSticker textSticker, Dialog dialog, View v) {
        if (editText.getText().toString().trim().length() > 0) {
            if (textSticker != null) {
                textSticker.setText(editText.getText().toString());
            } else {
                drawView.addText(editText.getText().toString(), this.canvasWidth, this.fontLoader);
            }
            drawView.invalidate();
        }
        dialog.dismiss();
    }


    /**
     * Opens the layers list over the whole container. Choosing a text or image item makes it the
     * handled item and closes the list, and deleting selects the item first and then removes it.
     */
    private void showStickerList() {
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        final View view2 = layoutInflater.inflate(R.layout.layout_sticker_list, null);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, overlayContainer.getId());
        view2.setLayoutParams(layoutParams);
        overlayContainer.addView(view2);
        view2.setClickable(true);
        final RecyclerView stickerList = view2.findViewById(R.id.rv_layers);
        Toolbar toolbar = view2.findViewById(R.id.toolbar_layers);
        // The adapter gets the full screen width, five paddings of spacing and drawView's own item
        // list.
        StickerAdapter stickerAdapter = new StickerAdapter(this, application.getScreenSizes()[0], this.buttonPadding * 5, this.drawView.getStickerList());
        ItemTouchCallback itemTouchCallback = new ItemTouchCallback(stickerAdapter);
        // The callback's drag and swipe are switched off. Reordering only starts when the adapter
        // calls onStartDrag.
        itemTouchCallback.setDragEnabled(false);
        itemTouchCallback.setSwipeEnabled(false);
        final ItemTouchHelper itemTouchHelper = new ItemTouchHelper(itemTouchCallback);
        stickerAdapter.setStickerListener(new StickerListener() {
            @Override
            public void onStartDrag(RecyclerView.ViewHolder viewHolder, int i) {
                itemTouchHelper.startDrag(viewHolder);
            }

            @Override
            public void onStickerDeleted(final int n, AbstractSticker sticker) {
                MainActivity.this.drawView.selectSticker(sticker);
                MainActivity.this.drawView.removeHandling();
            }

            @Override
            public void onTextStickerChosen(final int n, TextSticker textSticker) {
                MainActivity.this.drawView.setHandlingBean(textSticker);
                removePanelView2(view2, null);
            }

            @Override
            public void onImageStickerChosen(final int n, Sticker imageSticker) {
                MainActivity.this.drawView.setHandlingBean(imageSticker);
                removePanelView2(view2, null);
            }
        });
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this.getApplicationContext());
        // Reverse layout with stack-from-end puts the last item of drawView's list at the top of
        // the panel.
        linearLayoutManager.setReverseLayout(true);
        linearLayoutManager.setStackFromEnd(true);
        stickerList.setLayoutManager(linearLayoutManager);
        itemTouchHelper.attachToRecyclerView(stickerList);
        MainActivity mainActivity = this;
        toolbar.setNavigationOnClickListener(v -> mainActivity.onPanelClose(view2, v));
        Animation animation = AnimationUtils.loadAnimation(this.getApplicationContext(), R.anim.panel_slide_in);
        view2.setAnimation(animation);
        animation.setAnimationListener(new SimpleAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                super.onAnimationEnd(animation);
                // The adapter is attached after the slide-in, so the list fills only once the
                // panel is in place.
                stickerList.setAdapter(stickerAdapter);
            }
        });
        animation.start();
    }

    private void centerSticker() {
        // Centres the handled item on the canvas.
        this.drawView.setMove(Sticker.Direction.CENTER);
    }

    private void loadInterstitialAd() {
        // No ad is requested offline or for ad-free users. interstitialAd then stays null and
        // openPreview shows nothing.
        if (InternetDialogKt.isOnline(this, false) && !PurchaseStore.isAdFree(this.getApplicationContext())) {
            InterstitialAd.load(this, this.getString(R.string.interstitial_editor), new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    // A failed load leaves no ad to show.
                    MainActivity.this.interstitialAd = null;
                }

                @Override
                public void onAdLoaded(InterstitialAd interstitialAd) {
                    MainActivity.this.interstitialAd = interstitialAd;
                    // The ad is kept for after an export; its dismissal callback is set as it loads.
                    setInterstitialCallback(interstitialAd);
                }
            });
        }
    }

    /**
     * EasyPermissions reruns this method after request code REQ_PICK_LOGO is granted.
     */
    @AfterPermissionGranted(REQ_PICK_LOGO)
    private void pickLogoFromGallery() {
        // Asks for storage access with REQ_PICK_LOGO. The annotation then reruns this method after
        // the grant.
        if (!hasStoragePermission()) {
            requestStoragePermission(REQ_PICK_LOGO);
        } else {
            // A picked logo goes to logoPickLauncher (LogoImageTask), while a background photo
            // goes to backgroundPickLauncher (BackgroundImageTask).
            this.logoPickLauncher.launch(ShareUtils.createImagePickerIntent());
        }
    }

    @AfterPermissionGranted(REQ_PICK_BACKGROUND)
    private void pickPhotoFromGallery() {
        // Without storage permission the request carries REQ_PICK_BACKGROUND, so this method runs
        // again once it is granted.
        if (!hasStoragePermission()) {
            requestStoragePermission(REQ_PICK_BACKGROUND);
        } else {
            this.backgroundPickLauncher.launch(ShareUtils.createImagePickerIntent());
        }
    }

    /**
     * Opens the move panel with arrow and centre buttons for the handled item. The panel is
     * brushSize tall.
     */
    private void showMoveControls() {
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        final View view2 = layoutInflater.inflate(R.layout.layout_move, null);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, this.brushSize);
        layoutParams.addRule(RelativeLayout.ALIGN_TOP, overlayLayout.getId());
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, overlayContainer.getId());
        view2.setLayoutParams(layoutParams);
        overlayContainer.addView(view2);
        view2.startAnimation(AnimationUtils.loadAnimation(this.getApplicationContext(), R.anim.panel_slide_in));
        view2.setClickable(true);
        view2.findViewById(R.id.iv_close_move).setOnClickListener(v -> removePanelView2(view2, v));
        // These lookups go through the activity after the panel was added, so they find the
        // buttons inside it.
        ImageViewContinueTouch imageViewContinueTouch = this.findViewById(R.id.img_move_up);
        ImageViewContinueTouch imageViewContinueTouch2 = this.findViewById(R.id.img_move_down);
        ImageViewContinueTouch imageViewContinueTouch3 = this.findViewById(R.id.img_move_left);
        ImageViewContinueTouch imageViewContinueTouch4 = this.findViewById(R.id.img_move_right);
        ImageViewContinueTouch imageViewContinueTouch5 = this.findViewById(R.id.img_move_center);
        // Marks the fifth button as the centring one.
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

    /**
     * Stops any scroll in the panel's list, then animates the panel out and removes it.
     */
    private void dismissPanel(final RecyclerView recyclerView, final ConstraintLayout constraintLayout, final View view) {
        this.collapseView(recyclerView);
        constraintLayout.startAnimation(AnimationUtils.loadAnimation(this.getApplicationContext(), R.anim.panel_slide_out));
        this.overlayContainer.removeView(constraintLayout);
    }

    // Tab tags: a = artwork, b = background, l = layout, s = sticker, t = text
    private void selectTab(int n, String s, boolean b) {
        // Choosing the tab that is already current returns at once, so its buttons are not laid
        // out again. An unknown tag leaves currentTab unchanged.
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
        for (int i = 0; i < this.bottomToolsLayout.getChildCount(); ++i) {
            final MaterialButton materialButton = (MaterialButton) this.bottomToolsLayout.getChildAt(i);
            // Only the buttons tagged with this tab stay visible, and their minimum widths are
            // summed so the row can be centred.
            if (materialButton.getTag().equals(s)) {
                materialButton.setVisibility(View.VISIBLE);
                n2 += materialButton.getMinWidth();
            } else {
                materialButton.setVisibility(View.GONE);
            }
        }
        // Centres the visible buttons. On a 1080 pixel screen with 600 pixels of buttons the left
        // padding is 240. A row wider than the screen gets 0.
        bottomToolsLayout.setPadding(Math.max((this.application.getScreenSizes()[0] - n2) / 2, 0), 0, 0, 0);
        // b is true when an item selection switched the tab. The selection and its buttons are
        // then kept.
        if (!b) {
            this.drawView.clearSelection();
            this.copyButton.setVisibility(View.INVISIBLE);
            this.flipButton.setVisibility(View.INVISIBLE);
            this.deleteButton.setVisibility(View.INVISIBLE);
        }
        if (s.equals("a")) {
            if (!b) {
                // Opening the artwork tab by hand also opens the artwork picker at the last chosen
                // position.
                this.artworkLauncher.launch(new Intent(this, ArtworkActivity.class).putExtra("selected_artwork_position", this.selectedArtworkPosition));
                this.drawView.clearSelection();
            }
        } else if (s.equals("t") && !b) {
            this.drawView.clearSelection();
        }
        this.selectEditorTab(n);
        bottomToolsLayout.startAnimation(AnimationUtils.loadAnimation(this.getApplicationContext(), R.anim.panel_slide_in));
    }

    /**
     * Opens the texture panel. A pick applies the texture to the canvas size, and the 0 to 10 bar
     * sets its strength.
     */
    private void showFilterPanel2() {
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        ConstraintLayout constraintLayout = (ConstraintLayout) layoutInflater.inflate(R.layout.layout_texture, null);
        constraintLayout.setMinimumHeight(this.baseWidth);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, overlayContainer.getId());
        constraintLayout.setLayoutParams(layoutParams);
        overlayContainer.addView((View) constraintLayout);
        constraintLayout.startAnimation(AnimationUtils.loadAnimation(this.getApplicationContext(), R.anim.panel_slide_in));
        constraintLayout.setClickable(true);
        final ImageView imageView = constraintLayout.findViewById(R.id.iv_close_texture);
        final RecyclerView recyclerView = constraintLayout.findViewById(R.id.rv_textures);
        final SeekBar seekBar = constraintLayout.findViewById(R.id.seekbar_texture_strength);
        MainActivity mainActivity = this;
        imageView.setOnClickListener(v -> mainActivity.dismissPanel(recyclerView, constraintLayout, v));
        recyclerView.setLayoutManager(ViewUtils.createLinearManager(this.getApplicationContext()));
        recyclerView.setAdapter(this.textureAdapter);
        // Texture picks go to applyFilterChange, which also enables or disables this panel's bar.
        this.textureAdapter.setOnItemSelected((s, n) -> mainActivity.applyFilterChange(seekBar, recyclerView, s, n));
        seekBar.setMax(10);
        int n = this.textureStrength;
        // A negative textureStrength, including the initial -1, opens the bar at 0.
        seekBar.setProgress((n < 0) ? 0 : ((int) AppUtils.valueToPercent(n, 0.0f, 100.0f)));
        seekBar.setOnSeekBarChangeListener(new SimpleSeekListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
                if (b) {
                    try {
                        MainActivity.this.filterChanged = true;
                        // textureStrength keeps the raw 0 to 10 progress. The manager receives
                        // progress * 10, so 7 becomes 70.
                        MainActivity.this.textureStrength = progress;
                        MainActivity.this.filterManager.setTextureIntensity((int) AppUtils.percentToValueInt(progress * 10, 0.0f, 100.0f));
                        MainActivity.this.gpuImageView.setFilter(MainActivity.this.filterManager.getFilter());
                        MainActivity.this.gpuImageView.requestRender();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        int selectedTexturePosition = this.selectedTexturePosition;
        if (selectedTexturePosition >= 0 && selectedTexturePosition < this.textureAdapter.getItemCount()) {
            // Scrolls to the remembered texture only when it is inside the list.
            new Handler().postDelayed(() -> mainActivity.scrollToSelected(recyclerView), 100L);
        }
    }

    /**
     * Applies a texture at list position n. Position 0 disables the strength bar, presumably the
     * no-texture entry. Any exception leaves the previous filter in place.
     */
    private void applyFilterChange(SeekBar seekBar, RecyclerView recyclerView, String s, int n) {
        boolean b = n > 0;
        try {
            seekBar.setEnabled(b);
            this.selectedTexturePosition = n;
            this.filterChanged = true;
            recyclerView.smoothScrollToPosition(n);
            // The texture is fitted to the canvas size, so it has to match the current canvasWidth
            // and canvasHeight.
            this.filterManager.applyTexture(n, s, canvasWidth, canvasHeight);
            this.gpuImageView.setFilter(this.filterManager.getFilter());
            this.gpuImageView.requestRender();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sizes the tool area, the canvas container and the tab rows from the values of
     * initDimensions. It selects the background tab and shows only its buttons.
     */
    private void initTabLayout() {
        ((RelativeLayout.LayoutParams) this.overlayLayout.getLayoutParams()).height = this.brushSize;
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) this.canvasContainer.getLayoutParams();
        layoutParams.width = this.screenWidth;
        layoutParams.height = this.canvasAvailableHeight;
        this.editorLayout = this.findViewById(R.id.editor_layout);
        // Marks the background tab and installs the click handler on every tab button.
        this.selectEditorTab(R.id.tab_background);
        ((ConstraintLayout.LayoutParams) this.tabScroll.getLayoutParams()).height = this.cropLeft;
        ((FrameLayout.LayoutParams) this.bottomToolsLayout.getLayoutParams()).height = this.cropLeft;
        int n = 0;
        for (int i = 0; i < this.bottomToolsLayout.getChildCount(); ++i) {
            final MaterialButton materialButton = (MaterialButton) this.bottomToolsLayout.getChildAt(i);
            materialButton.measure(0, 0);
            // Each button becomes its measured width plus one padding, plus another full padding
            // or, with a column count of 2, half a padding. A 150 pixel button with a 48 pixel
            // padding becomes 246, or 222 with two columns.
            materialButton.setMinWidth(materialButton.getMeasuredWidth() + this.buttonPadding
                    + ((AppUtils.columnCount(this.getApplicationContext()) != 2) ? this.buttonPadding : this.halfPadding));
            // Every tool button routes to onTabItemSelected, which switches on the button id.
            materialButton.setOnClickListener(this::onTabItemSelected);
            if (materialButton.getTag().equals("b")) {
                materialButton.setVisibility(View.VISIBLE);
                n += materialButton.getMinWidth();
            } else {
                materialButton.setVisibility(View.GONE);
            }
        }
        bottomToolsLayout.setPadding(Math.max((this.application.getScreenSizes()[0] - n) / 2, 0), 0, 0, 0);
        // The starting tab is background, so back handling first checks background panels.
        this.activeTool = EditorTool.BACKGROUND;
    }

    /**
     * Opens the tint panel: a list of colours and drawables and a 0 to 10 opacity bar. Picks go to
     * applyOverlayChange.
     */
    private void showOpacityPanel() {
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        ConstraintLayout constraintLayout = (ConstraintLayout) layoutInflater.inflate(R.layout.layout_overlay_color, null);
        constraintLayout.setMinimumHeight(this.baseWidth);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, overlayContainer.getId());
        constraintLayout.setLayoutParams(layoutParams);
        overlayContainer.addView((View) constraintLayout);
        constraintLayout.startAnimation(AnimationUtils.loadAnimation(this.getApplicationContext(), R.anim.panel_slide_in));
        constraintLayout.setClickable(true);
        final ImageView imageView = constraintLayout.findViewById(R.id.iv_done_intensity);
        final RecyclerView recyclerView = constraintLayout.findViewById(R.id.rv_overlay_colors);
        final SeekBar seekBar = constraintLayout.findViewById(R.id.seekbar_overlay_opacity);
        seekBar.setMax(10);
        int n = this.overlayOpacity;
        // Like the blur panel, this converted value is replaced at the end by the raw opacity.
        seekBar.setProgress((n < 0) ? 0 : ((int) AppUtils.valueToPercent(n, 0.0f, 100.0f)));
        MainActivity mainActivity = this;
        imageView.setOnClickListener(v -> mainActivity.dismissPanel(recyclerView, constraintLayout, v));
        constraintLayout.setClickable(true);
        recyclerView.setLayoutManager(ViewUtils.createLinearManager(this.getApplicationContext()));
        recyclerView.setAdapter(this.overlayAdapter);
        this.overlayAdapter.setOnSelectListener((s, n2, mode) -> mainActivity.applyOverlayChange(seekBar, recyclerView, s, n2, mode));
        seekBar.setOnSeekBarChangeListener(new SimpleSeekListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
                if (b) {
                    try {
                        MainActivity.this.overlayOpacity = progress;
                        MainActivity.this.filterChanged = true;
                        // Opacity 7 reaches the manager as 70.
                        MainActivity.this.filterManager.setOverlayIntensity(progress * 10);
                        MainActivity.this.gpuImageView.setFilter(MainActivity.this.filterManager.getFilter());
                        MainActivity.this.gpuImageView.requestRender();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        // This call replaces the progress set above with the raw overlayOpacity. Because it comes
        // from code, the listener skips rebuilding the filter.
        seekBar.setProgress(this.overlayOpacity);
        // Position 0 and below are not scrolled to.
        if (this.overlayIndex > 0) {
            new Handler().postDelayed(() -> mainActivity.scrollOverlayTo(recyclerView), 100L);
        }
    }

    private void scrollToSelected(RecyclerView recyclerView) {
        // The texture adapter shares the scroll helper's index with selectedTexturePosition.
        recyclerView.smoothScrollToPosition(this.selectedTexturePosition);
    }

    private void hideLoading() {
        this.loadingLayout.setVisibility(View.GONE);
    }

    /**
     * EasyPermissions reruns this after request 20 is granted. It shows the overlay and starts the
     * edit save 250 ms later.
     */
    @AfterPermissionGranted(REQ_SAVE_TEMPLATE)
    private void saveTemplateTask() {
        this.showLoading();
        MainActivity mainActivity = this;
        // The delayed start runs after the overlay has been shown.
        new Handler().postDelayed(() -> mainActivity.startEditTask(), 250L);
    }

    private void showLoading() {
        this.loadingLayout.setVisibility(View.VISIBLE);
    }


    private void setInterstitialCallback(InterstitialAd interstitialAd) {
        // Dismissal clears the field, so each loaded ad is shown at most once.
        interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                super.onAdDismissedFullScreenContent();
                MainActivity.this.interstitialAd = null;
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

    /**
     * Opens the rotation dial for the handled item. Scrolling the looping dial rotates the item
     * and updates the degree label, and the two buttons scroll it one step each way.
     */
    private void showRotationPanel() {
        char c = '°';
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        View view = layoutInflater.inflate(R.layout.layout_rotation, null);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_TOP, overlayLayout.getId());
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, overlayContainer.getId());
        view.setLayoutParams(layoutParams);
        overlayContainer.addView(view);
        view.startAnimation(AnimationUtils.loadAnimation(this.getApplicationContext(), R.anim.panel_slide_in));
        view.setClickable(true);
        final TextView textView = view.findViewById(R.id.edit_tv_active);
        textView.setText(R.string.label_rotation);
        final CircleRecyclerView2 circleRecyclerView = view.findViewById(R.id.rv_rotation);
        MainActivity mainActivity = this;
        view.findViewById(R.id.ivOkText).setOnClickListener(v -> mainActivity.dismissCirclePanel(circleRecyclerView, view, v));
        circleRecyclerView.setLayoutManager(new LinearLayoutManager(this.getApplicationContext(), RecyclerView.HORIZONTAL, false));
        circleRecyclerView.setViewMode(new CircleRecyclerView2.ScaleXViewMode());
        // The dial loops and does not snap to its centre, so it can be scrolled without end in
        // either direction.
        circleRecyclerView.setNeedCenterForce(false);
        circleRecyclerView.setNeedLoop(true);
        circleRecyclerView.setOnCircleScrollListener(new CircleRecyclerView2.OnCircleScrollListener() {
            @Override
            public void onScroll(int n, int n2, boolean b) {
                super.onScroll(n, n2, b);
                // The scroll direction decides the rotation direction from the sign of n. The
                // label shows the returned angle rounded to an int. Locale.ENGLISH keeps the
                // digits ASCII on any device locale.
                textView.setText(String.format(Locale.ENGLISH, "%d%s", Math.round(MainActivity.this.drawView.rotateBy(n > 0)), '°'));
            }
        });
        this.findViewById(R.id.img_rotate_right).setOnClickListener(v -> {
            circleRecyclerView.setManualScroll(true);
            // Each button marks the scroll as manual before it steps the dial.
            circleRecyclerView.scrollBackward();
        });
        this.findViewById(R.id.img_rotate_left).setOnClickListener(v -> {
            circleRecyclerView.setManualScroll(true);
            circleRecyclerView.scrollForward();
        });
        circleRecyclerView.setAdapter(new CircleAdapter(this.getApplicationContext()));
        if (this.drawView != null && this.drawView.getHandlingBean() != null) {
            if (this.drawView.getHandlingBean() instanceof TextSticker) {
                // A text item shows its angle truncated to whole degrees.
                textView.setText(String.format(Locale.ENGLISH, "%d%s", (int) this.drawView.getHandlingBean().getAngle(), c));
            } else if (this.drawView.getHandlingBean() instanceof Sticker) {
                float rotation = ((Sticker) this.drawView.getHandlingBean()).getRotation();
                // The two steps together show angles from -180 up to 540 as 0 to 360: 270 becomes
                // -90 and then 270 again, -30 becomes 330, and 370 becomes 10.
                if (rotation > 180.0f) {
                    rotation -= 360.0f;
                }
                float n;
                if (rotation < 0.0f) {
                    n = rotation + 360.0f;
                } else {
                    n = rotation;
                }
                textView.setText(String.format(Locale.ENGLISH, "%d%s", Math.round(n), c));
            }
        }
    }

    /**
     * Applies a tint pick at position n at the bar's current opacity. Position 0 disables the bar.
     * Drawables and colours are passed on, and a transparent entry becomes black.
     */
    private void applyOverlayChange(SeekBar seekBar, RecyclerView recyclerView, String s, int n, ColorItem.Type mode) {
        boolean b = n > 0;
        try {
            seekBar.setEnabled(b);
            this.overlayIndex = n;
            this.filterChanged = true;
            recyclerView.smoothScrollToPosition(n);
            switch (mode) {
                case DRAWABLE:
                    this.filterManager.setOverlayDrawable(s);
                    this.filterManager.setOverlayIntensity(seekBar.getProgress() * 10);
                    this.gpuImageView.setFilter(this.filterManager.getFilter());
                    this.gpuImageView.requestRender();
                    break;
                case DRAWABLE_TRANSPARENT:
                    this.filterManager.setOverlayColor("#000000");
                    this.filterManager.setOverlayIntensity(seekBar.getProgress() * 10);
                    this.gpuImageView.setFilter(this.filterManager.getFilter());
                    this.gpuImageView.requestRender();
                    break;
                case COLOR:
                    this.filterManager.setOverlayColor(s);
                    this.filterManager.setOverlayIntensity(seekBar.getProgress() * 10);
                    this.gpuImageView.setFilter(this.filterManager.getFilter());
                    this.gpuImageView.requestRender();
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void selectEditorTab(int id) {
        // Runs each time a tab changes: click handlers are installed again and only the button
        // with the given id is shown as selected.
        for (int i = 0; i < this.editorLayout.getChildCount(); i++) {
            MaterialButton materialButton = (MaterialButton) this.editorLayout.getChildAt(i);
            materialButton.setOnClickListener(view -> MainActivity.this.onTabClick(view));
            materialButton.setSelected(materialButton.getId() == id);
        }
    }


    /**
     * Opens the shadow panel for text. A colour list plus four bars for blur, alpha and the X and
     * Y offset. The bars are filled from the handled text's shadow when it is a TextSticker.
     */
    private void showShadowPanel() {
        ConstraintLayout relativeLayout = (ConstraintLayout) LayoutInflater.from(this).inflate(R.layout.linear_layout_shadow, null);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Pins the panel to the bottom of overlayContainer. Only the fact that the id is nonzero
        // matters here.
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, this.overlayContainer.getId());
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
        // The three labels switch the flipper between its children: angle shows child 0, distance
        // child 1 and size child 2.
        textView.setOnClickListener(view -> viewFlipper.setDisplayedChild(0));
        textView2.setOnClickListener(view -> viewFlipper.setDisplayedChild(2));
        textView3.setOnClickListener(view -> viewFlipper.setDisplayedChild(1));
        seekBar.setOnSeekBarChangeListener(new SimpleSeekListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean z) {
                super.onProgressChanged(seekBar, i, z);
                if (z) {
                    // The first bar sets a blur radius, read as a percentage of 0 to 25.
                    MainActivity.this.drawView.setShadowBlur(AppUtils.percentToValueInt(i, 0.0f, 25.0f));
                }
            }
        });
        seekBar2.setOnSeekBarChangeListener(new SimpleSeekListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean z) {
                super.onProgressChanged(seekBar, i, z);
                if (z) {
                    MainActivity.this.drawView.setShadowAlpha(i);
                }
            }
        });
        seekBar3.setOnSeekBarChangeListener(new SimpleSeekListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean z) {
                super.onProgressChanged(seekBar, i, z);
                if (z) {
                    // Offsets span -10 to 10, so the default progress of 50 is the midpoint of the
                    // range.
                    MainActivity.this.drawView.setShadowXPosition(AppUtils.percentToValueInt(i, -10.0f, 10.0f));
                }
            }
        });
        seekBar3.setProgress(50);
        seekBar4.setOnSeekBarChangeListener(new SimpleSeekListener() {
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
        relativeLayout.findViewById(R.id.tvCancelCrop2).setOnClickListener(view -> MainActivity.this.dismissPanel(recyclerView, relativeLayout, view));
        ADrawView aDrawView = this.drawView;
        if (aDrawView != null && aDrawView.getHandlingBean() != null && this.drawView.getHandlingBean() instanceof TextSticker) {
            if (((TextSticker) this.drawView.getHandlingBean()).getShadowColorPosition() >= 0) {
                bVar.setSelectedPosition(((TextSticker) this.drawView.getHandlingBean()).getShadowColorPosition());
                new Handler().postDelayed(
                        () -> {
                            scrollToSelectedSticker(
                                    recyclerView
                            );
                        },
                        100
                );
            }
            // Existing shadow values are converted back into bar positions with the same ranges
            // the listeners use.
            seekBar3.setProgress((int) AppUtils.valueToPercent(((TextSticker) this.drawView.getHandlingBean()).getShadowX(), -10.0f, 10.0f));
            seekBar4.setProgress((int) AppUtils.valueToPercent(((TextSticker) this.drawView.getHandlingBean()).getShadowY(), -10.0f, 10.0f));
            seekBar.setProgress((int) AppUtils.valueToPercent(((TextSticker) this.drawView.getHandlingBean()).getShadowWidth(), 0.0f, 25.0f));
            seekBar2.setProgress(((TextSticker) this.drawView.getHandlingBean()).getShadowAlpha());
        }
    }

    private void scrollOverlayTo(RecyclerView overlayRecycler) {
        // overlayIndex is the list position of the current tint.
        overlayRecycler.smoothScrollToPosition(overlayIndex);
    }


    /**
     * Replaces the background with the file at imagePath. The canvas is fitted to its aspect,
     * forced to even sizes and centred, and every layer is resized to match. The image is scaled
     * in the background and the filters are reset.
     */
    private void loadSourceImage(String imagePath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // tempPath is read here, so callers set it to the new path before this call.
        BitmapFactory.decodeFile(tempPath, options);
        sourceWidth = options.outWidth;
        sourceHeight = options.outHeight;
        filterChanged = false;
        BitmapFactory.Options options2 = new BitmapFactory.Options();
        options2.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, options2);
        int imgWidth = options2.outWidth;
        int imgHeight = options2.outHeight;
        captureWidth = imgWidth;
        captureHeight = imgHeight;
        // Fits the image into the screen width and the available height while keeping its aspect
        // ratio.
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
            // A fitted width of 1079.6 truncates to 1079, which is odd, so it becomes 1078.6 and
            // the frame uses 1078.
            canvasWidth -= 1.0f;
        }
        if (((int) canvasHeight) % 2 != 0) {
            canvasHeight -= 1.0f;
        }
        canvasFrameWidth = (double) ((int) canvasWidth);
        canvasFrameHeight = (double) ((int) canvasHeight);
        canvasParams = new FrameLayout.LayoutParams(
                (int) canvasWidth,
                (int) canvasHeight
        );
        // Centres the frame: a 1078 pixel canvas on a 1080 pixel screen gets a left margin of 1.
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
        // The watermark is laid out for the new canvas size.
        watermarkView.setDimens(
                new int[]{(int) canvasWidth, (int) canvasHeight}
        );
        ImageApplyTask imageApplyThread = new ImageApplyTask();
        imageApplyThread.execute(
                imagePath
        );
        // Posted so filters are cleared after the new sizes have been applied. A texture applied
        // for the old size would not fit.
        new Handler().post(() -> {
            resetFilterState();
        }
        );
    }


    /**
     * Opens the stroke panel for text. The bar sets the stroke width, read as a percentage of 0 to
     * 80, and the colour list sets its colour.
     */
    private void showStrokePanel() {
        ConstraintLayout strokeLayout = (ConstraintLayout) LayoutInflater.from(this).inflate(R.layout.linear_layout_stroke, null);
        strokeLayout.setClickable(true);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, this.overlayContainer.getId());
        strokeLayout.setLayoutParams(layoutParams);
        this.overlayContainer.addView(strokeLayout);
        strokeLayout.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_up));
        RecyclerView colorRecycler = strokeLayout.findViewById(R.id.rvStrokeColor);
        SeekBar strokeSizeSeekBar = strokeLayout.findViewById(R.id.strokeSizeSeekBar);
        strokeSizeSeekBar.setOnSeekBarChangeListener(new SimpleSeekListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean z) {
                super.onProgressChanged(seekBar, i, z);
                // Changes apply only to text items.
                if (z && MainActivity.this.drawView.getHandlingBean() != null && (MainActivity.this.drawView.getHandlingBean() instanceof TextSticker)) {
                    MainActivity.this.drawView.setTextStrokeWidth(AppUtils.percentToValue(i, 0.0f, 80.0f));
                }
            }
        });
        strokeLayout.findViewById(R.id.tvCancelCrop5).setOnClickListener(view -> MainActivity.this.dismissPanel(colorRecycler, strokeLayout, view));
        colorRecycler.setLayoutManager(ViewUtils.createLinearManager(getApplicationContext()));
        ColorAdapter bVar = new ColorAdapter(this.getApplicationContext(), 0, false, (str, i, type, z) -> {
            MainActivity.this.onStrokeColorSelected(colorRecycler, strokeSizeSeekBar, str, i, type, z);
        });
        colorRecycler.setAdapter(bVar);
        ADrawView aDrawView = this.drawView;
        if (aDrawView != null && aDrawView.getHandlingBean() != null && this.drawView.getHandlingBean() instanceof TextSticker) {
            // The handled text's stroke width is converted back to a bar position with the same
            // range.
            strokeSizeSeekBar.setProgress((int) AppUtils.valueToPercent(((TextSticker) this.drawView.getHandlingBean()).getStrokeWidth(), 0.0f, 80.0f));
            colorRecycler.post(() -> {
                colorRecycler.smoothScrollToPosition(0);
            });
        }
    }


    /**
     * Stops the dial, animates the panel out and removes it. The OK button of the rotation and
     * size panels calls this.
     */
    private void dismissCirclePanel(CircleRecyclerView2 circleIndicator, View linearlayoutLayout, View clickedView) {
        this.collapseView(circleIndicator);
        linearlayoutLayout.startAnimation(AnimationUtils.loadAnimation(this.getApplicationContext(), R.anim.slide_down));
        this.overlayContainer.removeView(linearlayoutLayout);
        circleIndicator.stopScroll();
    }


    /**
     * Lays out the canvas for the template background at tempPath the same way loadSourceImage
     * does. It loads the image through Universal Image Loader and then restores the saved filters
     * and layout.
     */
    private void applyTemplate(TemplateBean template) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(tempPath, options);
        int imgWidth = options.outWidth;
        sourceWidth = imgWidth;
        int imgHeight = options.outHeight;
        sourceHeight = imgHeight;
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
        // Unlike loadSourceImage, the frame size keeps the fractional part of the fitted canvas
        // here.
        canvasFrameWidth = canvasWidth;
        canvasFrameHeight = canvasHeight;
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
            // Universal Image Loader needs the file scheme to read a local path. The bitmap is set
            // only if the load succeeds and the view still exists.
            ImageLoader.getInstance().loadImage("file://" + tempPath, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String str, View view, Bitmap bitmap) {
                    super.onLoadingComplete(str, view, bitmap);
                    if (bitmap != null && MainActivity.this.gpuImageView != null) {
                        MainActivity.this.gpuImageView.setImage(bitmap);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Posted so restoreState runs after the layout params above have been applied.
        new Handler().post(() -> {
            restoreState(template);
        });
        this.drawView.bringToFront();
    }


    /**
     * Opens the text property panel: alignment buttons and bars for line and letter spacing,
     * filled from the handled text when there is one.
     */
    private void showTextPanel() {
        ConstraintLayout alignmentLayout = (ConstraintLayout) LayoutInflater.from(this).inflate(R.layout.linear_layout_alignment, null);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, this.overlayContainer.getId());
        alignmentLayout.setLayoutParams(layoutParams);
        this.overlayContainer.addView(alignmentLayout);
        alignmentLayout.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_up));
        alignmentLayout.setClickable(true);
        ImageView leftAlign = alignmentLayout.findViewById(R.id.ivLeftAlign);
        ImageView centerAlign = alignmentLayout.findViewById(R.id.ivCenterAlign);
        ImageView rightAlign = alignmentLayout.findViewById(R.id.ivRightAlign);
        leftAlign.setOnClickListener(view -> onAlignClick(0, leftAlign, centerAlign, rightAlign));
        centerAlign.setOnClickListener(view -> onAlignClick(1, leftAlign, centerAlign, rightAlign));
        rightAlign.setOnClickListener(view -> onAlignClick(2, leftAlign, centerAlign, rightAlign));
        SeekBar lineSpaceSeekBar = alignmentLayout.findViewById(R.id.sbLineSpace);
        lineSpaceSeekBar.setMax(100);
        // 50 is the midpoint of -100 to 100, so for a linear mapping the default means no extra
        // line spacing.
        lineSpaceSeekBar.setProgress(50);
        lineSpaceSeekBar.setOnSeekBarChangeListener(new SimpleSeekListener() {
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
        // The midpoint of -0.3 to 1.0 is 0.35, which is where a fresh panel starts for a linear
        // mapping.
        letterSpacingSeekBar.setProgress(50);
        letterSpacingSeekBar.setOnSeekBarChangeListener(new SimpleSeekListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean z) {
                super.onProgressChanged(seekBar, i, z);
                if (z) {
                    MainActivity.this.drawView.setLetterSpacing(AppUtils.percentToValue(i, -0.3f, 1.0f));
                }
            }
        });
        alignmentLayout.findViewById(R.id.tvCancelCrop).setOnClickListener(view -> MainActivity.this.closeStylePanel(alignmentLayout, view));
        ADrawView aDrawView = this.drawView;
        if (aDrawView != null && aDrawView.getHandlingBean() != null && this.drawView.getHandlingBean() instanceof TextSticker) {
            leftAlign.setSelected(((TextSticker) this.drawView.getHandlingBean()).getTextAlign() == 0);
            centerAlign.setSelected(((TextSticker) this.drawView.getHandlingBean()).getTextAlign() == 1);
            rightAlign.setSelected(((TextSticker) this.drawView.getHandlingBean()).getTextAlign() == 2);
            lineSpaceSeekBar.setProgress((int) AppUtils.valueToPercent(((TextSticker) this.drawView.getHandlingBean()).getLineSpacing(), -100.0f, 100.0f));
            letterSpacingSeekBar.setProgress((int) AppUtils.valueToPercent(((TextSticker) this.drawView.getHandlingBean()).getLetterSpacing(), -0.3f, 1.0f));
        }
    }

    /**
     * Handles a pick in the shadow colour list. A colour is applied with its position, and the
     * picker entry opens the colour panel at the text's current shadow colour, or black for other
     * items.
     */
    private void onColorItemSelected(RecyclerView recyclerView, String str, int i, ColorItem.Type type, boolean z) {
        recyclerView.smoothScrollToPosition(i);
        switch (type) {
            case COLOR:
                drawView.setShadowColor(str, i);
                return;
            case COLOR_PICKER:
                MainActivity.this.showColorPanel((MainActivity.this.drawView.getHandlingBean() == null || !(MainActivity.this.drawView.getHandlingBean() instanceof TextSticker)) ? "#000000" : ((TextSticker) MainActivity.this.drawView.getHandlingBean()).getShadowColor());
                return;
            default:
                return;
        }
    }


    /**
     * Re-applies the current layoutMode with the given offset. Unlike onLayoutModeSelected it
     * leaves every seek bar alone, and values outside 0 to 6 change nothing.
     */
    private void applyLayoutMode(int startIndex) {
        switch (this.layoutMode) {
            case 0:
                canvasFrameWidth = canvasWidth;
                canvasFrameHeight = canvasHeight;

                canvasParams = new FrameLayout.LayoutParams((int) canvasWidth, (int) canvasHeight);
                drawViewParams = new FrameLayout.LayoutParams((int) canvasWidth, (int) canvasHeight);
                gpuParams = new FrameLayout.LayoutParams((int) canvasWidth, (int) canvasHeight);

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
                if (canvasWidth == canvasHeight) {
                    shrinkCanvasVertically(startIndex, this.layoutMode);
                } else {
                    resizeCanvasVertically(startIndex, this.layoutMode);
                }
                break;

            case 3:
            case 4:
                if (canvasWidth == canvasHeight) {
                    shrinkCanvasHorizontally(startIndex, this.layoutMode);
                } else {
                    resizeCanvasHorizontally(startIndex, this.layoutMode);
                }
                break;

            case 5:
                if (canvasWidth == canvasHeight) {
                    shrinkCanvasCentered(startIndex, this.layoutMode);
                } else {
                    resizeCanvasCenteredByMode(startIndex, this.layoutMode);
                }
                break;

            case 6:
                if (canvasWidth == canvasHeight) {
                    shrinkCanvasCentered(startIndex, this.layoutMode);
                } else {
                    resizeCanvasCentered(startIndex);
                }
                break;
        }
    }


    /**
     * Opens the size dial. For text the label shows pixels, and for stickers their width as a
     * percentage of the screen.
     */
    private void showTextSizePanel() {
        View textSizePanel = LayoutInflater.from(this).inflate(R.layout.pop_up_text_size, null);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Together with the bottom rule, the panel's top edge lines up with
        // overlayLayout and its bottom with the container, so it stretches between them.
        params.addRule(RelativeLayout.ALIGN_TOP, this.overlayLayout.getId());
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, this.overlayContainer.getId());
        textSizePanel.setLayoutParams(params);
        this.overlayContainer.addView(textSizePanel);
        textSizePanel.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_up));
        textSizePanel.setClickable(true);
        TextView sizeLabel = textSizePanel.findViewById(R.id.tvTextSize);
        sizeLabel.setText(R.string.text_size);
        CircleRecyclerView2 circleRecycler = textSizePanel.findViewById(R.id.circleHomeBottomIndicator);
        textSizePanel.findViewById(R.id.ivOkText).setOnClickListener(view -> dismissCirclePanel(circleRecycler, textSizePanel, view));
        // The circle scroller needs a horizontal layout manager.
        circleRecycler.setLayoutManager(new LinearLayoutManager(getApplicationContext(), RecyclerView.HORIZONTAL, false));
        circleRecycler.setViewMode(new CircleRecyclerView2.ScaleXViewMode());
        circleRecycler.setNeedCenterForce(false);
        circleRecycler.setNeedLoop(true);
        circleRecycler.setOnCircleScrollListener(new CircleRecyclerView2.OnCircleScrollListener() {
            @Override
            public void onScroll(int i, int i2, boolean z) {
                super.onScroll(i, i2, z);
                // changeTextSize gets the dial's flag and direction and returns the label text.
                sizeLabel.setText(MainActivity.this.drawView.changeTextSize(z, i > 0));
            }
        });
        findViewById(R.id.ivTextSizeMinus).setOnClickListener(view -> {
            circleRecycler.setManualScroll(true);
            circleRecycler.scrollBackward();
        });
        findViewById(R.id.ivTextSizePlus).setOnClickListener(view -> {
            circleRecycler.setManualScroll(true);
            circleRecycler.scrollForward();
        });
        circleRecycler.setAdapter(new CircleAdapter(getApplicationContext()));
        ADrawView aDrawView = this.drawView;
        if (aDrawView != null && aDrawView.getHandlingBean() != null) {
            if (this.drawView.getHandlingBean() instanceof TextSticker) {
                sizeLabel.setText(String.format(Locale.ENGLISH, "%d px", (int) ((TextSticker) this.drawView.getHandlingBean()).getTextSize()));
            } else if (this.drawView.getHandlingBean() instanceof Sticker) {
                // A sticker 540 pixels wide on a 1080 pixel screen shows "50 %". The doubled
                // percent sign prints a single one.
                sizeLabel.setText(String.format(Locale.ENGLISH, "%d %%", (int) ((((Sticker) this.drawView.getHandlingBean()).getScaledWidth() * 100.0f) / application.getScreenSizes()[0])));
            }
        }
    }



    /**
     * Returns the template and its position to the caller and closes the editor. The save tasks
     * call this as their last step.
     */
    private void finishWithTemplate() {
        Intent resultIntent = new Intent();
        resultIntent.putExtra("position", templateIndex);
        resultIntent.putExtra("template", imageMeta);
        // The caller receives the template position and its bean.
        setResult(RESULT_OK, resultIntent);
        finish();
    }

    private void setupInsets() {
        // Lets the content draw behind the system bars. The listener below pads the container
        // instead.
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        ViewCompat.setOnApplyWindowInsetsListener(this.overlayContainer, (view, insets) -> {
            return MainActivity.this.applyWindowInsets(view, insets);
        });
    }

    /**
     * Scrolls to the handled text's shadow colour position. The caller checks that the handled
     * item is a TextSticker.
     */
    private void scrollToSelectedSticker(RecyclerView i) {
        i.smoothScrollToPosition(((TextSticker) this.drawView.getHandlingBean()).getShadowColorPosition());
    }

    /**
     * Opens the full-screen text entry dialog. A null sticker means new text, otherwise the
     * existing text and its typeface are filled in.
     */
    private void showTextEditDialog(TextSticker textSticker) {
        Dialog bottomSheetDialog = new Dialog(this);
        // FEATURE_NO_TITLE has to be requested before setContentView, or the
        // window rejects it.
        bottomSheetDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        bottomSheetDialog.setContentView(R.layout.bottom_sheet_dialog);
        if (bottomSheetDialog.getWindow() != null) {
            // The dialog window fills the screen.
            bottomSheetDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        EditText editText = bottomSheetDialog.findViewById(R.id.etEntry);
        if (textSticker != null) {
            editText.setTypeface(textSticker.getTypeface());
            editText.requestFocus();
            editText.setText(textSticker.getText());
        }
        ((ImageView) bottomSheetDialog.findViewById(R.id.tvDone)).setOnClickListener(view -> {
            this.onTextConfirm(editText, textSticker, bottomSheetDialog, view);
        });
        // The keyboard opens once the dialog is shown and closes on any dismissal.
        bottomSheetDialog.setOnShowListener(dialogInterface -> KeyboardUtils.showKeyboard(editText));
        ((ImageView) bottomSheetDialog.findViewById(R.id.btnClose)).setOnClickListener(view -> {
            bottomSheetDialog.dismiss();
        });
        bottomSheetDialog.setOnDismissListener(dialogInterface -> {
            KeyboardUtils.hideKeyboard(editText);
        });
        // Showing a dialog on a finishing activity is skipped.
        if (!this.isFinishing()) {
            bottomSheetDialog.show();
        }
    }

	// Copies a content Uri into a local file in the background, then opens it in the editor.
	class CopyUriTask extends ParamTask {
		@Override
		public Object doInBackground(Object[] params) {
			return loadFile((Uri[]) params);
		}

		@Override
		public void onPostExecute(Object result) {
			onFileLoaded((File) result);
		}

		@Override
		public void onPreExecute() {
			super.onPreExecute();
			MainActivity.this.loadingLayout.setVisibility(View.VISIBLE);
		}

		/**
		 * Only the first Uri is copied. A null array or entry gives null.
		 */
		public File loadFile(Uri... uris) {
			if (uris != null && uris[0] != null) {
				return ImageFileUtils.saveBitmapToFile(MainActivity.this.getApplicationContext(), uris[0]);
			}
			return null;
		}

		public void onFileLoaded(File file) {
			super.onPostExecute(file);
			if (!isCancelled()) {
				if (file != null) {
					// Copies of the output path always go to the background cropper.
					MainActivity.this.editImageFile(file, true);
					return;
				}
				MainActivity.this.loadingLayout.setVisibility(View.GONE);
				return;
			}
			MainActivity.this.loadingLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Resizes for layouts 1 and 2 on a non-square canvas. The frame width shrinks by offset, its
	 * height grows by the same factor up to canvasAvailableHeight, and the image is pinned to the
	 * bottom (mode 2) or the top (mode 1). The landscape and portrait branches compute the same
	 * way.
	 */
	public void resizeCanvasVertically(int offset, int mode) {
		double width = canvasWidth;
		double height = canvasHeight;
		if (width > height) {
			double offsetValue = offset;
			double newWidth = width - offsetValue;
			// For 1080 by 720 and offset 180: the new width is 900, the scale 1.2 and the new
			// height 864. The image becomes 900 by 600.
			double scale = width / newWidth;
			double newHeight = height * scale;
			int maxHeight = canvasAvailableHeight;
			if (newHeight > maxHeight) {
				newHeight = maxHeight;
			}
			double imageWidth = width - offsetValue;
			double imageHeight = height / scale;
			canvasFrameWidth = newWidth;
			canvasFrameHeight = newHeight;
			int frameWidth;
			int frameHeight;
			canvasParams = new FrameLayout.LayoutParams(frameWidth = (int) newWidth, frameHeight = (int) newHeight);
			drawViewParams = new FrameLayout.LayoutParams(frameWidth, frameHeight);
			FrameLayout.LayoutParams frame = canvasParams;
			frame.leftMargin = (int) (screenWidth / 2.0F - newWidth / 2.0);
			frame.topMargin = (int) (canvasAvailableHeight / 2.0F - newHeight / 2.0);
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) imageWidth, (int) imageHeight);
			gpuParams = params;
			if (mode == 2) {
				// With the example above, round(864 - 600 + 0.5) = 265 pixels of top margin push
				// the image to the bottom.
				params.topMargin = (int) Math.round(newHeight - imageHeight + 0.5);
				gpuParams.bottomMargin = 0;
			} else if (mode == 1) {
				params.topMargin = 0;
				params.bottomMargin = (int) Math.round(newHeight - imageHeight + 0.5);
			}
		} else {
			double offsetValue = offset;
			double newWidth = width - offsetValue;
			double scale = width / newWidth;
			double newHeight = height * scale;
			int maxHeight = canvasAvailableHeight;
			if (newHeight > maxHeight) {
				newHeight = maxHeight;
			}
			double imageWidth = width - offsetValue;
			double imageHeight = height / scale;
			canvasFrameWidth = newWidth;
			canvasFrameHeight = newHeight;
			int frameWidth;
			int frameHeight;
			canvasParams = new FrameLayout.LayoutParams(frameWidth = (int) newWidth, frameHeight = (int) newHeight);
			drawViewParams = new FrameLayout.LayoutParams(frameWidth, frameHeight);
			FrameLayout.LayoutParams frame = canvasParams;
			frame.leftMargin = (int) (screenWidth / 2.0F - newWidth / 2.0);
			frame.topMargin = (int) (canvasAvailableHeight / 2.0F - newHeight / 2.0);
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) imageWidth, (int) imageHeight);
			gpuParams = params;
			if (mode == 2) {
				params.topMargin = (int) Math.round(newHeight - imageHeight + 0.5);
				gpuParams.bottomMargin = 0;
			} else if (mode == 1) {
				params.topMargin = 0;
				params.bottomMargin = (int) Math.round(newHeight - imageHeight + 0.5);
			}
		}
		canvasFrame.setLayoutParams(canvasParams);
		// The GPU surface keeps the fitted size while its view params change, as in every resize
		// method.
		gpuImageView.setSize((int) canvasWidth, (int) canvasHeight);
		gpuImageView.setParam(gpuParams);
		drawView.setLayoutParams(drawViewParams);
	}

	/**
	 * Sends the file to uCrop. forOutput chooses the background launcher and records the file as
	 * originalPath, otherwise the result becomes a sticker.
	 */
	public void launchImageEditor(File file, Uri uri, boolean forOutput) {
		if (forOutput) {
			originalPath = file.getAbsolutePath();
		}
		ImageFileUtils.startCrop(this, forOutput ? backgroundCropLauncher : logoCropLauncher, file.getAbsolutePath(), uri, false, currentPath, true);
		loadingLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Resizes for mode 6 on a non-square canvas. Landscape keeps the width and shortens the
	 * height, and portrait also widens the frame up to screenWidth. The image is scaled to the new
	 * height and centred horizontally.
	 */
	public void resizeCanvasCentered(int offset) {
		double width = canvasWidth;
		double height = canvasHeight;
		if (width > height) {
			double newHeight = height - offset;
			// For 1080 by 720 and offset 120: the new height is 600, the image width 1080 × 600 /
			// 720 = 900, and each side margin is round(90.5) = 91.
			double imageWidth = width / (height / newHeight);
			canvasFrameWidth = width;
			canvasFrameHeight = newHeight;
			int frameWidth;
			int frameHeight;
			canvasParams = new FrameLayout.LayoutParams(frameWidth = (int) width, frameHeight = (int) newHeight);
			drawViewParams = new FrameLayout.LayoutParams(frameWidth, frameHeight);
			FrameLayout.LayoutParams frame = canvasParams;
			frame.topMargin = (int) (canvasAvailableHeight / 2 - newHeight / 2.0);
			frame.leftMargin = (int) (screenWidth / 2 - width / 2.0);
			gpuParams = new FrameLayout.LayoutParams((int) imageWidth, frameHeight);
			int sideMargin = (int) Math.round((width - imageWidth) / 2.0 + 0.5);
			FrameLayout.LayoutParams image = gpuParams;
			image.leftMargin = sideMargin;
			image.rightMargin = sideMargin;
		} else {
			double offsetValue = offset;
			// For a 600 by 900 canvas and offset 100: the frame is 700 by 800, the image width
			// 533.3, and each side margin is round(83.8 + 0.5) = 84.
			double newWidth = width + offsetValue;
			int maxWidth = screenWidth;
			if (newWidth > maxWidth) {
				newWidth = maxWidth;
			}
			double newHeight = height - offsetValue;
			double imageWidth = width / (height / newHeight);
			canvasFrameWidth = newWidth;
			canvasFrameHeight = newHeight;
			int frameWidth;
			int frameHeight;
			canvasParams = new FrameLayout.LayoutParams(frameWidth = (int) newWidth, frameHeight = (int) newHeight);
			drawViewParams = new FrameLayout.LayoutParams(frameWidth, frameHeight);
			FrameLayout.LayoutParams frame = canvasParams;
			frame.topMargin = (int) (canvasAvailableHeight / 2.0F - newHeight / 2.0);
			frame.leftMargin = (int) (screenWidth / 2.0F - newWidth / 2.0);
			gpuParams = new FrameLayout.LayoutParams((int) imageWidth, frameHeight);
			int sideMargin = (int) Math.round((newWidth - imageWidth) / 2.0 + 0.5);
			FrameLayout.LayoutParams image = gpuParams;
			image.leftMargin = sideMargin;
			image.rightMargin = sideMargin;
		}
		canvasFrame.setLayoutParams(canvasParams);
		gpuImageView.setSize((int) canvasWidth, (int) canvasHeight);
		gpuImageView.setParam(gpuParams);
		drawView.setLayoutParams(drawViewParams);
		drawView.bringToFront();
	}

	public void editImageFile(File file, boolean forOutput) {
		// Uses a file Uri for the cropper's input.
		launchImageEditor(file, Uri.fromFile(file), forOutput);
	}

	/**
	 * Resizes for layout 5 on a non-square canvas. The frame is computed as in
	 * resizeCanvasVertically, and the image is centred with equal margins: top and bottom for mode
	 * 5, left and right for mode 6.
	 */
	public void resizeCanvasCenteredByMode(int offset, int mode) {
		double width = canvasWidth;
		double height = canvasHeight;
		if (width > height) {
			double offsetValue = offset;
			double newWidth = width - offsetValue;
			double scale = width / newWidth;
			double newHeight = height * scale;
			int maxHeight = canvasAvailableHeight;
			if (newHeight > maxHeight) {
				newHeight = maxHeight;
			}
			double imageWidth = width - offsetValue;
			double imageHeight = height / scale;
			canvasFrameWidth = newWidth;
			canvasFrameHeight = newHeight;
			int frameWidth;
			int frameHeight;
			canvasParams = new FrameLayout.LayoutParams(frameWidth = (int) newWidth, frameHeight = (int) newHeight);
			drawViewParams = new FrameLayout.LayoutParams(frameWidth, frameHeight);
			FrameLayout.LayoutParams frame = canvasParams;
			frame.leftMargin = (int) (screenWidth / 2.0F - newWidth / 2.0);
			double centerY = canvasAvailableHeight / 2.0F;
			double halfHeight = newHeight / 2.0;
			frame.topMargin = (int) (centerY - halfHeight);
			gpuParams = new FrameLayout.LayoutParams((int) imageWidth, (int) imageHeight);
			// For 1080 by 720 and offset 180: the new height is 864, so the half height is 432,
			// and with an image height of 600 the margin is round(432 - 300.25) = 132.
			int margin = (int) Math.round(halfHeight - (imageHeight + 0.5) / 2.0);
			if (mode == 6) {
				FrameLayout.LayoutParams image = gpuParams;
				image.leftMargin = margin;
				image.rightMargin = margin;
			} else if (mode == 5) {
				FrameLayout.LayoutParams image = gpuParams;
				image.topMargin = margin;
				image.bottomMargin = margin;
			}
		} else {
			double offsetValue = offset;
			double newWidth = width - offsetValue;
			double scale = width / newWidth;
			double newHeight = height * scale;
			int maxHeight = canvasAvailableHeight;
			if (newHeight > maxHeight) {
				newHeight = maxHeight;
			}
			double imageWidth = width - offsetValue;
			double imageHeight = height / scale;
			canvasFrameWidth = newWidth;
			canvasFrameHeight = newHeight;
			int frameWidth;
			int frameHeight;
			canvasParams = new FrameLayout.LayoutParams(frameWidth = (int) newWidth, frameHeight = (int) newHeight);
			drawViewParams = new FrameLayout.LayoutParams(frameWidth, frameHeight);
			FrameLayout.LayoutParams frame = canvasParams;
			frame.leftMargin = (int) (screenWidth / 2.0F - newWidth / 2.0);
			double centerY = canvasAvailableHeight / 2.0F;
			double halfHeight = newHeight / 2.0;
			frame.topMargin = (int) (centerY - halfHeight);
			gpuParams = new FrameLayout.LayoutParams((int) imageWidth, (int) imageHeight);
			int margin = (int) Math.round(halfHeight - (imageHeight + 0.5) / 2.0);
			if (mode == 6) {
				FrameLayout.LayoutParams image = gpuParams;
				image.leftMargin = margin;
				image.rightMargin = margin;
			} else if (mode == 5) {
				FrameLayout.LayoutParams image = gpuParams;
				image.topMargin = margin;
				image.bottomMargin = margin;
			}
		}
		canvasFrame.setLayoutParams(canvasParams);
		gpuImageView.setSize((int) canvasWidth, (int) canvasHeight);
		gpuImageView.setParam(gpuParams);
		drawView.setLayoutParams(drawViewParams);
		drawView.bringToFront();
	}

	/**
	 * Resizes for layouts 3 and 4 on a non-square canvas. Landscape keeps the width and shortens
	 * the height, portrait widens the frame up to screenWidth. The image is scaled to the new
	 * height and pinned right (mode 3) or left (mode 4).
	 */
	public void resizeCanvasHorizontally(int offset, int mode) {
		double width = canvasWidth;
		double height = canvasHeight;
		if (width > height) {
			double newHeight = height - offset;
			double imageWidth = width / (height / newHeight);
			canvasFrameWidth = width;
			canvasFrameHeight = newHeight;
			int frameWidth;
			int frameHeight;
			canvasParams = new FrameLayout.LayoutParams(frameWidth = (int) width, frameHeight = (int) newHeight);
			drawViewParams = new FrameLayout.LayoutParams(frameWidth, frameHeight);
			FrameLayout.LayoutParams frame = canvasParams;
			frame.topMargin = (int) (canvasAvailableHeight / 2.0F - newHeight / 2.0);
			frame.leftMargin = (int) (screenWidth / 2.0F - width / 2.0);
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) imageWidth, frameHeight);
			gpuParams = params;
			if (mode == 3) {
				// For 1080 by 720 and offset 120: the image is 900 wide, so round(180.5) = 181
				// pixels of left margin pin it to the right edge.
				params.leftMargin = (int) Math.round(width - imageWidth + 0.5);
				gpuParams.rightMargin = 0;
			} else if (mode == 4) {
				params.leftMargin = 0;
				params.rightMargin = (int) Math.round(width - imageWidth + 0.5);
			}
		} else {
			double offsetValue = offset;
			double newWidth = width + offsetValue;
			int maxWidth = screenWidth;
			if (newWidth > maxWidth) {
				newWidth = maxWidth;
			}
			double newHeight = height - offsetValue;
			double imageWidth = width / (height / newHeight);
			canvasFrameWidth = newWidth;
			canvasFrameHeight = newHeight;
			int frameWidth;
			int frameHeight;
			canvasParams = new FrameLayout.LayoutParams(frameWidth = (int) newWidth, frameHeight = (int) newHeight);
			drawViewParams = new FrameLayout.LayoutParams(frameWidth, frameHeight);
			FrameLayout.LayoutParams frame = canvasParams;
			frame.topMargin = (int) (canvasAvailableHeight / 2.0F - newHeight / 2.0);
			frame.leftMargin = (int) (screenWidth / 2.0F - newWidth / 2.0);
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) imageWidth, frameHeight);
			gpuParams = params;
			if (mode == 3) {
				params.leftMargin = (int) Math.round(newWidth - imageWidth + 0.5);
				gpuParams.rightMargin = 0;
			} else if (mode == 4) {
				params.leftMargin = 0;
				params.rightMargin = (int) Math.round(newWidth - imageWidth + 0.5);
			}
		}
		canvasFrame.setLayoutParams(canvasParams);
		gpuImageView.setSize((int) canvasWidth, (int) canvasHeight);
		gpuImageView.setParam(gpuParams);
		drawView.setLayoutParams(drawViewParams);
		drawView.bringToFront();
	}

	/**
	 * Centred resize for a square canvas. Mode 5 narrows the frame and grows its height, up to
	 * canvasAvailableHeight, keeping the image centred vertically. Any other mode shortens the
	 * frame and centres a square image horizontally.
	 */
	public void shrinkCanvasCentered(int offset, int mode) {
		if (mode == 5) {
			double width = canvasWidth;
			double offsetValue = offset;
			double newWidth = width - offsetValue;
			double height = canvasHeight;
			// For a 1000 pixel square and offset 200: the frame is 800 by 1200 when the area
			// allows it, the image is 800 tall, and the top margin is round(600 - 400.25) = 200.
			double newHeight = height + offsetValue;
			int maxHeight = canvasAvailableHeight;
			if (newHeight > maxHeight) {
				newHeight = maxHeight;
			}
			double imageHeight = height - offsetValue;
			canvasFrameWidth = newWidth;
			canvasFrameHeight = newHeight;
			int frameWidth;
			int frameHeight;
			canvasParams = new FrameLayout.LayoutParams(frameWidth = (int) newWidth, frameHeight = (int) newHeight);
			drawViewParams = new FrameLayout.LayoutParams(frameWidth, frameHeight);
			FrameLayout.LayoutParams frame = canvasParams;
			frame.leftMargin = (int) (screenWidth / 2.0F - newWidth / 2.0);
			double centerY = canvasAvailableHeight / 2.0F;
			double halfHeight = newHeight / 2.0;
			frame.topMargin = (int) (centerY - halfHeight);
			gpuParams = new FrameLayout.LayoutParams(frameWidth, (int) imageHeight);
			int margin = (int) Math.round(halfHeight - (imageHeight + 0.5) / 2.0);
			FrameLayout.LayoutParams image = gpuParams;
			image.topMargin = margin;
			image.bottomMargin = margin;
		} else {
			double width = canvasWidth;
			double height = canvasHeight;
			double offsetValue = offset;
			double newHeight = height - offsetValue;
			double imageWidth = height - offsetValue;
			canvasFrameWidth = width;
			canvasFrameHeight = newHeight;
			int frameWidth;
			int frameHeight;
			canvasParams = new FrameLayout.LayoutParams(frameWidth = (int) width, frameHeight = (int) newHeight);
			drawViewParams = new FrameLayout.LayoutParams(frameWidth, frameHeight);
			canvasParams.topMargin = (int) (canvasAvailableHeight / 2.0F - newHeight / 2.0);
			(gpuParams = new FrameLayout.LayoutParams((int) imageWidth, frameHeight)).leftMargin = (int) Math.round(width / 2.0 - (imageWidth + 0.5) / 2.0);
		}
		canvasFrame.setLayoutParams(canvasParams);
		gpuImageView.setSize((int) canvasWidth, (int) canvasHeight);
		gpuImageView.setParam(gpuParams);
		drawView.setLayoutParams(drawViewParams);
		drawView.bringToFront();
	}

	/**
	 * Horizontal resize for a square canvas. The frame keeps its width and loses offset in height,
	 * and the image becomes a square of that height pinned right (mode 3) or left (mode 4).
	 */
	public void shrinkCanvasHorizontally(int offset, int mode) {
		double width = canvasWidth;
		double height = canvasHeight;
		double offsetValue = offset;
		double newHeight = height - offsetValue;
		double imageWidth = height - offsetValue;
		canvasFrameWidth = width;
		canvasFrameHeight = newHeight;
		int frameWidth;
		int frameHeight;
		canvasParams = new FrameLayout.LayoutParams(frameWidth = (int) width, frameHeight = (int) newHeight);
		drawViewParams = new FrameLayout.LayoutParams(frameWidth, frameHeight);
		canvasParams.topMargin = (int) (canvasAvailableHeight / 2 - newHeight / 2.0);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) imageWidth, frameHeight);
		gpuParams = params;
		if (mode == 3) {
			// For a 1000 pixel square and offset 200: the image is 800 wide and round(200.5) = 201
			// pixels of margin push it to the right.
			params.leftMargin = (int) Math.round(width - imageWidth + 0.5);
			gpuParams.rightMargin = 0;
		} else if (mode == 4) {
			params.leftMargin = 0;
			params.rightMargin = (int) Math.round(width - imageWidth + 0.5);
		}
		canvasFrame.setLayoutParams(canvasParams);
		gpuImageView.setSize((int) canvasWidth, (int) canvasHeight);
		gpuImageView.setParam(gpuParams);
		drawView.setLayoutParams(drawViewParams);
		drawView.bringToFront();
	}

	/**
	 * Vertical resize for a square canvas. The frame narrows by offset and grows by offset in
	 * height up to canvasAvailableHeight, and the image keeps the frame width at the reduced
	 * height, pinned bottom (mode 2) or top (mode 1).
	 */
	public void shrinkCanvasVertically(int offset, int mode) {
		double width = canvasWidth;
		double offsetValue = offset;
		double newWidth = width - offsetValue;
		double height = canvasHeight;
		double newHeight = height + offsetValue;
		int maxHeight = canvasAvailableHeight;
		if (newHeight > maxHeight) {
			newHeight = maxHeight;
		}
		double imageHeight = height - offsetValue;
		canvasFrameWidth = newWidth;
		canvasFrameHeight = newHeight;
		int frameWidth;
		int frameHeight;
		canvasParams = new FrameLayout.LayoutParams(frameWidth = (int) newWidth, frameHeight = (int) newHeight);
		drawViewParams = new FrameLayout.LayoutParams(frameWidth, frameHeight);
		FrameLayout.LayoutParams frame = canvasParams;
		frame.leftMargin = (int) (screenWidth / 2.0F - newWidth / 2.0);
		frame.topMargin = (int) (canvasAvailableHeight / 2.0F - newHeight / 2.0);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(frameWidth, (int) imageHeight);
		gpuParams = params;
		if (mode == 2) {
			// For a 1000 pixel square and offset 200 with room for 1200: the image is 800 tall and
			// round(400.5) = 401 pixels of top margin.
			params.topMargin = (int) Math.round(newHeight - imageHeight + 0.5);
			gpuParams.bottomMargin = 0;
		} else if (mode == 1) {
			params.topMargin = 0;
			params.bottomMargin = (int) Math.round(newHeight - imageHeight + 0.5);
		}
		canvasFrame.setLayoutParams(canvasParams);
		drawView.setLayoutParams(drawViewParams);
		gpuImageView.setSize((int) canvasWidth, (int) canvasHeight);
		gpuImageView.setParam(gpuParams);
	}

	/**
	 * Opens the current background source in the cropper again. A null outputPath does nothing.
	 */
	void editOutputImage() {
		String path = outputPath;
		if (path != null) {
			// content Uris are copied to a file first
			if (path.startsWith("content")) {
				new CopyUriTask().execute(new Uri[]{Uri.parse(outputPath)});
				return;
			}
			editImageFile(new File(outputPath), true);
		}
	}

	// Clicks the close button of the open panel for the active tool; when none is open,
	// moves on to the next section if asked to.
	public boolean selectSectionTool(boolean fallThrough, EditorTool section) {
		// The checks run in a fixed order: text, artwork, sticker, background, layout. With
		// fallThrough set, each section that has no open panel hands on to the next one.
		if (section == EditorTool.TEXT) {
			switch (activeTool) {
				case FONT:
					{
						View view = overlayContainer.findViewById(R.id.panel_font);
						// lastFoundView is overwritten even when the panel is absent, so it can
						// become null.
						lastFoundView = view;
						if (view != null) {
							// A click on the panel's own close or done control removes it the same
							// way a user tap would. For fonts that control is the edit button, so
							// FontDeleteTask runs.
							view.findViewById(R.id.iv_edit).performClick();
							return true;
						}
						break;
					}
				case TEXT_COLOR:
					{
						View view = overlayContainer.findViewById(R.id.panel_style);
						lastFoundView = view;
						if (view != null) {
							view.findViewById(R.id.iv_done_style).performClick();
							return true;
						}
						break;
					}
				case STROKE:
					{
						View view = overlayContainer.findViewById(R.id.panel_text_stroke);
						lastFoundView = view;
						if (view != null) {
							view.findViewById(R.id.tvCancelCrop5).performClick();
							return true;
						}
						break;
					}
				case PROPERTY:
					{
						View view = overlayContainer.findViewById(R.id.panel_text_property);
						lastFoundView = view;
						if (view != null) {
							view.findViewById(R.id.tvCancelCrop).performClick();
							return true;
						}
						break;
					}
				case SHADOW_TEXT:
					{
						View view = overlayContainer.findViewById(R.id.panel_text_shadow);
						lastFoundView = view;
						if (view != null) {
							view.findViewById(R.id.tvCancelCrop2).performClick();
							return true;
						}
						break;
					}
				case TEXT_ZOOM:
				case TEXT_ROTATION:
					{
						View view = overlayContainer.findViewById(R.id.edit_Active_panel);
						lastFoundView = view;
						if (view != null) {
							view.findViewById(R.id.ivOkText).performClick();
							return true;
						}
						break;
					}
				case TEXT_MOVE:
					{
						View view = overlayContainer.findViewById(R.id.panel_move);
						lastFoundView = view;
						if (view != null) {
							view.findViewById(R.id.iv_close_move).performClick();
							return true;
						}
						break;
					}
				default:
					break;
			}
			// Text falls through to artwork, artwork to sticker, sticker to background, and
			// background to layout with fallThrough cleared, which ends the chain.
			if (fallThrough) {
				return selectSectionTool(true, EditorTool.ARTWORK);
			}
		} else if (section == EditorTool.ARTWORK) {
			switch (activeTool) {
				case ARTWORK_ZOOM:
				case STICKER_ZOOM:
				case ARTWORK_ROTATION:
				case STICKER_ROTATION:
					{
						View view = overlayContainer.findViewById(R.id.edit_Active_panel);
						lastFoundView = view;
						if (view != null) {
							view.findViewById(R.id.ivOkText).performClick();
							return true;
						}
						break;
					}
				case ARTWORK_COLOR:
				case STICKER_COLOR:
					{
						View view = overlayContainer.findViewById(R.id.panel_style);
						lastFoundView = view;
						if (view != null) {
							view.findViewById(R.id.iv_done_style).performClick();
							return true;
						}
						break;
					}
				case ARTWORK_MOVE:
				case STICKER_MOVE:
					{
						View view = overlayContainer.findViewById(R.id.panel_move);
						lastFoundView = view;
						if (view != null) {
							view.findViewById(R.id.iv_close_move).performClick();
							return true;
						}
						break;
					}
				default:
					break;
			}
			// Artwork and sticker tools share the same panels, so both sections test the same tool
			// values.
			if (fallThrough) {
				return selectSectionTool(true, EditorTool.STICKER);
			}
		} else if (section == EditorTool.STICKER) {
			switch (activeTool) {
				case ARTWORK_ZOOM:
				case STICKER_ZOOM:
				case ARTWORK_ROTATION:
				case STICKER_ROTATION:
					{
						View view = overlayContainer.findViewById(R.id.edit_Active_panel);
						lastFoundView = view;
						if (view != null) {
							view.findViewById(R.id.ivOkText).performClick();
							return true;
						}
						break;
					}
				case ARTWORK_COLOR:
				case STICKER_COLOR:
					{
						View view = overlayContainer.findViewById(R.id.panel_style);
						lastFoundView = view;
						if (view != null) {
							view.findViewById(R.id.iv_done_style).performClick();
							return true;
						}
						break;
					}
				case ARTWORK_MOVE:
				case STICKER_MOVE:
					{
						View view = overlayContainer.findViewById(R.id.panel_move);
						lastFoundView = view;
						if (view != null) {
							view.findViewById(R.id.iv_close_move).performClick();
							return true;
						}
						break;
					}
				default:
					break;
			}
			if (fallThrough) {
				return selectSectionTool(true, EditorTool.BACKGROUND);
			}
		} else if (section == EditorTool.BACKGROUND) {
			switch (activeTool) {
				case FILTER:
					{
						View view = overlayContainer.findViewById(R.id.panel_filter);
						lastFoundView = view;
						if (view != null) {
							view.findViewById(R.id.iv_cancel).performClick();
							return true;
						}
						break;
					}
				case OVERLAY:
					{
						View view = overlayContainer.findViewById(R.id.panel_texture);
						lastFoundView = view;
						if (view != null) {
							view.findViewById(R.id.iv_close_texture).performClick();
							return true;
						}
						break;
					}
				case BLUR:
					{
						View view = overlayContainer.findViewById(R.id.panel_blur);
						lastFoundView = view;
						if (view != null) {
							view.findViewById(R.id.iv_done_intensity).performClick();
							return true;
						}
						break;
					}
				case OVERLAY_TINT:
					{
						View view = overlayContainer.findViewById(R.id.panel_overlay_color);
						lastFoundView = view;
						if (view != null) {
							view.findViewById(R.id.iv_done_intensity).performClick();
							return true;
						}
						break;
					}
				default:
					break;
			}
			if (fallThrough) {
				// Layout is the last section, so it is checked without any further fall-through.
				return selectSectionTool(false, EditorTool.LAYOUT);
			}
		} else if (section == EditorTool.LAYOUT) {
			switch (activeTool) {
				case LAYOUT_COLOR:
					{
						View view = overlayContainer.findViewById(R.id.panel_border_color);
						lastFoundView = view;
						if (view != null) {
							view.findViewById(R.id.iv_done).performClick();
							return true;
						}
						break;
					}
				case LAYOUT:
					{
						View view = overlayContainer.findViewById(R.id.panel_border);
						lastFoundView = view;
						if (view != null) {
							view.findViewById(R.id.iv_done).performClick();
							return true;
						}
						break;
					}
				default:
					break;
			}
		}
		// false means no panel was closed. exitOnBackPressed then saves and leaves.
		return false;
	}

	/**
	 * Handles back in three steps: while loading, running save tasks are cancelled; otherwise an
	 * open layers list closes; otherwise the open tool panel closes. With no tool chosen or no
	 * panel open, the template is saved and the editor finishes.
	 */
	@Override
	public void exitOnBackPressed() {
		if (loadingLayout.getVisibility() == View.VISIBLE) {
			// All three tasks are cancelled when present, and the early return only ends the
			// method after the last one.
			BackgroundTask firstTask = this.currentTask;
			if (firstTask != null) {
				firstTask.cancel();
			}
			BackgroundTask secondTask = this.thumbnailSaveTask;
			if (secondTask != null) {
				secondTask.cancel();
			}
			BackgroundTask thirdTask = this.imageSaveTask;
			if (thirdTask != null) {
				thirdTask.cancel();
				return;
			}
		} else {
			View view = overlayContainer.findViewById(R.id.panel_layers);
			if (view != null) {
				removePanelView2(view, null);
				return;
			}
			// With activeTool NONE no panel check runs and the save starts at once. activeTool is
			// not cleared when a panel closes, so the next back press finds no panel and saves.
			if (activeTool == EditorTool.NONE || !selectSectionTool(true, currentTab)) {
				saveTemplateTask();
				return;
			}
		}
	}

    /**
     * The set-up order matters: sizes before adapters (baseWidth), views before insets and tabs
     * (overlayContainer and overlayLayout). The template needs all of these in place before
     * applyTemplate and loadTemplateItems run.
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.poster_editor_layout);

        loadingLayout = findViewById(R.id.loading_layout);
        // The overlay covers set-up. loadTemplateItems hides it once the items are loaded.
        loadingLayout.setVisibility(View.VISIBLE);

        initDimensions();
        initAdapters();
        initViews();
        setupInsets();
        initTabLayout();

        Intent intent = getIntent();
        if (intent != null) {
            if (intent.hasExtra("template") && intent.hasExtra("position")) {
                templateIndex = intent.getIntExtra("position", -1);
                imageMeta = (TemplateBean) intent.getSerializableExtra("template");
                // currentPath is the template folder with a trailing slash, so file names can be
                // appended directly.
                currentPath = FileUtils2.getTemplateDir(getApplicationContext()) + imageMeta.getFolder() + "/";
                tempPath = currentPath +  imageMeta.getBackground();
                // The crop tool starts from the template background until a crop stores an
                // uncropped original.
                outputPath = tempPath;
                applyTemplate(imageMeta);
                loadTemplateItems(imageMeta.getItemJson(),currentPath);


            } else if (intent.hasExtra("image_path")) {
                // An image path without a template closes the editor immediately.
                finish();


            }
        }
        // Requested after set-up and kept for the next export.
        loadInterstitialAd();
    }

    /**
     * Releases the item layer, the GPU filter and image, and deletes the whole cache directory.
     * Any failure is logged, and the platform's onDestroy still runs.
     */
    @Override
    protected void onDestroy() {
        try {
            drawView.release();
            gpuImageView.getFilter().destroy();
            gpuImageView.getGPUImage().deleteImage();
            gpuImageView = null;
            FileUtils2.deleteRecursively(FileUtils2.getCacheDir(getApplicationContext()));
            overlayContainer.removeAllViews();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public void onPermissionsDenied(int i, List<String> list) {
        // Only a permanent denial opens the app settings dialog. Failures to show it are ignored.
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
        // Confirms only request code 4 when write storage is the first granted permission.
        if (i == 4 && perms.get(0).equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            Toast.makeText(this, R.string.permession_wact_avl, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the result so EasyPermissions can call the callbacks and rerun annotated
        // methods.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * Dispatches every tool button. activeTool is set before the panel opens so that back and
     * selection callbacks know which panel to close.
     */
    @SuppressLint("NonConstantResourceId")
    public void onTabItemSelected(View view) {
        switch (view.getId()) {

            case R.id.tool_btn_background_pick:
                // The picker runs only when storage permission is granted, otherwise after the
                // permission request.
                activeTool = EditorTool.BACKGROUND_PICK;
                pickPhotoFromGallery();
                break;

            case R.id.tool_btn_add_text:
                activeTool = EditorTool.ADD_TEXT;
                showTextEditDialog(null);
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
                // selectedStickerPosition is -1 until a sticker has been picked.
                stickerLauncher.launch(new Intent(this, StickerActivity.class).putExtra("templatePosition", selectedStickerPosition));
                break;
            case R.id.edit_btn_sticker_tint:
                activeTool = EditorTool.STICKER_COLOR;
                // true lets the colour list apply transparency to stickers.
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
                showTextSizePanel();
                break;
            case R.id.edit_btn_text_zoom:
                activeTool = EditorTool.TEXT_ZOOM;
                showTextSizePanel();
                break;
            case R.id.edit_btn_artwork_zoom:
                activeTool = EditorTool.ARTWORK_ZOOM;
                showTextSizePanel();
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
                // Re-crops the current background. The result comes back through
                // onBackgroundCropped and reloads the canvas.
                editOutputImage();
                break;
            case R.id.edit_btn_text_property:
                activeTool = EditorTool.PROPERTY;
                showTextPanel();
                break;

        }
    }

    /**
     * Android 13 and newer show the export size dialog without a storage check. Older versions ask
     * first, and request 34 reruns this method after a grant.
     */
    @AfterPermissionGranted(34)
    public void showSizeDialog() {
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
     * Scales the background file to the canvas size off the UI thread and shows it in gpuImageView
     * with the current filter. If scaling returns null, the unscaled file is shown.
     */
    public class ImageApplyTask extends BackgroundTask {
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
            // Reads canvasWidth and canvasHeight when it runs, so the canvas must be laid out
            // before execute.
            processedPath = FileUtils2.scaleImage(getApplicationContext(), sourcePath, canvasWidth, canvasHeight);
            return null;
        }

        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // This hides the overlay after a background load or crop.
            loadingLayout.setVisibility(View.GONE);

            if (processedPath != null) {
                gpuImageView.setImage(new File(processedPath), bitmap -> {});
            } else {
                gpuImageView.setImage(new File(sourcePath), bitmap -> {});
            }
            // A filter that is null is not set, so the view keeps the one it has.
            if (MainActivity.this.filterManager.getFilter() != null) {
                MainActivity.this.gpuImageView.setFilter(MainActivity.this.filterManager.getFilter());
            }

            gpuImageView.requestRender();
        }
    }

    /**
     * Reacts to drawView's callbacks: it shows the copy, flip and delete buttons that suit the
     * selected item, switches to the matching tab, closes a panel of another section and updates
     * the labels of an open size or rotation panel.
     */
    private class EditorEventListener implements EditorTouchListener {

        private void openUpgradeScreen() {
            Intent intent = new Intent(MainActivity.this, UpgradeToProActivity.class);
            // The upgrade screen is told which product and text to offer and which background
            // image to show.
            intent.putExtra("item_sku", "sku_remove_ads");
            intent.putExtra("item_title", getString(R.string.remove_ads));
            intent.putExtra("item_description", getString(R.string.no_watermark_text));
            intent.putExtra("image_path", "drawable://" + R.drawable.comman_bg);
            upgradeLauncher.launch(intent);
        }

        @Override
        public void onStickerReleased(Sticker sticker) {
            drawView.postInvalidate();
            // Flip is offered for image items. Text items get only copy and delete.
            flipButton.setVisibility(View.VISIBLE);
            deleteButton.setVisibility(View.VISIBLE);
            copyButton.setVisibility(View.VISIBLE);
            loadingLayout.setVisibility(View.GONE);
        }

        @Override
        public void onStickerSelected(Sticker sticker) {
            flipButton.setVisibility(View.VISIBLE);
            copyButton.setVisibility(View.VISIBLE);
            deleteButton.setVisibility(View.VISIBLE);

            // Artwork selects the artwork tab, any other image item the sticker tab. true keeps
            // the selection, and a panel still open from another section is closed without falling
            // through.
            if (sticker.getType() == StickerType.ARTWORK) {
                selectTab(R.id.tab_artwork, "a", true);
                if (currentTab != EditorTool.ARTWORK) {
                    selectSectionTool(false, currentTab);
                }
            } else {
                selectTab(R.id.tab_sticker, "s", true);
                if (currentTab != EditorTool.STICKER) {
                    selectSectionTool(false, currentTab);
                }
            }

        }

        @Override
        public void onTextTouched(TextSticker textSticker) {
            // INVISIBLE hides the flip button but keeps its layout space, so the other buttons
            // do not shift.
            flipButton.setVisibility(View.INVISIBLE);
            deleteButton.setVisibility(View.VISIBLE);
            copyButton.setVisibility(View.VISIBLE);
            loadingLayout.setVisibility(View.GONE);
        }

        @Override
        public void onTextEditRequested(TextSticker textSticker) {
            showTextEditDialog(textSticker);
            onTextSelected(textSticker);
            flipButton.setVisibility(View.INVISIBLE);
            deleteButton.setVisibility(View.VISIBLE);
            copyButton.setVisibility(View.VISIBLE);
        }

        @Override
        public void onSelectionCleared() {
            flipButton.setVisibility(View.INVISIBLE);
            deleteButton.setVisibility(View.INVISIBLE);
            copyButton.setVisibility(View.INVISIBLE);
            selectSectionTool(true, currentTab);
        }

        /**
         * Opens the upgrade screen when the watermark is tapped.
         */
        @Override
        public void onWatermarkTouched(float x, float y) {
            // No upgrade screen opens after a share, with no watermark image, or for touches
            // outside the watermark.
            if (PurchaseStore.isFacebookShared(getApplicationContext()) ||
                    watermarkView.getWatermark() == null || !watermarkView.hitTest(x, y)) {
                return;
            }
            // Opened after a 150 ms delay.
            new Handler().postDelayed(this::openUpgradeScreen, 150);
        }

        @Override
        public void onRotationChanged(float angle) {
            // Only the text rotation panel shows this angle, truncated to whole degrees.
            if (activeTool == EditorTool.TEXT_ROTATION) {
                lastFoundView = overlayContainer.findViewById(R.id.edit_Active_panel);
                // The label is updated only while the panel is still attached.
                if (lastFoundView != null && lastFoundView.getParent() != null) {
                    ((TextView) lastFoundView.findViewById(R.id.edit_tv_active)).setText(
                            String.format(Locale.ENGLISH, "%d%s", (int) angle, '\u00b0')
                    );
                }
            }
        }

        @Override
        public void onZoomChanged(double zoomLevel) {
            // For text, the zoom level is shown as a pixel size.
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
            flipButton.setVisibility(View.INVISIBLE);
            deleteButton.setVisibility(View.VISIBLE);
            copyButton.setVisibility(View.VISIBLE);
            selectTab(R.id.tab_text, "t", true);

            if (currentTab != EditorTool.TEXT) {
                selectSectionTool(false, currentTab);
            }
        }

        @Override
        public void onGestureUpdate(float angle, float zoomLevel) {
            // Image items report rotation and zoom together. Which label is updated depends on the
            // open tool.
            EditorTool tool = activeTool;

            if (tool == EditorTool.STICKER_ROTATION || tool == EditorTool.ARTWORK_ROTATION) {
                lastFoundView = overlayContainer.findViewById(R.id.edit_Active_panel);
                if (lastFoundView != null && lastFoundView.getParent() != null) {
                    ((TextView) lastFoundView.findViewById(R.id.edit_tv_active)).setText(
                            String.format(Locale.ENGLISH, "%d%s", (int) angle, '\u00b0')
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

    /**
     * Saves the current poster as a template in the background.
     */
    public class TemplateSaveTask extends BackgroundTask {

        private ArrayList keptFiles;
        private boolean fileExists = false;
        private final boolean includeOriginal;
        private final boolean forceLayout;
        private final String thumbnailName;
        private String originalName;

        /**
         * forceLayout chooses the export path, and includeOriginal becomes the following task's
         * directCapture. The thumbnail name carries a timestamp so each save writes a new file,
         * while the default original name is fixed per folder.
         */
        TemplateSaveTask(boolean forceLayout, boolean includeOriginal) {
            this.includeOriginal = includeOriginal;
            this.forceLayout = forceLayout;
            thumbnailName = imageMeta.getFolder() + "_" + System.currentTimeMillis() + "__thumb__.png";
            originalName = imageMeta.getFolder() + "__original__.png";
        }

        /**
         * Deletes every file in the template folder whose name is not in keptFiles, then empties
         * the list. keptFiles holds the thumbnail, the background and the files saveStickers
         * reported. Errors stop the cleanup silently.
         */
        private void deleteUnusedFiles() {
            try {
                File dir = new File(currentPath);
                File[] files = dir.listFiles();

                if (files != null) {
                    for (File file : files) {
                        String fileName = file.getName();
                        if (!keptFiles.contains(fileName)) {
                            file.delete();
                        }
                    }
                }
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
            drawView.clearSelection();
        }


        /**
         * Writes the editor state into imageMeta, saves the item JSON, updates the stored template
         * and deletes files no longer referenced. fileExists records whether the background
         * already exists under its own name. If not, the next task writes a screenshot under
         * originalName.
         */
        protected Void doInBackground(Void unused) {

            try {
                // A cropped background is always taken by name without checking that the file
                // exists.
                if (hasCroppedImage) {
                    originalName = new File(tempPath).getName();
                    fileExists = true;
                } else if ((new File(tempPath).exists())) {
                    originalName = new File(tempPath).getName();
                    fileExists = true;
                } else {
                    fileExists = false;
                }

            } catch (SecurityException | IllegalStateException | NullPointerException e) {
                fileExists = false;
            }

            Log.d("_TAG_", "doInBackground-3276: " + originalName);

            // Copies every panel's state into the bean. Positions are read from the adapters where
            // they keep them, and raw 0 to 10 bar values are stored as they are.
            imageMeta.setItemType(-1002);
            imageMeta.setThumb(thumbnailName);
            imageMeta.setBackground(originalName);
            imageMeta.setDateUpdate(String.valueOf(System.currentTimeMillis()));
            imageMeta.setWidth(canvasWidth);
            imageMeta.setHeight(canvasHeight);
            imageMeta.setBlurColorProgress(overlayOpacity);
            imageMeta.setLayoutProgress(borderSize);
            imageMeta.setLayoutBackgroundColor(backgroundColor);
            imageMeta.setLayoutBackgroundColorPosition(borderColor);
            imageMeta.setFilterCategoryPosition(selectedCategoryPosition);
            imageMeta.setFilterPosition(filterAdapter.getSelectedPosition());
            imageMeta.setOverlayPosition(textureAdapter.getSelectedPosition());
            imageMeta.setOverlayProgress(textureStrength);
            imageMeta.setLayoutPosition(borderType);
            imageMeta.setBlurColorPosition(overlayAdapter.getSelectedPosition());
            imageMeta.setBlurProgress(intensityValue);

            keptFiles = new ArrayList();
            keptFiles.add(thumbnailName);
            keptFiles.add(originalName);
            keptFiles.add(imageMeta.getBackground());
            // saveStickers adds the file names the items use to keptFiles before the cleanup runs.
            imageMeta.setItemJson(drawView.saveStickers(keptFiles));

            // The stored template is updated before unused files are deleted.
            application.getImageLoader().updateTemplate(imageMeta);
            deleteUnusedFiles();
            return null;
        }

        protected void onPostExecute(Void unused) {
            super.onPostExecute(unused);

            // Export goes to ImageSaveTask and a normal save to ThumbnailSaveTask. fileExists
            // becomes skipBackgroundSave in both.
            if (forceLayout) {
                Log.d("_TAG_", "onPostExecute-3331: ");
                imageSaveTask = new ImageSaveTask(thumbnailName, includeOriginal, fileExists, originalName);
                imageSaveTask.execute();
                return;
            }
            Log.d("_TAG_", "onPostExecute-3335: ");
            thumbnailSaveTask = new ThumbnailSaveTask(thumbnailName, includeOriginal, fileExists, originalName);
            thumbnailSaveTask.execute();
        }
    }

    /**
     * Renders the background capture and the overlay into one JPEG named fileName under
     * currentPath, then optionally chains a screenshot save.
     */
    private class ThumbnailSaveTask extends BackgroundTask {
        Bitmap sourceBitmap;
        int outputWidth;
        int outputHeight;
        Bitmap outputBitmap;
        Canvas canvas;
        float templateScale;
        float drawScale;
        String fileName;
        boolean directCapture;
        boolean skipBackgroundSave;
        String backgroundFileName;

        ThumbnailSaveTask(String fileName, boolean directCapture, boolean skipBackgroundSave, String backgroundFileName) {
            this.fileName = fileName;
            this.directCapture = directCapture;
            this.skipBackgroundSave = skipBackgroundSave;
            this.backgroundFileName = backgroundFileName;
        }

        /**
         * Builds the thumbnail: the captured background is scaled by drawScale and placed
         * according to layoutMode on a bitmap filled with the background colour. The items scaled
         * to the output size are drawn on top, and the JPEG is written. For mode 1, width 540 and
         * a 900 by 864 frame give templateScale 0.6 and an output height of 518.
         */
        private void drawOutput(int width, int height) {
            this.drawScale = ((float) width) / ((float) this.sourceBitmap.getWidth());
            MainActivity activity = MainActivity.this;
            switch (activity.layoutMode) {
                case 1:
                    // Modes 1, 2 and 5 keep the given width and scale the height from the frame.
                    // Modes 3, 4 and 6 keep the frame's aspect but scale from the height.
                    this.templateScale = (float) (((double) width) / activity.canvasFrameWidth);
                    this.outputWidth = width;
                    this.outputHeight = (int) (activity.canvasFrameHeight * ((double) this.templateScale));
                    this.outputBitmap = Bitmap.createBitmap(width, this.outputHeight, Bitmap.Config.ARGB_8888);
                    this.canvas = new Canvas(this.outputBitmap);
                    this.canvas.drawColor(Color.parseColor(MainActivity.this.backgroundColor));
                    this.canvas.save();
                    this.canvas.scale(this.drawScale, this.drawScale);
                    this.canvas.drawBitmap(this.sourceBitmap, 0.0f, 0.0f, null);
                    this.canvas.restore();
                    break;
                case 2:
                    this.templateScale = (float) (((double) width) / activity.canvasFrameWidth);
                    this.outputWidth = width;
                    this.outputHeight = (int) (activity.canvasFrameHeight * ((double) this.templateScale));
                    this.outputBitmap = Bitmap.createBitmap(width, this.outputHeight, Bitmap.Config.ARGB_8888);
                    this.canvas = new Canvas(this.outputBitmap);
                    this.canvas.drawColor(Color.parseColor(MainActivity.this.backgroundColor));
                    this.canvas.save();
                    this.canvas.scale(this.drawScale, this.drawScale);
                    // The y offset is applied in the scaled canvas, so it is also multiplied by
                    // drawScale.
                    this.canvas.drawBitmap(this.sourceBitmap, 0.0f, (float) (this.outputHeight - this.sourceBitmap.getHeight()), null);
                    this.canvas.restore();
                    break;
                case 3:
                    this.templateScale = (float) (((double) height) / activity.canvasFrameHeight);
                    this.outputWidth = (int) (activity.canvasFrameWidth * ((double) this.templateScale));
                    this.outputHeight = (int) (activity.canvasFrameHeight * ((double) this.templateScale));
                    this.outputBitmap = Bitmap.createBitmap(this.outputWidth, this.outputHeight, Bitmap.Config.ARGB_8888);
                    this.canvas = new Canvas(this.outputBitmap);
                    this.canvas.drawColor(Color.parseColor(MainActivity.this.backgroundColor));
                    this.canvas.save();
                    this.canvas.scale(this.drawScale, this.drawScale);
                    this.canvas.drawBitmap(this.sourceBitmap, (float) (this.outputWidth - this.sourceBitmap.getWidth()), 0.0f, null);
                    this.canvas.restore();
                    break;
                case 4:
                    this.templateScale = (float) (((double) height) / activity.canvasFrameHeight);
                    this.outputWidth = (int) (activity.canvasFrameWidth * ((double) this.templateScale));
                    this.outputHeight = (int) (activity.canvasFrameHeight * ((double) this.templateScale));
                    this.outputBitmap = Bitmap.createBitmap(this.outputWidth, this.outputHeight, Bitmap.Config.ARGB_8888);
                    this.canvas = new Canvas(this.outputBitmap);
                    this.canvas.drawColor(Color.parseColor(MainActivity.this.backgroundColor));
                    this.canvas.save();
                    this.canvas.scale(this.drawScale, this.drawScale);
                    this.canvas.drawBitmap(this.sourceBitmap, 0.0f, 0.0f, null);
                    this.canvas.restore();
                    break;
                case 5:
                    this.templateScale = (float) (((double) width) / activity.canvasFrameWidth);
                    this.outputWidth = width;
                    this.outputHeight = (int) (activity.canvasFrameHeight * ((double) this.templateScale));
                    this.outputBitmap = Bitmap.createBitmap(width, this.outputHeight, Bitmap.Config.ARGB_8888);
                    this.canvas = new Canvas(this.outputBitmap);
                    this.canvas.drawColor(Color.parseColor(MainActivity.this.backgroundColor));
                    this.canvas.save();
                    this.canvas.scale(this.drawScale, this.drawScale);
                    this.canvas.drawBitmap(this.sourceBitmap, ((float) (this.outputWidth - this.sourceBitmap.getWidth())) / 2.0f, ((float) (this.outputHeight - this.sourceBitmap.getHeight())) / 2.0f, null);
                    this.canvas.restore();
                    break;
                case 6:
                    this.templateScale = (float) (((double) height) / activity.canvasFrameHeight);
                    this.outputWidth = (int) (activity.canvasFrameWidth * ((double) this.templateScale));
                    this.outputHeight = (int) (activity.canvasFrameHeight * ((double) this.templateScale));
                    this.outputBitmap = Bitmap.createBitmap(this.outputWidth, this.outputHeight, Bitmap.Config.ARGB_8888);
                    this.canvas = new Canvas(this.outputBitmap);
                    this.canvas.drawColor(Color.parseColor(MainActivity.this.backgroundColor));
                    this.canvas.save();
                    this.canvas.scale(this.drawScale, this.drawScale);
                    this.canvas.drawBitmap(this.sourceBitmap, ((float) (this.outputWidth - this.sourceBitmap.getWidth())) / 2.0f, 0.0f, null);
                    this.canvas.restore();
                    break;
                default:
                    // Mode 0 has no colour fill and keeps the given size.
                    this.templateScale = (float) (((double) width) / activity.baseWidth);
                    this.outputWidth = width;
                    this.outputHeight = height;
                    this.outputBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                    this.canvas = new Canvas(this.outputBitmap);
                    this.canvas.save();
                    this.canvas.scale(this.drawScale, this.drawScale);
                    this.canvas.drawBitmap(this.sourceBitmap, 0.0f, 0.0f, null);
                    this.canvas.restore();
                    break;
            }
            // The items are drawn at the final output size over the background, not scaled by
            // drawScale.
            this.canvas.drawBitmap(MainActivity.this.drawView.getScaledBitmap(this.outputWidth, this.outputHeight), 0.0f, 0.0f, null);
            try {
                File file = new File(MainActivity.this.currentPath, this.fileName);
                Log.d("_TAG_", "drawBitmapOnCanvas-3466: " + file.getAbsolutePath());
                FileOutputStream fileOutputStream = new FileOutputStream(file);
                this.outputBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
                fileOutputStream.flush();
                fileOutputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // release the bitmaps whether or not the file was written
                if (this.canvas != null) {
                    // MULTIPLY with TRANSPARENT sets every pixel to zero, which clears the canvas
                    // before its bitmap is recycled.
                    this.canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.MULTIPLY);
                }
                if (this.outputBitmap != null) {
                    this.outputBitmap.recycle();
                    this.outputBitmap = null;
                }
                if (this.sourceBitmap != null) {
                    this.sourceBitmap.recycle();
                    this.sourceBitmap = null;
                }
            }
        }

        private void showInvalidBackgroundToast() {
            Toast.makeText(MainActivity.this.getApplicationContext(), "Please select valid background to save template.", Toast.LENGTH_SHORT).show();
        }

        @Override
        protected Object doInBackground(Object params) {
            return prepareBitmap((Void) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            onSaveFinished((Void) result);
        }

        /**
         * Captures the filtered background at half the screen size, fitted to the capture's
         * aspect, and draws the thumbnail from it. On a 1080 by 2340 screen the box is 540 by
         * 1170. A null or recycled capture shows a toast instead.
         */
        protected Void prepareBitmap(Void unused) {
            try {
                double halfWidth = MainActivity.this.application.getScreenSizes()[0] / 2.0f;
                double halfHeight = MainActivity.this.application.getScreenSizes()[1] / 2.0f;
                MainActivity activity = MainActivity.this;
                double[] fitRatio = ViewUtils.fitRatio(halfWidth, halfHeight, activity.captureWidth, activity.captureHeight);
                Bitmap bitmap = MainActivity.this.gpuImageView.captureDirect((int) fitRatio[0], (int) fitRatio[1]);
                this.sourceBitmap = bitmap;
                if (bitmap != null && !bitmap.isRecycled()) {
                    // Exceptions from drawOutput, including a background colour that Color.parseColor
                    // rejects, end up in the catches below.
                    drawOutput((int) fitRatio[0], (int) fitRatio[1]);
                    return null;
                }
                // Toasts must run on the UI thread.
                MainActivity.this.runOnUiThread(() -> showInvalidBackgroundToast());
                return null;
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            } catch (Exception e2) {
                e2.printStackTrace();
            }
            return null;
        }

        /**
         * Exactly one of two paths runs. Either the screenshot task is chained and calls
         * finishWithTemplate when it finishes, or finishWithTemplate is called here directly.
         */
        protected void onSaveFinished(Void result) {
            super.onPostExecute(result);
            if (!this.skipBackgroundSave) {
                new ScreenshotSaveTask(this.backgroundFileName).execute();
                return;
            }
            MainActivity.this.finishWithTemplate();
        }
    }


    /**
     * Renders the export: the background captured either at the image's own resolution
     * (directCapture) or at the frame size, laid out per layoutMode. The items and, while visible,
     * the watermark are drawn over it, then the result is saved through ImageFilesKt and
     * PreviewActivity opens.
     */
    private class ImageSaveTask extends BackgroundTask {
        Bitmap sourceBitmap;
        float templateScale;
        int outputWidth;
        int outputHeight;
        Bitmap outputBitmap;
        Canvas canvas;
        float drawScale;
        String fileName;
        boolean directCapture;
        boolean skipBackgroundSave;
        String exportFileName;

        ImageSaveTask(String fileName, boolean directCapture, boolean skipBackgroundSave, String exportFileName) {
            this.fileName = fileName;
            this.directCapture = directCapture;
            this.skipBackgroundSave = skipBackgroundSave;
            this.exportFileName = exportFileName;
            Log.d("_TAG_", "SaveBitmapToImage-3555: " + this.exportFileName);
        }

        private void drawOutput(int width, int height) {
            try {
                // drawScale maps the capture to the output width. With directCapture both are
                // captureWidth, so it is 1.
                this.drawScale = ((float) width) / ((float) this.sourceBitmap.getWidth());
                MainActivity mainActivity = MainActivity.this;
                switch (mainActivity.layoutMode) {
                    case 1:
                        this.templateScale = (float) (((double) width) / mainActivity.canvasFrameWidth);
                        this.outputWidth = width;
                        this.outputHeight = (int) (mainActivity.canvasFrameHeight * ((double) this.templateScale));
                        this.outputBitmap = Bitmap.createBitmap(width, this.outputHeight, Bitmap.Config.ARGB_8888);
                        this.canvas = new Canvas(this.outputBitmap);
                        this.canvas.drawColor(Color.parseColor(MainActivity.this.backgroundColor));
                        this.canvas.save();
                        this.canvas.scale(this.drawScale, this.drawScale);
                        this.canvas.drawBitmap(this.sourceBitmap, 0.0f, 0.0f, null);
                        this.canvas.restore();
                        break;
                    case 2:
                        this.templateScale = (float) (((double) width) / mainActivity.canvasFrameWidth);
                        this.outputWidth = width;
                        this.outputHeight = (int) (mainActivity.canvasFrameHeight * ((double) this.templateScale));
                        this.outputBitmap = Bitmap.createBitmap(width, this.outputHeight, Bitmap.Config.ARGB_8888);
                        this.canvas = new Canvas(this.outputBitmap);
                        this.canvas.drawColor(Color.parseColor(MainActivity.this.backgroundColor));
                        this.canvas.save();
                        this.canvas.scale(this.drawScale, this.drawScale);
                        this.canvas.drawBitmap(this.sourceBitmap, 0.0f, (float) (this.outputHeight - this.sourceBitmap.getHeight()), null);
                        this.canvas.restore();
                        break;
                    case 3:
                        this.templateScale = (float) (((double) height) / mainActivity.canvasFrameHeight);
                        this.outputWidth = (int) (mainActivity.canvasFrameWidth * ((double) this.templateScale));
                        this.outputHeight = (int) (mainActivity.canvasFrameHeight * ((double) this.templateScale));
                        this.outputBitmap = Bitmap.createBitmap(this.outputWidth, this.outputHeight, Bitmap.Config.ARGB_8888);
                        this.canvas = new Canvas(this.outputBitmap);
                        this.canvas.drawColor(Color.parseColor(MainActivity.this.backgroundColor));
                        this.canvas.save();
                        this.canvas.scale(this.drawScale, this.drawScale);
                        this.canvas.drawBitmap(this.sourceBitmap, (float) (this.outputWidth - this.sourceBitmap.getWidth()), 0.0f, null);
                        this.canvas.restore();
                        break;
                    case 4:
                        this.templateScale = (float) (((double) height) / mainActivity.canvasFrameHeight);
                        this.outputWidth = (int) (mainActivity.canvasFrameWidth * ((double) this.templateScale));
                        this.outputHeight = (int) (mainActivity.canvasFrameHeight * ((double) this.templateScale));
                        this.outputBitmap = Bitmap.createBitmap(this.outputWidth, this.outputHeight, Bitmap.Config.ARGB_8888);
                        this.canvas = new Canvas(this.outputBitmap);
                        this.canvas.drawColor(Color.parseColor(MainActivity.this.backgroundColor));
                        this.canvas.save();
                        this.canvas.scale(this.drawScale, this.drawScale);
                        this.canvas.drawBitmap(this.sourceBitmap, 0.0f, 0.0f, null);
                        this.canvas.restore();
                        break;
                    case 5:
                        this.templateScale = (float) (((double) width) / mainActivity.canvasFrameWidth);
                        this.outputWidth = width;
                        this.outputHeight = (int) (mainActivity.canvasFrameHeight * ((double) this.templateScale));
                        this.outputBitmap = Bitmap.createBitmap(width, this.outputHeight, Bitmap.Config.ARGB_8888);
                        this.canvas = new Canvas(this.outputBitmap);
                        this.canvas.drawColor(Color.parseColor(MainActivity.this.backgroundColor));
                        this.canvas.save();
                        this.canvas.scale(this.drawScale, this.drawScale);
                        this.canvas.drawBitmap(this.sourceBitmap, ((float) (this.outputWidth - this.sourceBitmap.getWidth())) / 2.0f, ((float) (this.outputHeight - this.sourceBitmap.getHeight())) / 2.0f, null);
                        this.canvas.restore();
                        break;
                    case 6:
                        this.templateScale = (float) (((double) height) / mainActivity.canvasFrameHeight);
                        this.outputWidth = (int) (mainActivity.canvasFrameWidth * ((double) this.templateScale));
                        this.outputHeight = (int) (mainActivity.canvasFrameHeight * ((double) this.templateScale));
                        this.outputBitmap = Bitmap.createBitmap(this.outputWidth, this.outputHeight, Bitmap.Config.ARGB_8888);
                        this.canvas = new Canvas(this.outputBitmap);
                        this.canvas.drawColor(Color.parseColor(MainActivity.this.backgroundColor));
                        this.canvas.save();
                        this.canvas.scale(this.drawScale, this.drawScale);
                        this.canvas.drawBitmap(this.sourceBitmap, ((float) (this.outputWidth - this.sourceBitmap.getWidth())) / 2.0f, 0.0f, null);
                        this.canvas.restore();
                        break;
                    default:
                        this.templateScale = (float) (((double) width) / mainActivity.baseWidth);
                        this.outputWidth = width;
                        this.outputHeight = height;
                        this.outputBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                        this.canvas = new Canvas(this.outputBitmap);
                        this.canvas.save();
                        this.canvas.scale(this.drawScale, this.drawScale);
                        this.canvas.drawBitmap(this.sourceBitmap, 0.0f, 0.0f, null);
                        this.canvas.restore();
                        break;
                }
                // At original size the items are scaled to the output. Otherwise drawView's screen
                // bitmap is drawn as it is, which already matches the frame size.
                if (this.directCapture) {
                    this.canvas.drawBitmap(MainActivity.this.drawView.getScaledBitmap(this.outputWidth, this.outputHeight), 0.0f, 0.0f, null);
                } else {
                    this.canvas.drawBitmap(MainActivity.this.drawView.getScreenBitmap(), 0.0f, 0.0f, null);
                }
                // The watermark is stretched over the whole output while it is visible.
                if (MainActivity.this.watermarkView.getVisibility() == View.VISIBLE) {
                    this.canvas.drawBitmap(
                            MainActivity.this.watermarkView.renderToBitmap(
                                    this.outputBitmap.getWidth(),
                                    this.outputBitmap.getHeight()
                            ),
                            new Matrix(),
                            null
                    );
                }
            } catch (OutOfMemoryError e) {
                // drawing is abandoned when memory runs out
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }

        @Override
        protected Object doInBackground(Object params) {
            return createExportFile((Void) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            onExportComplete((ImageSaveResult) result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Captures, draws and saves the export, returning the Uri or File with the size, or null
         * on any failure. The bitmaps are recycled afterwards in every case.
         */
        protected ImageSaveResult createExportFile(Void unused) {
            ImageSaveResult result = null;
            try {
                if (this.directCapture) {
                    MainActivity activity = MainActivity.this;
                    this.sourceBitmap = activity.gpuImageView.captureDirect(activity.captureWidth, activity.captureHeight);
                    if (this.sourceBitmap != null) {
                        drawOutput(activity.captureWidth, activity.captureHeight);
                    }
                } else {
                    this.sourceBitmap = MainActivity.this.gpuImageView.capture();
                    if (this.sourceBitmap != null) {
                        MainActivity activity = MainActivity.this;
                        drawOutput((int) activity.canvasFrameWidth, (int) activity.canvasFrameHeight);
                    }
                }
                if (this.outputBitmap != null) {
                    // The extension is taken from exportFileName, the template's background name,
                    // and passed with a leading dot.
                    String extension = ImageFilesKt.fileExtension(this.exportFileName);
                    Pair saveOutcome = ImageFilesKt.saveBitmapFromActivity(MainActivity.this, this.outputBitmap, "." + extension);
                    if (saveOutcome != null) {
                        // The result keeps the Uri and the File from the save together with the
                        // pixel size.
                        result = new ImageSaveResult((Uri) saveOutcome.getFirst(), (File) saveOutcome.getSecond(), this.outputBitmap.getWidth(), this.outputBitmap.getHeight());
                    }
                }
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            } catch (Exception e2) {
                e2.printStackTrace();
            } finally {
                // release the bitmaps once the export file is written
                if (this.canvas != null) {
                    this.canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.MULTIPLY);
                }
                if (this.outputBitmap != null) {
                    this.outputBitmap.recycle();
                    this.outputBitmap = null;
                }
                if (this.sourceBitmap != null) {
                    this.sourceBitmap.recycle();
                    this.sourceBitmap = null;
                }
            }
            return result;
        }

        protected void onExportComplete(ImageSaveResult imageSaveResult) {
            super.onPostExecute(imageSaveResult);
            // hideLoading runs on every completion, including a failed export and a cancelled
            // task.
            MainActivity.this.hideLoading();
            if (!isCancelled()) {
                if (imageSaveResult != null) {
                    // The thumbnail path is currentPath/fileName. This task only passes that path
                    // along and never writes the file.
                    openPreview(imageSaveResult, new File(MainActivity.this.currentPath, this.fileName).getAbsolutePath());
                    return;
                }
                Toast.makeText(MainActivity.this, R.string.save_error_toast, Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * Opens the preview with the export and thumbnail paths. For users who still see ads, an
         * interstitial already loaded is shown over it if the ad configuration allows one after a
         * save.
         */
        void openPreview(ImageSaveResult imageSaveResult, String thumbPath) {
            if (!MainActivity.this.isFinishing()) {
                Intent intent = new Intent(MainActivity.this, PreviewActivity.class);
                intent.putExtra("_export_uri_", imageSaveResult.getUri());
                intent.putExtra("_export_file_", imageSaveResult.getFile());
                // The preview learns from this flag whether to read the Uri or the File.
                intent.putExtra("_export_is_uri_", imageSaveResult.getUri() != null);
                intent.putExtra("width", imageSaveResult.getWidth());
                intent.putExtra("height", imageSaveResult.getHeight());
                intent.putExtra("image_thumb", thumbPath);
                MainActivity.this.previewLauncher.launch(intent);
                if (!PurchaseStore.isAdFree(MainActivity.this.getApplicationContext())) {
                    MainActivity activity = MainActivity.this;
                    if (activity.interstitialAd != null && AdConfigManager.INSTANCE.shouldShowSave(activity.getApplicationContext())) {
                        MainActivity.this.interstitialAd.show(MainActivity.this);
                    }
                }
            }
        }
    }


    /**
     * Writes the full GPU view capture as a JPEG under currentPath, then reports the template as
     * saved.
     */
    public class ScreenshotSaveTask extends BackgroundTask {
        String fileName;

        ScreenshotSaveTask(String fileName) {
            this.fileName = fileName;
        }

        @Override
        protected Object doInBackground(Object params) {
            return saveScreenshot((Void) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            onSaveComplete((Void) result);
        }

        /**
         * Captures the GPU view and writes it as a full-quality JPEG. Errors are logged, and the
         * finish still follows in onSaveComplete.
         */
        protected Void saveScreenshot(Void unused) {
            Bitmap bitmap = null;

            try {
                bitmap = MainActivity.this.gpuImageView.capture();
                // A view with no image captures null; then there is nothing to write.
                if (bitmap == null) {
                    return null;
                }
                File outputFile = new File(MainActivity.this.currentPath, this.fileName);
                Log.d("_TAG_", "doInBackground-3511: " + outputFile.getAbsolutePath());
                FileOutputStream fileOutputStream = new FileOutputStream(outputFile);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
                fileOutputStream.flush();
                fileOutputStream.close();
            } catch (OutOfMemoryError | InterruptedException | IOException e) {
                e.printStackTrace();
            } finally {
                if (bitmap != null) {
                    // The capture is recycled whether or not it was written.
                    bitmap.recycle();
                }
            }
            return null;
        }

        protected void onSaveComplete(Void result) {
            super.onPostExecute(result);
            // The template is returned whether the screenshot was written or not.
            MainActivity.this.finishWithTemplate();
        }
    }

/**
 * Deletes fonts off the UI thread, then closes the font panel. It holds the activity and the
 * panel's views and uses them again in onPostExecute.
 */
static class FontDeleteTask extends BackgroundTask {
        final FontAdapter adapter;
        final RecyclerView recyclerView;
        final View view;
        final MainActivity activity;

        FontDeleteTask(MainActivity activity, RecyclerView recyclerView, FontAdapter adapter, View view) {
            super();
            this.activity = activity;
            this.recyclerView = recyclerView;
            this.adapter = adapter;
            this.view = view;
        }

        @Override
        protected Object doInBackground(Object params) {
            return this.deleteFonts(((Void)params));
        }

        @Override
        protected void onPostExecute(Object result) {
            this.onFontsDeleted(((Void)result));
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The grid stops scrolling before the list is read and rebuilt.
            this.recyclerView.stopScroll();
        }

        protected Void deleteFonts(Void unused) {
            // Works on a copy of the adapter's list, so the adapter can be reset afterwards.
            ArrayList fonts = new ArrayList(this.adapter.fonts);
            ArrayList fontPaths = new ArrayList();
            // When the items' font paths can be collected, every listed font whose path plus name
            // is not among them is deleted. Otherwise every listed font is deleted.
            if(this.activity.drawView.loadFontPaths(fontPaths)) {
                for(Object item: fonts) {
                    FontBean font = (FontBean)item;
                    if(!fontPaths.contains(font.getFontPath() + font.getFontName())) {
                        this.activity.fontLoader.deleteFont(font.getFontPath() + font.getFontName());
                    }
                }
            }
            else {
                for(Object item: fonts) {
                    FontBean font = (FontBean)item;
                    this.activity.fontLoader.deleteFont(font.getFontPath() + font.getFontName());
                }
            }
            fonts.clear();
            fontPaths.clear();
            return null;
        }

        protected void onFontsDeleted(Void unused) {
            super.onPostExecute(unused);
            // The panel slides out and is removed after the adapter was reset and attached again.
            this.view.startAnimation(AnimationUtils.loadAnimation(this.activity.getApplicationContext(), R.anim.panel_slide_out));
            // The adapter is reset before it is set again so that the list is rebuilt from the new
            // state.
            this.adapter.reset();
            this.recyclerView.setAdapter(this.adapter);
            this.activity.overlayContainer.removeView(this.view);
        }
    }

    /**
     * FontStoreActivity2 may have installed or removed fonts: the font panel opens again with the
     * fresh list. A font chosen there goes to the text as a pick in the panel does.
     */
    private void onFontStoreResult(ActivityResult result) {
        loadingLayout.setVisibility(View.GONE);
        showFontPanel();
        Intent data = result.getData();
        if (result.getResultCode() == RESULT_OK && data != null && data.getStringExtra("name") != null) {
            // The font chosen in the store is applied like a pick in the grid. Its name fills both
            // name fields, the numeric fields are 0, and position 0 is used when none is returned.
            onFontSelected(overlayContainer.findViewById(R.id.rv_font_list), data.getIntExtra("position", 0), new FontBean(0, 0, 0, 0,
                    data.getStringExtra("name"), data.getStringExtra("name"), data.getStringExtra("path"), data.getBooleanExtra("is_custom", false), 0, true));
        }
    }

    /**
     * StickerActivity and ArtworkActivity return the picked item's position and image file. The
     * file is copied into the design's folder, where the saved items are read back from.
     */
    private void onLibraryItemResult(ActivityResult result, StickerType type) {
        Intent data = result.getData();
        // A cancelled pick or an empty result changes nothing.
        if (result.getResultCode() != RESULT_OK || data == null) {
            return;
        }
        if (type == StickerType.ARTWORK) {
            selectedArtworkPosition = data.getIntExtra("selected_artwork_position", -1);
        } else {
            selectedStickerPosition = data.getIntExtra("selected_sticker_position", -1);
        }
        String path = data.getStringExtra("image_path");
        if (path != null) {
            // The copy keeps the picked file's name inside the template folder, so it survives the
            // save cleanup once the item lists it. A copy error adds nothing.
            File copy = new File(currentPath, new File(path).getName());
            try {
                FileUtils2.copyFile(new File(path), copy);
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }
            // The new item takes the copy's name and the given type, with handles shown.
            drawView.addSticker(new Sticker(drawView, getApplicationContext(), copy.getName(), BitmapFactory.decodeFile(copy.getAbsolutePath())).setShowHandles(true).setType(type));
        }
    }

    private void collapseView(RecyclerView recyclerView) {
        // Stopping the scroll before the panel is removed ends any running smooth scroll.
        recyclerView.stopScroll();
    }

    /**
     * Handles a pick in the stroke colour list. A colour is applied with its position, and the
     * picker entry opens the colour panel at the text's stroke colour, or black for other items.
     */
    private void onStrokeColorSelected(RecyclerView recyclerView, SeekBar seekBar, String str, int i, ColorItem.Type type, boolean z) {
        recyclerView.smoothScrollToPosition(i);
        switch (type) {
            case COLOR:
                drawView.setStrokeColor(str, i);
                return;
            case COLOR_PICKER:
                showColorPanel((drawView.getHandlingBean() instanceof TextSticker) ? ((TextSticker) drawView.getHandlingBean()).getStrokeColor() : "#000000");
                return;
            default:
                return;
        }
    }

    /**
     * Align codes are 0 for left, 1 for centre and 2 for right.
     */
    private void onAlignClick(int align, ImageView leftAlign, ImageView centerAlign, ImageView rightAlign) {
        drawView.setTextAlign(align);
        leftAlign.setSelected(align == 0);
        centerAlign.setSelected(align == 1);
        rightAlign.setSelected(align == 2);
    }

    /**
     * Pads the root by the system bar insets and returns them unconsumed, so child views still
     * receive them.
     */
    private WindowInsetsCompat applyWindowInsets(View view, WindowInsetsCompat insets) {
        Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
        view.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
        return insets;
    }

    /**
     * Export sizes: the screen-size render, or the background's own resolution.
     */
    private void showSizePanel() {
        // The second option shows the capture size, for example "3000 × 2000", through the
        // string's format arguments.
        String[] sizes = {getString(R.string.export_size_screen), getString(R.string.export_size_original, captureWidth, captureHeight)};
        new MaterialAlertDialogBuilder(this).setTitle(R.string.export_size_title)
                .setItems(sizes, (dialog, which) -> startExportTask(which == 1)).show();
    }

    /**
     * Starts the export save. The overlay is shown, the selection cleared, and the task runs with
     * forceLayout true so ImageSaveTask follows. originalSize becomes its directCapture.
     */
    private void startExportTask(boolean originalSize) {
        showLoading();
        drawView.clearSelection();
        currentTask = new TemplateSaveTask(true, originalSize);
        currentTask.execute();
    }
}
