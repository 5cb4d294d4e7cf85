package com.privevel.postermaker;

import J5.k_2;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.material.button.MaterialButton;
import com.privevel.postermaker.app.ApplicationClass;
import com.privevel.postermaker.preview.PreviewActivity;
import com.privevel.postermaker.style.extensions.ImageFilesKt;
import com.privevel.postermaker.style.extensions.ImageSaveResult;
import com.privevel.postermaker.style.extensions.PurchaseStore;
import com.privevel.postermaker.style.extensions.ViewUtils;
import com.privevel.postermaker.style.views.WatermarkView;
import com.evrolix.mystickers.ADrawView;
import app.common.AdConfigManager;
import app.common.BaseActivity;
import app.common.ImageFileUtils;
import e.h_2;
import fonts.FontLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import jp.co.cyberagent.android.gpuimage.GPUImageView;
import pub.devrel.easypermissions.EasyPermissions;

public class MainActivity extends BaseActivity implements EasyPermissions.PermissionCallbacks, EasyPermissions.RationaleCallbacks {
    int iconSize;
    private BackgroundTask backgroundTask;
    private ImageSaveTask imageSaveTask;
    ApplicationClass applicationClass;
    ADrawView drawView;
    String saveDirPath;
    double baseWidth = 0.0d;
    /**
     * btnDraw divides by the template size, and the 1.0 defaults keep those divisions finite until
     * real values are set.
     */
    double templateWidth = 1.0d;
    double templateHeight = 1.0d;
    /**
     * This must stay a string Color.parseColor accepts, such as "#RRGGBB". Otherwise every
     * alignment from 1 to 6 throws while saving.
     */
    String backgroundColor = "#000000";
    /**
     * Values 1 to 6 select a fitted layout in the save tasks. Any other value, including this 0,
     * uses the plain width x height layout.
     */
    int backgroundAlignment = 0;
    LinearLayout loadingLayout;
    /**
     * registerForActivityResult has to run before the activity is started, which a field
     * initializer guarantees.
     */
    d.c_2 pickImageLauncher = registerForActivityResult(new h_2(), result -> onPickImageResult(this, (d.a_2) result));
    GPUImageView gpuImageView;
    public FontLoader editorController;
    InterstitialAd interstitialAd;
    WatermarkView wm;
    private TemplateSaveTask templateSaveTask;
    FrameLayout.LayoutParams SquareCanvas;
    FrameLayout.LayoutParams SquareGpu;
    d.c_2 pickBackgroundLauncher = registerForActivityResult(new h_2(), result -> onPickBackgroundResult(this, (d.a_2) result));
    int transparentColor;
    int halfPadding;
    MaterialButton actionButton;
    int gapSize;
    /**
     * This is the target size for direct capture in ImageSaveTask and the aspect source for
     * TemplateSaveTask.
     */
    int captureWidth = -1;
    int captureHeight = -1;
    int screenWidth;
    int quarterPadding;
    d.c_2 previewLauncher = registerForActivityResult(new h_2(), result -> onPreviewResult(this, (d.a_2) result));

    /**
     * Renders the background capture and the overlay into one JPEG named fileName under
     * saveDirPath, then optionally chains a screenshot save.
     */
    private class TemplateSaveTask extends m4.d_2 {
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

        TemplateSaveTask(String fileName, boolean directCapture, boolean skipBackgroundSave, String backgroundFileName) {
            this.fileName = fileName;
            this.directCapture = directCapture;
            this.skipBackgroundSave = skipBackgroundSave;
            this.backgroundFileName = backgroundFileName;
        }

        /**
         * Sizes outputBitmap by alignment, fills the background colour, draws the scaled capture,
         * then the overlay, and writes the file. sourceBitmap must already be set.
         */
        private void btnDraw(int width, int height) {
            this.drawScale = ((float) width) / ((float) this.sourceBitmap.getWidth());
            MainActivity activity = MainActivity.this;
            switch (activity.backgroundAlignment) {
                case 1:
                    this.templateScale = (float) (((double) width) / activity.templateWidth);
                    this.outputWidth = width;
                    // Width-fitted alignments scale the template to the target width. For example,
                    // width 540 with a 1080 x 1350 template gives templateScale 0.5 and
                    // outputHeight 675. The int cast drops any fraction.
                    this.outputHeight = (int) (activity.templateHeight * ((double) this.templateScale));
                    this.outputBitmap = Bitmap.createBitmap(width, this.outputHeight, Bitmap.Config.ARGB_8888);
                    this.canvas = new Canvas(this.outputBitmap);
                    this.canvas.drawColor(Color.parseColor(MainActivity.this.backgroundColor));
                    this.canvas.save();
                    // Everything drawn until restore() is multiplied by drawScale. The capture
                    // therefore lands at the target width, so a 1080-wide source with width 540
                    // gives 0.5. The x and y offsets passed to drawBitmap are scaled by drawScale
                    // too.
                    this.canvas.scale(this.drawScale, this.drawScale);
                    this.canvas.drawBitmap(this.sourceBitmap, 0.0f, 0.0f, null);
                    this.canvas.restore();
                    break;
                case 2:
                    this.templateScale = (float) (((double) width) / activity.templateWidth);
                    this.outputWidth = width;
                    this.outputHeight = (int) (activity.templateHeight * ((double) this.templateScale));
                    this.outputBitmap = Bitmap.createBitmap(width, this.outputHeight, Bitmap.Config.ARGB_8888);
                    this.canvas = new Canvas(this.outputBitmap);
                    this.canvas.drawColor(Color.parseColor(MainActivity.this.backgroundColor));
                    this.canvas.save();
                    this.canvas.scale(this.drawScale, this.drawScale);
                    // The y offset is worked out in unscaled units and then multiplied by
                    // drawScale, which pushes the source toward the bottom edge.
                    this.canvas.drawBitmap(this.sourceBitmap, 0.0f, (float) (this.outputHeight - this.sourceBitmap.getHeight()), null);
                    this.canvas.restore();
                    break;
                case 3:
                    // Height-fitted alignments 3, 4 and 6 derive both sides from the height. For
                    // example, height 750 with a 1000 x 1500 template gives scale 0.5 and a 500 x
                    // 750 output. drawScale still comes from the width argument.
                    this.templateScale = (float) (((double) height) / activity.templateHeight);
                    this.outputWidth = (int) (activity.templateWidth * ((double) this.templateScale));
                    this.outputHeight = (int) (activity.templateHeight * ((double) this.templateScale));
                    this.outputBitmap = Bitmap.createBitmap(this.outputWidth, this.outputHeight, Bitmap.Config.ARGB_8888);
                    this.canvas = new Canvas(this.outputBitmap);
                    this.canvas.drawColor(Color.parseColor(MainActivity.this.backgroundColor));
                    this.canvas.save();
                    this.canvas.scale(this.drawScale, this.drawScale);
                    this.canvas.drawBitmap(this.sourceBitmap, (float) (this.outputWidth - this.sourceBitmap.getWidth()), 0.0f, null);
                    this.canvas.restore();
                    break;
                case 4:
                    this.templateScale = (float) (((double) height) / activity.templateHeight);
                    this.outputWidth = (int) (activity.templateWidth * ((double) this.templateScale));
                    this.outputHeight = (int) (activity.templateHeight * ((double) this.templateScale));
                    this.outputBitmap = Bitmap.createBitmap(this.outputWidth, this.outputHeight, Bitmap.Config.ARGB_8888);
                    this.canvas = new Canvas(this.outputBitmap);
                    this.canvas.drawColor(Color.parseColor(MainActivity.this.backgroundColor));
                    this.canvas.save();
                    this.canvas.scale(this.drawScale, this.drawScale);
                    this.canvas.drawBitmap(this.sourceBitmap, 0.0f, 0.0f, null);
                    this.canvas.restore();
                    break;
                case 5:
                    this.templateScale = (float) (((double) width) / activity.templateWidth);
                    this.outputWidth = width;
                    this.outputHeight = (int) (activity.templateHeight * ((double) this.templateScale));
                    this.outputBitmap = Bitmap.createBitmap(width, this.outputHeight, Bitmap.Config.ARGB_8888);
                    this.canvas = new Canvas(this.outputBitmap);
                    this.canvas.drawColor(Color.parseColor(MainActivity.this.backgroundColor));
                    this.canvas.save();
                    this.canvas.scale(this.drawScale, this.drawScale);
                    this.canvas.drawBitmap(this.sourceBitmap, ((float) (this.outputWidth - this.sourceBitmap.getWidth())) / 2.0f, ((float) (this.outputHeight - this.sourceBitmap.getHeight())) / 2.0f, null);
                    this.canvas.restore();
                    break;
                case 6:
                    this.templateScale = (float) (((double) height) / activity.templateHeight);
                    this.outputWidth = (int) (activity.templateWidth * ((double) this.templateScale));
                    this.outputHeight = (int) (activity.templateHeight * ((double) this.templateScale));
                    this.outputBitmap = Bitmap.createBitmap(this.outputWidth, this.outputHeight, Bitmap.Config.ARGB_8888);
                    this.canvas = new Canvas(this.outputBitmap);
                    this.canvas.drawColor(Color.parseColor(MainActivity.this.backgroundColor));
                    this.canvas.save();
                    this.canvas.scale(this.drawScale, this.drawScale);
                    this.canvas.drawBitmap(this.sourceBitmap, ((float) (this.outputWidth - this.sourceBitmap.getWidth())) / 2.0f, 0.0f, null);
                    this.canvas.restore();
                    break;
                // Any alignment other than 1 to 6, including the initial 0, uses exactly width x
                // height. It paints no background colour, and templateScale here divides by
                // baseWidth.
                default:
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
            // This is drawn after restore(), so the overlay sits in unscaled output pixels and is
            // requested at the full output size.
            this.canvas.drawBitmap(MainActivity.this.drawView.getScaledBitmap(this.outputWidth, this.outputHeight), 0.0f, 0.0f, null);
            try {
                File file = new File(MainActivity.this.saveDirPath, this.fileName);
                Log.d("_TAG_", "drawBitmapOnCanvas-3466: " + file.getAbsolutePath());
                FileOutputStream fileOutputStream = new FileOutputStream(file);
                // JPEG keeps no alpha channel, and quality 100 is the highest setting.
                this.outputBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
                fileOutputStream.flush();
                fileOutputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // release the bitmaps whether or not the file was written
                if (this.canvas != null) {
                    // MULTIPLY with colour 0 sets every pixel to zero, which clears the canvas
                    // before its bitmap is recycled.
                    this.canvas.drawColor(0, PorterDuff.Mode.MULTIPLY);
                }
                if (this.outputBitmap != null) {
                    this.outputBitmap.recycle();
                    this.outputBitmap = null;
                }
                // The capture is recycled here as well, so this instance cannot draw again without
                // a fresh capture.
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
        protected Object e(Object params) {
            return prepareBitmap((Void) params);
        }

        @Override
        protected void m(Object result) {
            onSaveFinished((Void) result);
        }

        /**
         * This always returns null, so the result cannot tell success from failure. Errors,
         * including running out of memory, are only logged.
         */
        protected Void prepareBitmap(Void unused) {
            try {
                double halfWidth = MainActivity.this.applicationClass.getScreenSizes()[0] / 2.0f;
                double halfHeight = MainActivity.this.applicationClass.getScreenSizes()[1] / 2.0f;
                MainActivity activity = MainActivity.this;
                // The capture size comes from half the screen size combined with captureWidth and
                // captureHeight. The same pair is then the draw target.
                double[] fitRatio = ViewUtils.fitRatio(halfWidth, halfHeight, activity.captureWidth, activity.captureHeight);
                Bitmap bitmap = MainActivity.this.gpuImageView.captureDirect((int) fitRatio[0], (int) fitRatio[1]);
                this.sourceBitmap = bitmap;
                // A null or already recycled capture leaves nothing to draw. The toast goes
                // through runOnUiThread so it appears on the UI thread whichever thread runs this
                // method.
                if (bitmap != null && !bitmap.isRecycled()) {
                    // Exceptions from btnDraw, including a background colour that Color.parseColor
                    // rejects, end up in the catches below.
                    btnDraw((int) fitRatio[0], (int) fitRatio[1]);
                    return null;
                }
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
         * onTemplateSaved when it finishes, or onTemplateSaved is called here directly.
         */
        protected void onSaveFinished(Void result) {
            super.m(result);
            if (!this.skipBackgroundSave) {
                new ScreenshotSaveTask(this.backgroundFileName).f();
                return;
            }
            MainActivity.onTemplateSaved(MainActivity.this);
        }
    }


    /**
     * Renders the background, overlay and watermark, exports the result through ImageFilesKt and
     * opens the preview with it.
     */
    private class ImageSaveTask extends m4.d_2 {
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

        /**
         * Builds outputBitmap the same way as the template task, but adds the watermark and
         * catches its own failures instead of writing a file.
         */
        private void btnDraw(int width, int height) {
            try {
                this.drawScale = ((float) width) / ((float) this.sourceBitmap.getWidth());
                MainActivity mainActivity = MainActivity.this;
                switch (mainActivity.backgroundAlignment) {
                    case 1:
                        this.templateScale = (float) (((double) width) / mainActivity.templateWidth);
                        this.outputWidth = width;
                        this.outputHeight = (int) (mainActivity.templateHeight * ((double) this.templateScale));
                        this.outputBitmap = Bitmap.createBitmap(width, this.outputHeight, Bitmap.Config.ARGB_8888);
                        this.canvas = new Canvas(this.outputBitmap);
                        this.canvas.drawColor(Color.parseColor(MainActivity.this.backgroundColor));
                        this.canvas.save();
                        this.canvas.scale(this.drawScale, this.drawScale);
                        this.canvas.drawBitmap(this.sourceBitmap, 0.0f, 0.0f, null);
                        this.canvas.restore();
                        break;
                    case 2:
                        this.templateScale = (float) (((double) width) / mainActivity.templateWidth);
                        this.outputWidth = width;
                        this.outputHeight = (int) (mainActivity.templateHeight * ((double) this.templateScale));
                        this.outputBitmap = Bitmap.createBitmap(width, this.outputHeight, Bitmap.Config.ARGB_8888);
                        this.canvas = new Canvas(this.outputBitmap);
                        this.canvas.drawColor(Color.parseColor(MainActivity.this.backgroundColor));
                        this.canvas.save();
                        this.canvas.scale(this.drawScale, this.drawScale);
                        this.canvas.drawBitmap(this.sourceBitmap, 0.0f, (float) (this.outputHeight - this.sourceBitmap.getHeight()), null);
                        this.canvas.restore();
                        break;
                    case 3:
                        this.templateScale = (float) (((double) height) / mainActivity.templateHeight);
                        this.outputWidth = (int) (mainActivity.templateWidth * ((double) this.templateScale));
                        this.outputHeight = (int) (mainActivity.templateHeight * ((double) this.templateScale));
                        this.outputBitmap = Bitmap.createBitmap(this.outputWidth, this.outputHeight, Bitmap.Config.ARGB_8888);
                        this.canvas = new Canvas(this.outputBitmap);
                        this.canvas.drawColor(Color.parseColor(MainActivity.this.backgroundColor));
                        this.canvas.save();
                        this.canvas.scale(this.drawScale, this.drawScale);
                        this.canvas.drawBitmap(this.sourceBitmap, (float) (this.outputWidth - this.sourceBitmap.getWidth()), 0.0f, null);
                        this.canvas.restore();
                        break;
                    case 4:
                        this.templateScale = (float) (((double) height) / mainActivity.templateHeight);
                        this.outputWidth = (int) (mainActivity.templateWidth * ((double) this.templateScale));
                        this.outputHeight = (int) (mainActivity.templateHeight * ((double) this.templateScale));
                        this.outputBitmap = Bitmap.createBitmap(this.outputWidth, this.outputHeight, Bitmap.Config.ARGB_8888);
                        this.canvas = new Canvas(this.outputBitmap);
                        this.canvas.drawColor(Color.parseColor(MainActivity.this.backgroundColor));
                        this.canvas.save();
                        this.canvas.scale(this.drawScale, this.drawScale);
                        this.canvas.drawBitmap(this.sourceBitmap, 0.0f, 0.0f, null);
                        this.canvas.restore();
                        break;
                    case 5:
                        this.templateScale = (float) (((double) width) / mainActivity.templateWidth);
                        this.outputWidth = width;
                        this.outputHeight = (int) (mainActivity.templateHeight * ((double) this.templateScale));
                        this.outputBitmap = Bitmap.createBitmap(width, this.outputHeight, Bitmap.Config.ARGB_8888);
                        this.canvas = new Canvas(this.outputBitmap);
                        this.canvas.drawColor(Color.parseColor(MainActivity.this.backgroundColor));
                        this.canvas.save();
                        this.canvas.scale(this.drawScale, this.drawScale);
                        this.canvas.drawBitmap(this.sourceBitmap, ((float) (this.outputWidth - this.sourceBitmap.getWidth())) / 2.0f, ((float) (this.outputHeight - this.sourceBitmap.getHeight())) / 2.0f, null);
                        this.canvas.restore();
                        break;
                    case 6:
                        this.templateScale = (float) (((double) height) / mainActivity.templateHeight);
                        this.outputWidth = (int) (mainActivity.templateWidth * ((double) this.templateScale));
                        this.outputHeight = (int) (mainActivity.templateHeight * ((double) this.templateScale));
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
                // With directCapture the overlay is rendered at the output size. Otherwise the
                // draw view's screen bitmap is drawn at the origin without scaling.
                if (this.directCapture) {
                    this.canvas.drawBitmap(MainActivity.this.drawView.getScaledBitmap(this.outputWidth, this.outputHeight), 0.0f, 0.0f, null);
                } else {
                    this.canvas.drawBitmap(MainActivity.this.drawView.getScreenBitmap(), 0.0f, 0.0f, null);
                }
                // The watermark is drawn last, so it sits above the overlay, and it is rendered at
                // the output bitmap's own size. A hidden watermark is left out of the export.
                if (MainActivity.this.wm.getVisibility() == View.VISIBLE) {
                    this.canvas.drawBitmap(
                            MainActivity.this.wm.renderToBitmap(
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
        protected Object e(Object params) {
            return createExportFile((Void) params);
        }

        @Override
        protected void m(Object result) {
            onExportComplete((ImageSaveResult) result);
        }

        @Override
        protected void n() {
            super.n();
        }

        /**
         * The result is non-null only when a bitmap was drawn and saveBitmapFromActivity returned
         * an outcome.
         */
        protected ImageSaveResult createExportFile(Void unused) {
            ImageSaveResult result = null;
            try {
                if (this.directCapture) {
                    MainActivity activity = MainActivity.this;
                    // Direct capture reads the GPU view at captureWidth x captureHeight and draws
                    // at that size. The other branch captures at the view's own size and draws at
                    // the template size, truncated to int.
                    this.sourceBitmap = activity.gpuImageView.captureDirect(activity.captureWidth, activity.captureHeight);
                    if (this.sourceBitmap != null) {
                        MainActivity activity2 = MainActivity.this;
                        btnDraw(activity2.captureWidth, activity2.captureHeight);
                    }
                } else {
                    this.sourceBitmap = MainActivity.this.gpuImageView.capture();
                    if (this.sourceBitmap != null) {
                        MainActivity activity = MainActivity.this;
                        btnDraw((int) activity.templateWidth, (int) activity.templateHeight);
                    }
                }
                // outputBitmap stays null when the capture returned null or drawing failed before
                // allocation. In that case no file is exported and the result is null.
                if (this.outputBitmap != null) {
                    String extension = ImageFilesKt.fileExtension(this.exportFileName);
                    // The extension comes from exportFileName and is passed with a leading dot, so
                    // "png" becomes ".png".
                    k_2 saveOutcome = ImageFilesKt.saveBitmapFromActivity(MainActivity.this, this.outputBitmap, "." + extension);
                    if (saveOutcome != null) {
                        // Width and height are read here, before the finally block recycles
                        // outputBitmap.
                        result = new ImageSaveResult((Uri) saveOutcome.c(), (File) saveOutcome.d(), this.outputBitmap.getWidth(), this.outputBitmap.getHeight());
                    }
                }
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            } catch (Exception e2) {
                e2.printStackTrace();
            } finally {
                // release the bitmaps once the export file is written
                if (this.canvas != null) {
                    this.canvas.drawColor(0, PorterDuff.Mode.MULTIPLY);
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
            super.m(imageSaveResult);
            // onImageExported runs on every completion, including a failed export and the case
            // where h() is true.
            MainActivity.onImageExported(MainActivity.this);
            if (!h()) {
                if (imageSaveResult != null) {
                    // The thumbnail path is saveDirPath/fileName. This task only passes that path
                    // along and never writes the file.
                    openPreview(imageSaveResult, new File(MainActivity.this.saveDirPath, this.fileName).getAbsolutePath());
                    return;
                }
                Toast.makeText(MainActivity.this, R.string.save_error_toast, Toast.LENGTH_SHORT).show();
            }
        }

        void openPreview(ImageSaveResult imageSaveResult, String thumbPath) {
            // A finishing activity gets neither the preview nor the interstitial.
            if (!MainActivity.this.isFinishing()) {
                Intent intent = new Intent(MainActivity.this, PreviewActivity.class);
                intent.putExtra("_export_uri_", imageSaveResult.getUri());
                intent.putExtra("_export_file_", imageSaveResult.getFile());
                // This flag lets the preview tell whether the result is a Uri or only a File.
                intent.putExtra("_export_is_uri_", imageSaveResult.getUri() != null);
                intent.putExtra("width", imageSaveResult.getWidth());
                intent.putExtra("height", imageSaveResult.getHeight());
                intent.putExtra("image_thumb", thumbPath);
                MainActivity.this.previewLauncher.a(intent);
                // The interstitial is shown after the preview launch, and only when the user is
                // not ad-free, an ad is loaded, and the ad config allows one on save.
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
     * Copies the picked image into a file through ImageFileUtils and hands that file to
     * processFile. The loading layout is shown while this runs.
     */
    class DocumentImageTask extends m4.e_2 {
        @Override
        public Object e(Object[] params) {
            return decodeFile((Uri[]) params);
        }

        @Override
        public void i(Object result) {
            onFileLoaded((File) result);
        }

        @Override
        public void j() {
            super.j();
            MainActivity.this.loadingLayout.setVisibility(View.VISIBLE);
        }

        public File decodeFile(Uri... uriArr) {
            // Only the first Uri is used. A null array or a null first entry yields no file.
            if (uriArr == null || uriArr[0] == null) {
                return null;
            }
            return ImageFileUtils.saveBitmapToFile(MainActivity.this.getApplicationContext(), uriArr[0]);
        }

        public void onFileLoaded(File file) {
            super.i(file);
            if (!h()) {
                // On success the loading layout is left visible for processFile. Only the failure
                // and h() paths hide it here.
                if (file != null) {
                    MainActivity.this.processFile(file, false);
                } else {
                    MainActivity.this.loadingLayout.setVisibility(View.GONE);
                }
            } else {
                MainActivity.this.loadingLayout.setVisibility(View.GONE);
            }
        }
    }


    /**
     * Writes the full GPU view capture as a JPEG under saveDirPath, then reports the template as
     * saved.
     */
    public class ScreenshotSaveTask extends m4.d_2 {
        String fileName;

        ScreenshotSaveTask(String fileName) {
            this.fileName = fileName;
        }

        @Override
        protected Object e(Object params) {
            return saveScreenshot((Void) params);
        }

        @Override
        protected void m(Object result) {
            onSaveComplete((Void) result);
        }

        protected Void saveScreenshot(Void unused) {
            Bitmap bitmap = null;

            try {
                bitmap = MainActivity.this.gpuImageView.capture();
                File outputFile = new File(MainActivity.this.saveDirPath, this.fileName);
                Log.d("_TAG_", "doInBackground-3511: " + outputFile.getAbsolutePath());
                FileOutputStream fileOutputStream = new FileOutputStream(outputFile);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
                fileOutputStream.flush();
                fileOutputStream.close();
            } catch (OutOfMemoryError | InterruptedException | IOException e) {
                e.printStackTrace();
            } finally {
                // The capture is recycled whether or not the write succeeded.
                if (bitmap != null) {
                    bitmap.recycle();
                }
            }
            return null;
        }

        protected void onSaveComplete(Void result) {
            super.m(result);
            // This is called whatever the outcome of the write, so a failed screenshot still
            // completes the template save.
            MainActivity.onTemplateSaved(MainActivity.this);
        }
    }
}
