/*
 * Lets the user pick a poster size from a horizontally snapping list and a background colour from
 * a palette or a picker dialog, while a preview card is resized to the chosen proportions. It then
 * renders a solid-colour PNG into the cache and returns its path and the screen title as the
 * activity result. The size button's "W x H" text is the shared state that export, rotation and
 * the size-selector screen all parse. A separate size screen can return its own width and height,
 * which go straight to export. A banner ad is loaded unless the user is ad-free, and window insets
 * decide whether the ad container or the palette list absorbs the bottom system bar.
 */
package com.privevel.postermaker.layout;

import ui.adapters.PosterSizeAdapter;
import android.animation.ObjectAnimator;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SnapHelper;
import androidx.transition.AutoTransition;
import androidx.transition.Transition;
import androidx.transition.TransitionManager;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textview.MaterialTextView;
import com.privevel.postermaker.R;
import com.privevel.postermaker.style.extensions.AppUtils;
import com.privevel.postermaker.style.extensions.FileUtils2;
import com.privevel.postermaker.style.extensions.PurchaseStore;
import com.privevel.postermaker.style.extensions.ViewUtils;
import com.privevel.postermaker.style.views.ColorPickerViewHorizontal;
import com.privevel.smoothscroller.SnappyLinearLayoutManager;

import app.common.BaseActivity;
import palette.ColorItemAdapter;
import palette.ColorPaletteAdapter;
import scroller.SnapType;
import snap.SnapScrollHelper;
import tasks.BackgroundTask;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Locale;

public class LayoutSizeActivity extends BaseActivity
    implements PosterSizeAdapter.OnSizeClickListener, ColorPaletteAdapter.OnColorClickListener {
  /**
   * Splits both the adapter's size strings and the size button text; the literal " x " in the
   * button formats must stay equal to it, or later parsing breaks.
   */
  private final String separator = " x ";
  FrameLayout adContainer;
  MaterialTextView adPlaceholder;
  /**
   * Measured bounds of the preview card, captured once after its first layout; they hold 0 until
   * that pass has run.
   */
  private int previewWidth = 0, previewHeight = 0;
  private LinearLayout progressView;
  private CardView previewCard, backgroundCard;
  private MaterialButton sizeButton;
  private RecyclerView sizeList, paletteList;
  private ConstraintLayout contentLayout, rootLayout;
  private AppBarLayout appBar;
  private AppCompatTextView titleView;
  private FrameLayout colorContainer;
  private BottomSheetDialog colorDialog = null;
  private PosterSizeAdapter sizeAdapter;
  private ColorPaletteAdapter paletteAdapter;
  /**
   * As an int, -1 is 0xFFFFFFFF, which is opaque white; onCreate replaces it with the palette's
   * current colour, and it is the colour every export fills with.
   */
  private int selectedColor = -1;
  private AdView adView = null;

  /**
   * Draws edge to edge, so onApplyInsets must move the app bar and the bottom views clear of the
   * system bars.
   */
  private void setupWindowInsets() {
    WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
    ViewCompat.setOnApplyWindowInsetsListener(rootLayout, this::onApplyInsets);
  }

  @Override
  public void exitOnBackPressed() {
    try {
      if (colorDialog != null) {
        if (colorDialog.isShowing()) {
          colorDialog.dismiss();
        } else {
          super.exitOnBackPressed();
        }
      } else {
        super.exitOnBackPressed();
      }
    } catch (Exception e) {
      super.exitOnBackPressed();
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_resize);
    Toolbar toolbar = findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);
    progressView = findViewById(R.id.progress_layout);
    progressView.setVisibility(View.GONE);

    contentLayout = findViewById(R.id.content_layout);
    titleView = findViewById(R.id.title);
    colorContainer = findViewById(R.id.color_parent);
    rootLayout = findViewById(R.id.root_layout);
    appBar = findViewById(R.id.app_bar);

    sizeList = findViewById(R.id.size_list);
    paletteList = findViewById(R.id.color_list);
    sizeButton = findViewById(R.id.size_btn);
    backgroundCard = findViewById(R.id.bg_card);

    previewCard = findViewById(R.id.preview_card);
    // This one-shot listener removes itself before reading sizes, so only the first layout is
    // recorded, and later size changes of the card do not overwrite the bounds.
    previewCard
        .getViewTreeObserver()
        .addOnGlobalLayoutListener(
            new ViewTreeObserver.OnGlobalLayoutListener() {
              @Override
              public void onGlobalLayout() {
                previewCard.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                previewWidth = previewCard.getMeasuredWidth();
                previewHeight = previewCard.getMeasuredHeight();
              }
            });

    SnappyLinearLayoutManager snappyLinearLayoutManager = new SnappyLinearLayoutManager(this);
    snappyLinearLayoutManager.setOrientation(SnappyLinearLayoutManager.HORIZONTAL);
    snappyLinearLayoutManager.setSnapType(SnapType.CENTER); // Enables "snap to center" behavior
    snappyLinearLayoutManager.setSnapDuration(200);
    snappyLinearLayoutManager.setSeekDuration(200);
    snappyLinearLayoutManager.setSnapInterpolator(new DecelerateInterpolator());
    final SnapHelper snapHelper = new LinearSnapHelper();
    // While the list scrolls, the highlight card fades to 0.1 alpha; on a snap or a click it
    // returns to full alpha and the centred item becomes the selection.
    SnapScrollHelper.attach(
        sizeList,
        snappyLinearLayoutManager,
        snapHelper,
        SnapScrollHelper.Behavior.NOTIFY_ON_SCROLL,
        new SnapScrollHelper.OnSnapListener() {
          @Override
          public void onScrolling() {
            backgroundCard.setAlpha(0.1f);
          }

          @Override
          public void onSnapped() {
            backgroundCard.setAlpha(1f);
            // NO_POSITION means no item is centred, so nothing is selected or resized.
            int currentPosition = SnapScrollHelper.getSnapPosition(snapHelper, sizeList);
            if (currentPosition != RecyclerView.NO_POSITION) {
              sizeAdapter.setSelectedPosition(currentPosition);
              View targetView = SnapScrollHelper.getSnapView(snapHelper, sizeList);
              String selectedSize = (String) sizeAdapter.getItems().get(currentPosition);
              // An item such as "1080 x 1920 x Title" splits into ["1080", "1920", "Title"]; the
              // first two become the button text "1080 x 1920" and the third the screen title, so
              // every item needs at least three parts.
              String[] size = selectedSize.split(separator);
              sizeButton.setText(String.format(Locale.ENGLISH, "%s x %s", size[0], size[1]));
              titleView.setText(String.format(Locale.ENGLISH, "%s", size[2]));
              animateSizeTransition(targetView, size);
            }
          }

          @Override
          public void onItemClicked(int position, View view) {
            backgroundCard.setAlpha(1f);
            sizeAdapter.setSelectedPosition(position);
            String selectedSize = (String) sizeAdapter.getItems().get(position);
            String[] size = selectedSize.split(separator);
            sizeButton.setText(String.format(Locale.ENGLISH, "%s x %s", size[0], size[1]));
            titleView.setText(String.format(Locale.ENGLISH, "%s", size[2]));
            animateSizeTransition(view, size);
          }
        });
    sizeList.setLayoutManager(snappyLinearLayoutManager);
    sizeAdapter = new PosterSizeAdapter(this.getApplicationContext(), this);

    sizeList.setAdapter(sizeAdapter);
    // Keeps as many off-screen item views as there are sizes before recycling them.
    sizeList.setItemViewCacheSize(sizeAdapter.getItemCount());

    // Available width is the screen width minus 100dp. For a 1080 px screen where 100dp is 275 px,
    // this gives 805, so each side gets 402 px of padding, letting the first and last items scroll
    // to the centre.
    int screenWidth =
        this.getApplicationContext().getResources().getDisplayMetrics().widthPixels
            - AppUtils.dpToPx(this.getApplicationContext(), 100.0F);

    int padding = screenWidth / 2;

    // set padding as half of available width (so item can center)
    sizeList.setPadding(
        padding, sizeList.getPaddingTop(), padding, sizeList.getPaddingBottom());

    SnappyLinearLayoutManager paletteLayoutManager = new SnappyLinearLayoutManager(this);
    paletteLayoutManager.setOrientation(SnappyLinearLayoutManager.HORIZONTAL);
    paletteLayoutManager.setSnapType(SnapType.CENTER); // Enables "snap to center" behavior
    paletteLayoutManager.setSnapDuration(200);
    paletteLayoutManager.setSeekDuration(200);
    paletteLayoutManager.setSnapInterpolator(new DecelerateInterpolator());

    paletteAdapter = new ColorPaletteAdapter(this.getApplicationContext(), Color.WHITE, false, this);
    paletteList.setLayoutManager(paletteLayoutManager);
    paletteList.setItemViewCacheSize(sizeAdapter.getItemCount());
    paletteList.setAdapter(paletteAdapter);

    // Jumps to item 1 and then smooth-scrolls back to item 0, so the list reaches the first size
    // by a scroll. The highlight card stays invisible at alpha 0 until a scroll or snap callback
    // sets its alpha.
    sizeList.scrollToPosition(1);
    sizeList.smoothScrollToPosition(0);
    sizeAdapter.notifyDataSetChanged();
    backgroundCard.setAlpha(0f);
    // This default text must be in "W x H" form with the separator, because export, rotation and
    // the size selector call split and Integer.parseInt on the button text.
    sizeButton.setText(getString(R.string.sd_100_x_100));
    backgroundCard.setRadius(AppUtils.dpToPx(this.getApplicationContext(), 8.0F));

    findViewById(R.id.btn_rotate).setOnClickListener(this::onRotateClick);
    sizeButton.setOnClickListener(this::openSizeSelector);
    // Syncs the export colour with the palette's starting colour and shows it behind the preview.
    selectedColor = paletteAdapter.getCurrentColor();
    colorContainer.setBackgroundColor(selectedColor);

    findViewById(R.id.done_layout).setOnClickListener(this::onExportClick);

    adContainer = findViewById(R.id.ad_container);
    adPlaceholder = findViewById(R.id.ad_placeholder);
    adContainer.setVisibility(View.INVISIBLE);
    setupWindowInsets();

    // Ad-free users never get an AdView, so the container stays invisible and the lifecycle calls
    // below skip it.
    if (!PurchaseStore.isAdFree(getApplicationContext())) {
      loadBannerAd();
    }
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // Reuses the sticker menu and retitles its first item as save; choosing it is handled as
    // action_save in onOptionsItemSelected.
    getMenuInflater().inflate(R.menu.menu_sticker, menu);
    if (menu != null) {
      if (menu.getItem(0) != null) {
        menu.getItem(0).setTitle(R.string.label_save);
        menu.getItem(0).setIcon(R.drawable.svg_ic_save_white);
      }
    }
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // Both handled items and any other item report the event as consumed.
    if (item.getItemId() == android.R.id.home) {
      exitOnBackPressed();
    } else if (item.getItemId() == R.id.action_save) {
      exportImage();
    }
    return true;
  }

  private void onExportClick(View view) {
    exportImage();
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (resultCode == RESULT_OK && data != null) {
      if (data.hasExtra("width") && data.hasExtra("height")) {
        final String width = data.getStringExtra("width");
        final String height = data.getStringExtra("height");
        if (width != null && height != null) {
          new PngExportTask()
              .execute(
                  new Integer[] {
                    selectedColor, Integer.parseInt(width), Integer.parseInt(height)
                  });
        }
      }
    }
  }

  @Override
  protected void onPause() {
    super.onPause();
    if (adView != null) {
      adView.pause();
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    if (adView != null) {
      adView.resume();
    }
  }

  @Override
  protected void onDestroy() {
    // The ad is destroyed before the activity tears down its views.
    if (adView != null) {
      adView.destroy();
    }
    super.onDestroy();
  }

  /**
   * Builds the banner in code, sized by getBannerAdSize and centred in the container. The listener
   * is set after loadAd is called; a failure hides the whole container, and a load hides only the
   * placeholder text.
   */
  private void loadBannerAd() {
    adContainer.setVisibility(View.VISIBLE);
    adView =
        new AdView(this);
    adView.setAdUnitId(getString(R.string.ad_unit_id_banner));
    adView.setAdSize(getBannerAdSize());
    FrameLayout.LayoutParams adViewParams =
        new FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    adViewParams.gravity = Gravity.CENTER;
    adContainer.addView(adView, adViewParams);
    AdRequest adRequest =
        new AdRequest.Builder()
            .build();
    adView.loadAd(adRequest);
    adView.setAdListener(
        new AdListener() {
          @Override
          public void onAdFailedToLoad(LoadAdError loadAdError) {
            super.onAdFailedToLoad(loadAdError);
            adContainer.setVisibility(View.INVISIBLE);
          }

          @Override
          public void onAdLoaded() {
            super.onAdLoaded();
            adPlaceholder.setVisibility(View.GONE);
          }
        });
  }

  /**
   * The app bar takes the system bar insets through ViewUtils. For ad-free users, the palette
   * list's bottom margin becomes the bottom bar inset plus 16dp; for example, 48 px plus 44 px
   * gives 92 px. Otherwise, the ad container is padded by the bottom inset. The insets are
   * returned unconsumed.
   */
  private WindowInsetsCompat onApplyInsets(View v, final WindowInsetsCompat windowInsets) {
    Insets systemBars = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());

    ViewUtils.applyAppBarInsets(appBar, systemBars);
    if (PurchaseStore.isAdFree(getApplicationContext())) {
      ViewGroup.MarginLayoutParams params =
          (ConstraintLayout.LayoutParams) paletteList.getLayoutParams();
      params.bottomMargin =
          systemBars.bottom + AppUtils.dpToPx(getApplicationContext(), 16.0F);
      paletteList.setLayoutParams(params);
    } else {
      adContainer.setPadding(
          adContainer.getPaddingLeft(),
          adContainer.getPaddingTop(),
          adContainer.getPaddingRight(),
          systemBars.bottom);
    }
    return windowInsets;
  }

  /**
   * Exports whatever the button shows: "1080 x 1920" becomes {selectedColor, 1080, 1920}. This
   * color, width, height order is the one renderPng reads.
   */
  private void exportImage() {
    String selectedSize = sizeButton.getText().toString();
    String[] size = selectedSize.split(this.separator);
    PngExportTask pngExportTask = new PngExportTask();
    pngExportTask.execute(
        new Integer[] {selectedColor, Integer.parseInt(size[0]), Integer.parseInt(size[1])});
  }

  /**
   * A null view is skipped entirely. The preview card gets the width and height that
   * ViewUtils.fitRatio returns for the measured bounds and the chosen width and height. The
   * highlight card copies the size item's width, height and vertical margins so it matches the
   * item under it.
   */
  private void animateSizeTransition(View sizeView, String[] sizes) {
    if (sizeView != null) {
      Transition transition = new AutoTransition();
      transition.setDuration(200L);
      TransitionManager.beginDelayedTransition(contentLayout, transition);
      double[] wh = ViewUtils.fitRatio(previewWidth, previewHeight, Double.parseDouble(sizes[0]), Double.parseDouble(sizes[1]));
      ConstraintLayout.LayoutParams previewParams =
          (ConstraintLayout.LayoutParams) previewCard.getLayoutParams();
      previewParams.width = (int) wh[0];
      previewParams.height = (int) wh[1];
      previewCard.setLayoutParams(previewParams);

      RecyclerView.LayoutParams targetParams = (RecyclerView.LayoutParams) sizeView.getLayoutParams();

      ConstraintLayout.LayoutParams bgParams =
          (ConstraintLayout.LayoutParams) backgroundCard.getLayoutParams();
      bgParams.width = targetParams.width;
      bgParams.height = targetParams.height;
      bgParams.topMargin = targetParams.topMargin;
      bgParams.bottomMargin = targetParams.bottomMargin;
      backgroundCard.setLayoutParams(bgParams);
    }
  }

  /**
   * Sends the current width and height as string extras under request code 33; the chosen size
   * returns through onActivityResult.
   */
  private void openSizeSelector(View view) {
    Intent intent = new Intent(this, LayoutSelectSizeActivity.class);
    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
    String[] sizeInfo = sizeButton.getText().toString().split(this.separator);
    intent.putExtra("width", sizeInfo[0]);
    intent.putExtra("height", sizeInfo[1]);
    startActivityForResult(intent, 33);
  }

  /**
   * The spin animation always plays, but the orientation only swaps when the adapter has a
   * selected position.
   */
  private void onRotateClick(View btnRotate) {
    ObjectAnimator rotation =
        ObjectAnimator.ofFloat(btnRotate, View.ROTATION, 360f, 0f);
    rotation.setDuration(300);
    rotation.start();
    if (sizeAdapter.getSelectedPosition() == RecyclerView.NO_POSITION) {
      return;
    }
    String[] sizes = sizeButton.getText().toString().split(separator);
    applyPreviewSize(sizes);
  }

  /**
   * Swaps width and height: "1080 x 1920" becomes "1920 x 1080" on the button, and the preview is
   * refitted with the swapped pair, so a second rotation restores the original. The transition
   * runs on the root layout, not on the content layout.
   */
  private void applyPreviewSize(String[] sizes) {
    Transition transition = new AutoTransition();
    transition.setDuration(200L);
    TransitionManager.beginDelayedTransition(rootLayout, transition);
    ConstraintLayout.LayoutParams previewParams =
        (ConstraintLayout.LayoutParams) previewCard.getLayoutParams();
    double[] wh = ViewUtils.fitRatio(previewWidth, previewHeight, Double.parseDouble(sizes[1]), Double.parseDouble(sizes[0]));
    sizeButton.setText(String.format("%s%s%s", sizes[1], separator, sizes[0]));
    previewParams.width = (int) wh[0];
    previewParams.height = (int) wh[1];
    previewCard.setLayoutParams(previewParams);
  }

  @Override
  public void onSizeClicked(int position, int width, int height) {
    sizeList.smoothScrollToPosition(position);
  }

  @Override
  public void onColorClicked(
      String color, int position, ColorItemAdapter.ViewHolder viewHolder, boolean isPicked) {
    // Item 0 opens the custom picker, while later items carry colour strings that Color.parseColor
    // converts, throwing IllegalArgumentException on an unknown format. A negative position
    // changes nothing.
    paletteList.smoothScrollToPosition(position);
    if (position == 0) {
      showColorPicker();
    } else if (position > 0) {
      selectedColor = Color.parseColor(color);
      colorContainer.setBackgroundColor(selectedColor);
    }
  }

  /**
   * A new dialog is built on each call and replaces the stored reference that the back handling
   * checks. Picker changes update the preview live through setPreviewColor, and on dismiss the
   * picker's final colour is stored in the palette as its custom colour.
   */
  private void showColorPicker() {
    colorDialog =
        new BottomSheetDialog(LayoutSizeActivity.this);
    View view = LayoutInflater.from(LayoutSizeActivity.this).inflate(R.layout.dialog_color_picker, null);
    colorDialog.setContentView(view);
    if (colorDialog.getWindow() != null) {
      colorDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
      colorDialog.getWindow().setDimAmount(0);
      colorDialog.setCanceledOnTouchOutside(true);
      colorDialog.setCancelable(false);
      colorDialog.setDismissWithAnimation(true);
    }
    ColorPickerViewHorizontal colorPicker = view.findViewById(R.id.colorPicker);
    colorPicker.setColor(paletteAdapter.getCurrentColor());
    colorPicker.setOnColorChangedListener(this::setPreviewColor);
    view.findViewById(R.id.btnClose).setOnClickListener(this::onDialogDismissClick);
    colorDialog.show();
    colorDialog.setOnDismissListener(
        dialogInterface -> onColorDialogDismiss(colorPicker, dialogInterface));
  }

  private void setPreviewColor(int color) {
    // Changing this also changes the fill of the next export, even if the dialog is dismissed
    // afterwards.
    selectedColor = color;
    colorContainer.setBackgroundColor(color);
  }

  private void onDialogDismissClick(View view) {
    colorDialog.dismiss();
  }

  private void onColorDialogDismiss(
      ColorPickerViewHorizontal colorPickerViewHorizontal, DialogInterface dialogInterface) {
    paletteAdapter.setCustomColor(colorPickerViewHorizontal.getColor());
  }

  /** Renders a solid-colour PNG of the chosen size and returns its path as the result. */
  private class PngExportTask extends BackgroundTask {

    @Override
    protected void onPreExecute() {
      super.onPreExecute();
      progressView.setVisibility(View.VISIBLE);
    }

    /**
     * Fills an ARGB_8888 bitmap with one colour and writes it as PNG to a cache file named by the
     * current time in milliseconds. It needs 4 bytes per pixel, so 1080 x 1920 takes about 8.3 MB
     * before compression. A failed allocation or write is printed and gives null, the cancelled
     * result.
     */
    protected File renderPng(Integer... params) {
      File file =
          new File(
              FileUtils2.getCacheDir(LayoutSizeActivity.this.getApplicationContext()),
              System.currentTimeMillis() + ".png");
      try {
        // A zero or negative width or height makes createBitmap throw IllegalArgumentException,
        // which the catch below turns into a null result.
        Bitmap bitmap = Bitmap.createBitmap(params[1], params[2], Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(params[0]);
        // File names come from the current millisecond, so two exports within the same millisecond
        // share one file.
        FileOutputStream fos = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
        fos.close();
        bitmap.recycle();
      } catch (OutOfMemoryError | Exception e) {
        e.printStackTrace();
        return null;
      }
      return file;
    }

    @Override
    protected Object doInBackground(Object data) {
      return this.renderPng((Integer[]) (data));
    }

    @Override
    protected void onPostExecute(Object file) {
      this.onFileReady((File) file);
    }

    protected void onFileReady(File file) {
      super.onPostExecute(file);
      // Waits 2000 ms on the looper of the calling thread before finishing. On success it returns
      // image_path and screen_title with RESULT_OK; on null it cancels, finishes and shows an
      // error toast.
      new Handler()
          .postDelayed(
              new Runnable() {
                @Override
                public void run() {
                  if (file != null) {
                    Intent data = new Intent();
                    data.putExtra("image_path", file.getAbsolutePath());
                    data.putExtra("screen_title", titleView.getText().toString());
                    setResult(RESULT_OK, data);
                    finish();
                  } else {
                    setResult(RESULT_CANCELED);
                    finish();
                    Toast.makeText(LayoutSizeActivity.this, R.string.msg_something_wrong, Toast.LENGTH_SHORT)
                        .show();
                  }
                }
              },
              2000);
    }
  }
}
