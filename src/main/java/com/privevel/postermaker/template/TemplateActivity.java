/*
 * Shows a staggered grid of poster templates from one of two lists: templates described by a JSON
 * file fetched from the server, and the user's saved designs loaded from the local store behind
 * app.getImageLoader(). Tapping a server template downloads its zip, unpacks it with a password,
 * copies it into the designs folder, records it and opens the editor; tapping a saved design opens
 * the editor directly. Pictures from the gallery, camera, Unsplash or layout-size screens go
 * through cropping and then importImage, which creates a new design folder and record. The lists
 * myDesigns and serverTemplates, the shared adapter, the source field and downloadId are the state
 * every path reads and updates. onCreate must set up services and the recycler before consent, the
 * incoming-image check and the first forced switch to the server list.
 */
package com.privevel.postermaker.template;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.ump.FormError;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadSampleListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.google.android.material.snackbar.Snackbar;
import com.privevel.camera.CameraActivity;
import com.privevel.postermaker.MainActivity;
import com.privevel.postermaker.R;
import com.privevel.postermaker.app.ApplicationClass;
import com.privevel.postermaker.layout.LayoutSizeActivity;
import com.privevel.postermaker.settings.SettingActivity;
import com.privevel.postermaker.settings.UpgradeToProActivity;
import com.privevel.postermaker.style.extensions.AppLinksKt;
import com.privevel.postermaker.style.extensions.AppUtils;
import com.privevel.postermaker.style.extensions.ConsentManager;
import com.privevel.postermaker.style.extensions.FileUtils2;
import com.privevel.postermaker.style.extensions.InternetDialogKt;
import com.privevel.postermaker.style.extensions.KeyboardUtils;
import com.privevel.postermaker.style.extensions.PurchaseStore;
import com.privevel.postermaker.style.extensions.ShareUtils;
import com.privevel.postermaker.style.extensions.TemplateRepository;
import com.privevel.postermaker.style.extensions.ViewUtils;
import com.privevel.postermaker.style.layoutmanagers.MyLayoutManager;
import com.privevel.postermaker.style.models.JsonTemplate;
import com.privevel.postermaker.unsplash.UnsplashActivity;
import com.yalantis.ucrop.util.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

import app.common.AdConfigManager;
import app.common.AppRateUtils;
import app.common.BaseActivity;
import app.common.ImageFileUtils;
import callbacks.UnzipCallback;
import layout.binding.BottomBarEditorBinding;
import layout.binding.ButtonRowBinding;
import databinding.RenameDialogBinding;
import databinding.TemplateOptionsBinding;
import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;
import tasks.BackgroundTask;
import tasks.ParamTask;
import templates.TemplateAdapter;
import template.TemplateBean;
import templates.TemplateClickListener;
import zip.ZipUtils;

public class TemplateActivity extends BaseActivity implements TemplateClickListener, EasyPermissions.PermissionCallbacks,
        EasyPermissions.RationaleCallbacks {
    /**
     * Folder holding one subfolder per saved design; set in initServices, which must run before
     * any task here reads it.
     */
    private String designsDir;
    /**
     * Folder where server zips are saved and unpacked before their contents are copied into
     * designsDir.
     */
    private String downloadDir;
    /**
     * Id of the running FileDownloader task, or 0 when none is running; exitOnBackPressed and the
     * download callbacks use 0 to tell a finished or cancelled download from a live one.
     */
    private int downloadId = 0;
    /**
     * initAds can be reached from both initConsent and onConsentUpdated, so getAndSet lets only
     * the first call initialize the ads SDK.
     */
    private final AtomicBoolean adsInitialized = new AtomicBoolean(false);
    private TemplateAdapter adapter;
    /**
     * Saved layout-manager states so each source can get its scroll position back when the user
     * switches lists.
     */
    private Parcelable myDesignScrollState;
    private Parcelable serverScrollState;
    /**
     * Raw lists of TemplateBean; an empty list is what makes the load tasks fetch again, so
     * clearing a list forces a reload.
     */
    private ArrayList myDesigns, serverTemplates;
    private BottomBarEditorBinding binding;
    /**
     * Launchers are registered in field initializers because the Activity Result API requires
     * registration before the activity reaches STARTED.
     */
    ActivityResultLauncher upgradeLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onUpgradeResult);
    ActivityResultLauncher settingsLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onSettingsResult);
    ActivityResultLauncher galleryLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onGalleryResult);
    ActivityResultLauncher cameraLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onCameraResult);
    ActivityResultLauncher editorLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onEditorResult);
    ActivityResultLauncher cropLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onCropResult);
    ActivityResultLauncher unsplashLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onUnsplashResult);
    ActivityResultLauncher layoutSizeLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onLayoutSizeResult);
    private TemplateRepository templateFetcher;
    /**
     * Holds the last interstitial that loaded, or null; startEditor shows it only when it is not
     * null.
     */
    private InterstitialAd interstitialAd;
    /**
     * Starts as NONE so that no list counts as selected until the first switchSource call.
     */
    private SourceType source = SourceType.NONE;

    /**
     * Reads the uCrop output URI, resolves it to a file path and hands it to importImage; every
     * missing result, extra or URI hides the busy overlay that was shown when cropping started.
     */
    private void onCropResult(ActivityResult result) {
        if (result.getResultCode() == Activity.RESULT_OK) {
            Intent data = result.getData();
            if (data != null) {
                if (data.hasExtra("com.yalantis.ucrop.OutputUri")) {
                    Uri resultUri = data.getParcelableExtra("com.yalantis.ucrop.OutputUri");
                    if (resultUri != null) {
                        String imageFile = FileUtils.getPath(getApplicationContext(), resultUri);
                        importImage(imageFile);
                    } else
                        binding.resultsLayout.setVisibility(View.GONE);
                } else
                    binding.resultsLayout.setVisibility(View.GONE);
            } else
                binding.resultsLayout.setVisibility(View.GONE);
        } else
            binding.resultsLayout.setVisibility(View.GONE);
    }

    /**
     * Unsplash returns a file path in "image_path", which goes through cropping before import; any
     * missing piece hides the overlay again.
     */
    private void onUnsplashResult(ActivityResult result) {
        if (result.getResultCode() == Activity.RESULT_OK) {
            binding.resultsLayout.setVisibility(View.VISIBLE);
            Intent data = result.getData();
            if (data != null) {
                if (data.hasExtra("image_path")) {
                    String imageFile = data.getStringExtra("image_path");
                    if (imageFile != null)
                        startCrop(new File(imageFile));
                    else
                        binding.resultsLayout.setVisibility(View.GONE);
                } else
                    binding.resultsLayout.setVisibility(View.GONE);
            } else
                binding.resultsLayout.setVisibility(View.GONE);
        } else
            binding.resultsLayout.setVisibility(View.GONE);
    }

    /**
     * The layout-size screen returns an image path that is imported directly, without the crop
     * step.
     */
    private void onLayoutSizeResult(ActivityResult result) {
        if (result.getResultCode() == Activity.RESULT_OK) {
            Intent data = result.getData();
            if (data != null)
                if (data.hasExtra("image_path"))
                    importImage(data.getStringExtra("image_path"));
        }
    }

    /**
     * Removes a saved design in this order: store record, design folder, cached thumbnail, then
     * the entry in myDesigns and the adapter at the same index. Both lists must lose the same
     * position so that later positions still refer to the same design in each. The finally block
     * closes the confirm dialog and the options sheet even if a step throws.
     */
    private void deleteDesign(TemplateBean template, int position,
                              BottomSheetDialog bsd, DialogInterface dialog, int which) {
        try {
            app.getImageLoader().deleteTemplate(template.getTemplateId());
            File dir = new File(designsDir, template.getFolder());
            FileUtils2.deleteRecursively(dir);
            // The thumbnail key is read from the adapter before removeItem runs, because after
            // removal the same position would point at the next design.
            String file = "file://" + dir.getAbsolutePath() + "/" +
                    ((TemplateBean) adapter.getItems().get(position)).getThumb();
            // Drop the removed thumbnail from the image caches
            DiskCacheUtils.removeFromCache(file, ImageLoader.getInstance().getDiskCache());
            MemoryCacheUtils.removeFromCache(file, ImageLoader.getInstance().getMemoryCache());
            myDesigns.remove(position);
            adapter.removeItem(position);
            // Once the last design is gone, the empty state with its Create button is shown.
            if (adapter.isEmpty() && adapter.getItemCount() == 0)
                showEmptyMyDesigns();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            dialog.dismiss();
            bsd.dismiss();
        }
    }

    /**
     * Asks for confirmation first; only the positive button calls deleteDesign, and the sheet
     * stays open after Cancel.
     */
    private void confirmDelete(TemplateBean template, int position,
                               BottomSheetDialog bsd, View v) {
        new MaterialAlertDialogBuilder(this)
                .setMessage(R.string.delete_message)
                .setPositiveButton(R.string.delete_this, (dialog, which) ->
                        deleteDesign(template, position, bsd, dialog, which))
                .setNegativeButton(R.string.cancel, (dialog, which) ->
                        dialog.dismiss()).show();
    }

    /**
     * Copies a saved design into a new folder and record placed right after the original. With
     * title "Sale" and a clock reading of 1000 ms, the copy is titled "C_Sale_1000" and stored in
     * folder "T_1000"; the two clock reads may differ by a few milliseconds. If copying or
     * inserting throws, neither list gets the clone, but the sheet is still dismissed.
     */
    private void duplicateDesign(TemplateBean template, int position,
                                 BottomSheetDialog bsd, View v) {
        TemplateBean clone = template.clone();
        clone.setTitle("C_" + template.getTitle() +
                "_" + System.currentTimeMillis());
        clone.setFolder("T_" + System.currentTimeMillis());
        try {
            FileUtils2.copyDirectory(new File(designsDir, template.getFolder()),
                    new File(designsDir, clone.getFolder()));
            // The store returns the new row id as a long, which is narrowed to int for the bean.
            clone.setTemplateId((int) app.getImageLoader().insertTemplate(clone));
            // The clone goes in at position + 1 in both the adapter and myDesigns so the two lists
            // stay index-aligned.
            adapter.insertItem(position + 1, clone);
            myDesigns.add(position + 1, clone);
        } catch (Exception e) {
            e.printStackTrace();
        }
        bsd.dismiss();
    }

    /**
     * The options sheet is closed before the rename dialog opens so that only the dialog stays on
     * screen.
     */
    private void onRenameClicked(BottomSheetDialog bsd, int position, TemplateBean model, View v) {
        bsd.dismiss();
        showRenameDialog(position, model);
    }

    /**
     * Opens the purchase screen for the "sku_purchase_all" item with its title, description and a
     * drawable URI built from the resource id; onUpgradeResult hides the banner if the purchase
     * succeeded.
     */
    private void openUpgrade(View v) {
        binding.resultsLayout.setVisibility(View.VISIBLE);
        binding.resultsLayout.bringToFront();
        Intent upgradeIntent = new Intent(this, UpgradeToProActivity.class);
        upgradeIntent.putExtra("item_sku", "sku_purchase_all");
        upgradeIntent.putExtra("item_title", getString(R.string.purchase_title));
        upgradeIntent.putExtra("item_description", getString(R.string.purchase_description_3));
        upgradeIntent.putExtra("image_path", "drawable://" + R.drawable.feed_item_img_upgrade_3);
        upgradeLauncher.launch(upgradeIntent);
    }

    /**
     * The Create button of the empty My Designs state simply opens the same add menu as the
     * floating button.
     */
    private void onEmptyActionClicked(View v) {
        binding.fab.performClick();
    }

    /**
     * Retrying the server list only starts a fetch when the device is online; otherwise the
     * no-internet dialog is shown and nothing is loaded.
     */
    private void onRetryClicked(View v) {
        if (InternetDialogKt.isOnline(this, false))
            new LoadServerTemplatesTask().execute();
        else
            InternetDialogKt.showNoInternetDialog(this);
    }

    /**
     * Each add-menu handler starts its flow and then dismisses the sheet that hosted the button.
     */
    private void onPickGalleryClicked(BottomSheetDialog dialog, View v) {
        pickFromGallery();
        dialog.dismiss();
    }

    private void onPickCameraClicked(BottomSheetDialog dialog, View v) {
        pickFromCamera();
        dialog.dismiss();
    }

    private void onOpenLayoutClicked(BottomSheetDialog dialog, View v) {
        openLayoutSize();
        dialog.dismiss();
    }

    private void onOpenUnsplashClicked(BottomSheetDialog dialog, View v) {
        openUnsplash();
        dialog.dismiss();
    }

    /**
     * Appending a space and trimming yields the trimmed input. "  Poster  " becomes "Poster" (6
     * characters) and is saved; "abc" (3) fails the 4 to 99 length rule and shows a warning; blank
     * input asks for a name. On success the store, the adapter item and myDesigns all get the new
     * title at the same position.
     */
    private void onRenameConfirmed(RenameDialogBinding dialogBinding, TemplateBean model,
                                   int position, DialogInterface dialog, int which) {
        String name = dialogBinding.nameInput.getText() + " ";
        name = name.trim();
        if (!name.isEmpty()) {
            if (name.length() > 3 && name.length() < 100) {
                model.setTitle(name);
                app.getImageLoader().updateTemplateTitle(name, model.getTemplateId());
                adapter.updateItem(position, model, false);
                myDesigns.set(position, model);
                dialog.dismiss();
            } else
                Toast.makeText(getApplicationContext(), R.string.name_warning,
                        Toast.LENGTH_SHORT).show();
        } else
            Toast.makeText(getApplicationContext(), R.string.enter_name,
                    Toast.LENGTH_SHORT).show();
    }

    /**
     * Requests an interstitial only when online and the user has not bought ad removal; a loaded
     * ad is kept in the field and gets the callback that requests the next one.
     */
    private void loadInterstitialAd() {
        if (InternetDialogKt.isOnline(this, false) &&
                !PurchaseStore.isAdFree(getApplicationContext())) {
            InterstitialAd.load(this, getString(R.string.interstitial_ad), new AdRequest.Builder().build(),
                    new InterstitialAdLoadCallback() {
                        @Override
                        public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                            TemplateActivity.this.interstitialAd = interstitialAd;
                            setFullScreenCallback(interstitialAd);
                        }

                        @Override
                        public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                            // The callback has no field or parameter with this name, so this
                            // clears the activity's ad and startEditor will not show an old one.
                            interstitialAd = null;
                        }
                    });
        }
    }

    /**
     * Does nothing when the requested source is already shown, unless force is set. For the server
     * list it marks the server button, swaps the saved scroll states, shows serverTemplates and
     * fetches them if the list is still empty; for My Designs it delegates to showMyDesigns with
     * loading on.
     */
    private void switchSource(SourceType newSource, boolean force) {
        if (force || newSource != source) {
            source = newSource;
            if (newSource == SourceType.SERVER) {
                binding.serverSourceButton.setSelected(true);
                binding.myDesignsSourceButton.setSelected(false);
                if (binding.recycler.getLayoutManager() != null) {
                    serverScrollState = binding.recycler.getLayoutManager().onSaveInstanceState();
                    if (myDesignScrollState != null) {
                        binding.recycler.getLayoutManager().onRestoreInstanceState(myDesignScrollState);
                    }
                }
                // The second argument is true for serverTemplates and false for myDesigns at every
                // setItems call here.
                adapter.setItems(serverTemplates, true);
                if (serverTemplates.isEmpty()) {
                    new LoadServerTemplatesTask().execute();
                } else {
                    hideEmptyState();
                    binding.resultsLayout.setVisibility(View.GONE);
                }
            } else if (newSource == SourceType.MY_DESIGN) {
                showMyDesigns(true);
            }
        }
    }

    /**
     * The busy overlay is raised before the layout-size screen opens; onLayoutSizeResult and
     * onActivityResult are where it can be hidden again.
     */
    private void openLayoutSize() {
        binding.resultsLayout.setVisibility(View.VISIBLE);
        binding.resultsLayout.bringToFront();
        layoutSizeLauncher.launch(new Intent(this, LayoutSizeActivity.class));
    }

    /**
     * Same overlay pattern as openLayoutSize, for the Unsplash picker; onUnsplashResult hides it
     * on any failure.
     */
    private void openUnsplash() {
        binding.resultsLayout.setVisibility(View.VISIBLE);
        binding.resultsLayout.bringToFront();
        unsplashLauncher.launch(new Intent(this, UnsplashActivity.class));
    }

    /**
     * Column count comes from AppUtils for the current screen. Both scroll states start as the
     * state of the fresh, empty manager, so the first restore has a value to use. The lists are
     * created before LoadMyDesignsTask runs; with showLoading false that task only fills myDesigns
     * and leaves the adapter and overlay alone.
     */
    private void setupRecycler() {
        MyLayoutManager layoutManager = new MyLayoutManager(AppUtils.columnCount(getApplicationContext()),
                StaggeredGridLayoutManager.VERTICAL);
        binding.recycler.setLayoutManager(layoutManager);
        serverScrollState = layoutManager.onSaveInstanceState();
        myDesignScrollState = layoutManager.onSaveInstanceState();
        myDesigns = new ArrayList();
        serverTemplates = new ArrayList();
        adapter = new TemplateAdapter(this, this);
        new LoadMyDesignsTask(false).execute();
        binding.recycler.setAdapter(adapter);
    }

    /**
     * An interstitial can be shown only once, so a new one is requested as soon as the shown ad is
     * dismissed; the other two overrides only call through.
     */
    private void setFullScreenCallback(InterstitialAd interstitialAd) {
        interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                super.onAdDismissedFullScreenContent();
                loadInterstitialAd();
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
     * The bottom banner image opens the upgrade screen when tapped.
     */
    private void setupUpgradeButton() {
        binding.bottomImage.setOnClickListener(this::openUpgrade);
    }

    /**
     * The empty-state views are shared by both lists; this version shows the no-designs text and
     * turns the button into Create.
     */
    private void showEmptyMyDesigns() {
        binding.scrollView.setVisibility(View.VISIBLE);
        binding.subtitleText.setText(R.string.no_design);
        binding.primaryButton.setOnClickListener(this::onEmptyActionClicked);
        binding.primaryButton.setText(R.string.create);
    }

    /**
     * The server version of the empty state turns the same button into Retry, which runs
     * onRetryClicked.
     */
    private void showEmptyServer() {
        binding.scrollView.setVisibility(View.VISIBLE);
        binding.subtitleText.setText(R.string.empty_server);
        binding.primaryButton.setOnClickListener(this::onRetryClicked);
        binding.primaryButton.setText(R.string.retry);
    }

    /**
     * buttonOne opens the camera, buttonTwo the gallery, buttonThree the layout-size screen and
     * buttonFour Unsplash. The sheet width is adjusted after show(), once the sheet's window
     * exists.
     */
    private void showAddMenu() {
        BottomSheetDialog sheet = new BottomSheetDialog(this);
        ButtonRowBinding binding = ButtonRowBinding.inflate(sheet.getLayoutInflater());
        sheet.setContentView(binding.getRoot());
        binding.buttonTwo.setOnClickListener(v -> onPickGalleryClicked(sheet, v));
        binding.buttonOne.setOnClickListener(v -> onPickCameraClicked(sheet, v));
        binding.buttonThree.setOnClickListener(v -> onOpenLayoutClicked(sheet, v));
        binding.buttonFour.setOnClickListener(v -> onOpenUnsplashClicked(sheet, v));
        sheet.show();
        ViewUtils.setBottomSheetWidth(getApplicationContext(), sheet);
    }

    /**
     * Prefills the current title with the cursor at its end and shows the keyboard when the dialog
     * appears. setCancelable(false) means only the Rename and Cancel buttons can close it; Cancel
     * also hides the keyboard.
     */
    private void showRenameDialog(int position, TemplateBean model) {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
        RenameDialogBinding dialogBinding = RenameDialogBinding.inflate(LayoutInflater.from(builder.getContext()));
        builder.setView(dialogBinding.getRoot());
        builder.setTitle(R.string.rename_design);
        if (model.getTitle() != null) {
            dialogBinding.nameInput.setText(model.getTitle());
            dialogBinding.nameInput.setSelection(model.getTitle().length());
        }
        builder.setPositiveButton(R.string.rename, (dialog, which) ->
                onRenameConfirmed(dialogBinding, model, position, dialog, which));
        builder.setNegativeButton(R.string.rename_cancel, (dialog, which) -> {
            KeyboardUtils.hideKeyboard(dialogBinding.getRoot());
            dialog.dismiss();
        });
        builder.setCancelable(false);
        builder.create();
        builder.show().setOnShowListener(dialog ->
                KeyboardUtils.showKeyboard(dialogBinding.nameInput));
    }

    /**
     * Skipped while the activity is finishing, since it is also called from delayed handlers. The
     * editor receives the template and its list position; for new designs a loaded interstitial
     * may be shown on top, unless the user is ad-free or AdConfigManager declines it.
     */
    private void startEditor(TemplateBean template, int templatePosition, boolean isNew) {
        if (!isFinishing()) {
            binding.resultsLayout.setVisibility(View.VISIBLE);
            binding.resultsLayout.bringToFront();
            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtra("template", template);
            intent.putExtra("position", templatePosition);
            editorLauncher.launch(intent);
            if (isNew && !PurchaseStore.isAdFree(getApplicationContext()))
                if (interstitialAd != null &&
                        AdConfigManager.INSTANCE.shouldShowHome(getApplicationContext()))
                    interstitialAd.show(this);
        }
    }

    /**
     * Draws behind the system bars; applyWindowInsets then pads the app bar, bottom bar, list and
     * empty state.
     */
    private void setupInsets() {
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        ViewCompat.setOnApplyWindowInsetsListener(binding.coordinator, this::applyWindowInsets);
    }

    /**
     * downloadId is reset before pausing, so the paused and error callbacks see 0 and the error
     * callback shows no failure toast. The loading layout fades out and "canceled" is shown even
     * when no download was running.
     */
    private void cancelDownload() {
        if (downloadId != 0) {
            downloadId = 0;
            FileDownloader.getImpl().pauseAll();
            FileDownloader.getImpl().clearAllTaskData();
        }
        ViewUtils.hideWithFade(getApplicationContext(), binding.loadingLayout);
        Toast.makeText(getApplicationContext(), R.string.canceled,
                Toast.LENGTH_SHORT).show();
    }

    /**
     * Imports an image passed to this screen in the "image_path" extra, parsed as a URI and run
     * through ImportImageTask. Returns true only when that import was started; a missing extra or
     * any exception returns false.
     */
    private boolean handleIncomingImage() {
        try {
            if (getIntent() != null &&
                    getIntent().hasExtra("image_path")) {
                if (getIntent().getStringExtra("image_path") != null) {
                    Uri uri = Uri.parse(getIntent().getStringExtra("image_path"));
                    if (uri != null) {
                        new TemplateActivity.ImportImageTask().execute(uri);
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Fills myDesigns from the store only when it is empty, so callers clear the list to force a
     * reload. showLoading decides whether the task shows the overlay and pushes the result into
     * the adapter; with false it only fills the list.
     */
    private class LoadMyDesignsTask extends BackgroundTask<Void, Void> {
        boolean showLoading;

        LoadMyDesignsTask(boolean showLoading) {
            this.showLoading = showLoading;
        }

        @Override
        protected Void doInBackground(Void unused) {
            if (myDesigns.isEmpty()) {
                app.getImageLoader().loadTemplates(myDesigns);
                if (!myDesigns.isEmpty()) {
                    // View changes are posted to the UI thread because doInBackground does not run
                    // there.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideEmptyState();
                        }
                    });
                }
            }
            return null;
        }

        @Override
        protected void onError(Exception e) {
            e.printStackTrace();
        }

        /**
         * Before loading, the empty state is hidden and, when loading is requested and no designs
         * are cached, the overlay shows the loading text.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            hideEmptyState();
            if (showLoading && myDesigns.isEmpty()) {
                binding.resultsLayout.setVisibility(View.VISIBLE);
                binding.bodyText.setText(R.string.loading_designs);
            }
        }

        /**
         * The overlay is hidden 300 ms later. With no designs the empty state appears; otherwise
         * the adapter gets myDesigns only if My Designs is still the selected source, so a user
         * who switched lists meanwhile keeps the server list.
         */
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (showLoading) {
                new Handler().postDelayed(this::hideLoading, 300);
                if (myDesigns.isEmpty()) {
                    showEmptyMyDesigns();
                } else {
                    hideEmptyState();
                    if (source == SourceType.MY_DESIGN) {
                        adapter.setItems(myDesigns, false);
                        if (myDesignScrollState != null) {
                            if (binding.recycler.getLayoutManager() != null)
                                binding.recycler.getLayoutManager().onRestoreInstanceState(serverScrollState);
                        }
                    }
                }
            }
        }

        /**
         * Puts the overlay back to hidden with its default message for the next use.
         */
        private void hideLoading() {
            binding.resultsLayout.setVisibility(View.GONE);
            binding.bodyText.setText(R.string.message);
        }
    }

    /**
     * Fetches the template list once: the URL is APP_URL followed by TEMPLATE_JSON. Each entry
     * becomes a TemplateBean of item type -1003 (designs created in this class use -1002), marked
     * as present when a folder named after its slug already exists in designsDir. Width and height
     * pass through intValue(), which drops any fractional part, for example 1080.9 becomes 1080.
     */
    private class LoadServerTemplatesTask extends BackgroundTask<Void, Void> {
        @Override
        protected Void doInBackground(Void unused) {
            if (serverTemplates.isEmpty()) {
                try {
                    templateFetcher = new TemplateRepository();
                    List<JsonTemplate> response = templateFetcher.fetchTemplates(TemplateActivity.this, getResources().getString(R.string.APP_URL) + getResources().getString(R.string.TEMPLATE_JSON));
                    if (response != null && !response.isEmpty()) {
                        for (JsonTemplate jsonTemplate : response) {
                            serverTemplates.add(new TemplateBean(jsonTemplate.getTitle(),
                                    jsonTemplate.getSlug(), jsonTemplate.getThumb(), jsonTemplate.getWidth().intValue(),
                                    jsonTemplate.getHeight().intValue(),
                                    new File(designsDir, jsonTemplate.getSlug()).exists(),
                                    -1003));
                        }
                    }
                    if (!serverTemplates.isEmpty()) {
                        runOnUiThread(TemplateActivity.this::hideEmptyState);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onError(Exception e) {
            e.printStackTrace();
        }

        /**
         * The loading message is shown only when there is nothing cached to display.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            hideEmptyState();
            if (serverTemplates.isEmpty()) {
                binding.resultsLayout.setVisibility(View.VISIBLE);
                binding.bodyText.setText(R.string.loading);
            }
        }

        /**
         * Mirrors LoadMyDesignsTask: the overlay hides after 300 ms, an empty result shows Retry,
         * and the adapter is refreshed only if the server list is still the selected source.
         */
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            new Handler().postDelayed(this::hideLoadingState, 300);
            if (serverTemplates.isEmpty()) {
                showEmptyServer();
            } else {
                hideEmptyState();
                if (source == SourceType.SERVER) {
                    adapter.setItems(serverTemplates, true);
                    if (myDesignScrollState != null && binding.recycler.getLayoutManager() != null) {
                        binding.recycler.getLayoutManager().onRestoreInstanceState(myDesignScrollState);
                    }
                }
            }
        }

        private void hideLoadingState() {
            binding.resultsLayout.setVisibility(View.GONE);
            binding.bodyText.setText(R.string.message);
        }
    }

    /**
     * Turns a picked image URI into a local file in the background through
     * ImageFileUtils.saveBitmapToFile, then starts cropping that file; only the first URI is used.
     */
    class ImportImageTask extends ParamTask<Uri, File> {
        @Override
        public File doInBackground(Uri... paramUris) {
            return resolveImageFile(paramUris);
        }

        @Override
        public void onPostExecute(File file) {
            onImageResolved(file);
        }

        /**
         * A null array or null first element gives a null file, which onImageResolved treats as a
         * failed pick.
         */
        public File resolveImageFile(Uri... paramUris) {
            Uri selectedImage = null;
            if (paramUris != null && paramUris[0] != null)
                selectedImage = paramUris[0];
            return selectedImage != null ?
                    ImageFileUtils.saveBitmapToFile(getApplicationContext(), selectedImage) : null;
        }

        /**
         * A null file or a cancelled task hides the overlay instead of cropping.
         */
        public void onImageResolved(File file) {
            super.onPostExecute(file);
            if (!isCancelled()) {
                if (file != null) {
                    startCrop(file);
                } else {
                    binding.resultsLayout.setVisibility(View.GONE);
                    binding.resultsLayout.bringToFront();
                }
            } else {
                binding.resultsLayout.setVisibility(View.GONE);
                binding.resultsLayout.bringToFront();
            }
        }
    }

    /**
     * Receives the result of unpacking a downloaded zip; folderName is the template folder name,
     * which importTemplate looks for inside downloadDir.
     */
    private class UnzipListener implements UnzipCallback {
        private final String zipPath;
        private final String folderName;

        UnzipListener(String zipPath, String folderName) {
            this.zipPath = zipPath;
            this.folderName = folderName;
        }

        /**
         * The zip is deleted before import, and a failed delete is only logged so the import still
         * runs.
         */
        @Override
        public void onSuccess() {
            try {
                new File(zipPath).delete();
            } catch (Exception e) {
                e.printStackTrace();
            }
            importTemplate(folderName);
        }

        /**
         * The loading layout is faded out only if it is still visible, then an unzip error toast
         * is shown.
         */
        @Override
        public void onFailure() {
            if (binding.loadingLayout.getVisibility() == View.VISIBLE) {
                ViewUtils.hideWithFade(getApplicationContext(), binding.loadingLayout);
            }
            Toast.makeText(getApplicationContext(), getString(R.string.unzip_error),
                    Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onStart() {}
    }

    /**
     * Records whether handleIncomingImage started an import at creation.
     */
    private boolean shouldAutoOpen;
    /**
     * Set in initServices; gives access to the design store through getImageLoader().
     */
    private ApplicationClass app;
    private ConsentManager consentHelper;

    /**
     * Order matters: the binding must exist before insets and listeners, initServices sets the
     * folders and app that the load tasks read, and setupRecycler creates the lists and adapter
     * that switchSource uses. The rating prompt is wrapped so a failure there cannot stop startup.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = BottomBarEditorBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        setSupportActionBar(binding.toolbar);
        setupInsets();
        initServices();
        setupListeners();
        setupRecycler();
        initConsent();
        try {
            AppRateUtils.showRatingDialog(this, 4,
                    AppLinksKt.isAppInstalled(this, "com.sec.android.app.samsungapps"),
                    getPackageName());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The incoming image is handled before the server list is selected; force makes
        // switchSource run whatever the current source is.
        shouldAutoOpen = handleIncomingImage();
        switchSource(SourceType.SERVER, true);
    }

    /**
     * Temporary files from cropping and imports are cleared when the screen is destroyed.
     */
    @Override
    protected void onDestroy() {
        FileUtils2.clearCaches(getApplicationContext());
        super.onDestroy();
    }

    /**
     * While the download overlay is visible, menu taps are not handled; otherwise the home button
     * opens settings and every item counts as consumed.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (binding.loadingLayout.getVisibility() != View.VISIBLE) {
            if (item.getItemId() == android.R.id.home)
                settingsLauncher.launch(new Intent(this, SettingActivity.class));
            return true;
        }
        return false;
    }

    /**
     * When a permission is permanently denied, the app settings dialog is the only way the user
     * can still grant it.
     */
    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        Log.d("_TAG_", "onPermissionsDenied:" + requestCode + ":" + perms.size());
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            new AppSettingsDialog.Builder(this).build().show();
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        Log.d("_TAG_", "onPermissionsGranted:" + requestCode + ":" + perms.size());
    }

    @Override
    public void onRationaleAccepted(int requestCode) {
        Log.d("_TAG_", "onRationaleAccepted:" + requestCode);
    }

    @Override
    public void onRationaleDenied(int requestCode) {
        Log.d("_TAG_", "onRationaleDenied:" + requestCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * EasyPermissions calls this method again once the permissions for code 15 are granted, so the
     * same method both requests access and, on the second call, opens the camera.
     */
    @AfterPermissionGranted(15)
    public void pickFromCamera() {
        if (hasCameraPermission()) {
            binding.resultsLayout.setVisibility(View.VISIBLE);
            binding.resultsLayout.bringToFront();
            cameraLauncher.launch(new Intent(this, CameraActivity.class));
        } else {
            requestCameraPermission(15);
        }
    }

    /**
     * Same pattern with request code 4: after storage access is granted, this runs again and opens
     * the image picker.
     */
    @AfterPermissionGranted(4)
    private void pickFromGallery() {
        if (hasStoragePermission()) {
            binding.resultsLayout.setVisibility(View.VISIBLE);
            binding.resultsLayout.bringToFront();
            galleryLauncher.launch(ShareUtils.createImagePickerIntent());
        } else {
            requestStoragePermission(4);
        }
    }

    /**
     * Back first cancels a running download; only when none is running are caches cleared and the
     * normal exit path taken.
     */
    @Override
    public void exitOnBackPressed() {
        if (downloadId != 0) {
            cancelDownload();
        } else {
            try {
                FileUtils2.clearCaches(getApplicationContext());
            } catch (Exception e) {
                e.printStackTrace();
            }
            super.exitOnBackPressed();
        }
    }

    /**
     * Server templates must be downloaded before editing; saved designs open in the editor at
     * their list position.
     */
    @Override
    public void onItemClick(int position, TemplateBean template, boolean isServer) {
        if (isServer) downloadTemplate(template);
        else startEditor(template, position, true);
    }

    /**
     * Downloads APP_URL + folder + ".zip" to downloadDir + folder + ".zip". For folder "sale_01"
     * the file is "sale_01.zip" under downloadDir and is tagged with that name. The false argument
     * marks the path as a file rather than a folder. start() returns the task id kept in
     * downloadId, which is how back press and Cancel know a download is live.
     */
    private void downloadTemplate(TemplateBean template) {
        ViewUtils.showWithFade(getApplicationContext(), binding.loadingLayout);
        String fileName;
        String zipName;
        showDownloadProgress(template.getTitle(), true);
        fileName = template.getFolder();
        zipName = fileName + ".zip";
        downloadId = FileDownloader.getImpl()
                .create(getResources()
                        .getString(R.string.APP_URL) + fileName + ".zip")
                .setPath(downloadDir + zipName, false)
                .setTag(zipName)
                .setListener(new FileDownloadSampleListener() {
                    // Unpacks next to the zip using the password from resources; UnzipListener
                    // then deletes the zip and imports the folder. A missing file or a throwing
                    // unzip leaves the progress bar spinning.
                    private void unzipDownload(String filePath) {
                        binding.progressBar.setIndeterminate(true);
                        if (filePath != null) {
                            File file = new File(filePath);
                            if (file.exists() && file.getParentFile() != null) {
                                try {
                                    ZipUtils.unzip(filePath, file.getParentFile().getAbsolutePath(),
                                            TemplateActivity.this.getString(R.string.zip_password),
                                            new UnzipListener(filePath, fileName));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }

                    @Override
                    protected void completed(BaseDownloadTask downloadInfo) {
                        TemplateActivity.this.downloadId = 0;
                        unzipDownload(downloadInfo.getTargetFilePath());
                    }

                    @Override
                    protected void error(BaseDownloadTask downloadInfo, Throwable throwable) {
                        if (binding.loadingLayout.getVisibility() == View.VISIBLE) {
                            ViewUtils.hideWithFade(getApplicationContext(), binding.loadingLayout);
                            binding.loadingLayout.setVisibility(View.GONE);
                        }
                        if (downloadId != 0)
                            Toast.makeText(getApplicationContext(),
                                    "Problem to download template, please try later.",
                                    Toast.LENGTH_SHORT).show();
                        downloadId = 0;
                    }

                    @Override
                    protected void paused(BaseDownloadTask downloadInfo, int done, int total) {
                        downloadId = 0;
                        if (binding.loadingLayout.getVisibility() == View.VISIBLE)
                            ViewUtils.hideWithFade(getApplicationContext(), binding.loadingLayout);
                    }

                    @Override
                    protected void progress(BaseDownloadTask downloadInfo, int done, int total) {
                        updateProgress(done, total);
                    }

                    @Override
                    protected void retry(BaseDownloadTask downloadInfo, Throwable throwable, int attempts, int done) {
                        super.retry(downloadInfo, throwable, attempts, done);
                        if (downloadInfo.getRetryingTimes() == 1 && downloadId != 0)
                            Toast.makeText(getApplicationContext(),
                                    "Problem to download template, please try later.",
                                    Toast.LENGTH_SHORT).show();
                        updateProgress(done, downloadInfo.getTotalBytes());
                    }

                    // A total of 0 or less is treated as 100. 512 of 2048 bytes shows 25%; an
                    // unknown total with 50 bytes done shows 50%. Multiplying in float avoids int
                    // overflow: 30,000,000 bytes times 100 would exceed the int range.
                    void updateProgress(int done, int total) {
                        binding.progressBar.setIndeterminate(false);
                        total = total <= 0 ? 100 : total;
                        binding.progressBar.setProgress((int) ((done * 100f) / total));
                    }
                }).start();
    }

    /**
     * Builds a saved design from an unpacked template. document.json supplies the title, file
     * names, size, editor settings and item JSON; the design gets the folder dirName + "_" +
     * current millis, a store record, and a copy of the unpacked files. A missing file yields
     * null; a missing key or bad number throws, is logged, and also yields null.
     */
    private void importTemplate(String dirName) {
        new BackgroundTask<Void, TemplateBean>() {
            @Override
            public TemplateBean doInBackground(Void aVoid) {
                return importTemplateInBackground(aVoid);
            }

            public TemplateBean importTemplateInBackground(Void aVoid) {
                try {
                    File srcDir = new File(downloadDir, dirName);
                    String json = FileUtils2.readFileText(srcDir.getAbsolutePath() + "/document.json");
                    if (json != null) {
                        String folderName = dirName + "_" + System.currentTimeMillis();
                        File destDir = new File(designsDir, folderName);
                        JSONObject obj = new JSONObject(json);
                        TemplateBean templateBean = new TemplateBean();
                        templateBean.setItemType(-1002);
                        templateBean.setTitle(obj.getString("title"));
                        templateBean.setFolder(folderName);
                        templateBean.setThumb(obj.getString("thumb"));
                        templateBean.setBackground(obj.getString("background"));
                        templateBean.setDateUpdate(System.currentTimeMillis() + "");
                        // Width and height are read as strings and parsed as doubles, so "1080"
                        // and "1080.0" give the same size.
                        templateBean.setWidth(Double.parseDouble(obj.getString("width")));
                        templateBean.setHeight(Double.parseDouble(obj.getString("height")));
                        templateBean.setItemJson(obj.getString("item_json"));
                        templateBean.setOrderBy(obj.getInt("order_by"));
                        templateBean.setLayoutPosition(obj.getInt("layout_position"));
                        templateBean.setLayoutProgress(obj.getInt("layout_progress"));
                        templateBean.setLayoutBackgroundColor(obj.getString("layout_background_color"));
                        templateBean.setLayoutBackgroundColorPosition(obj.getInt("layout_background_color_position"));
                        templateBean.setFilterCategoryPosition(obj.getInt("filter_category_position"));
                        templateBean.setFilterPosition(obj.getInt("filter_position"));
                        templateBean.setOverlayPosition(obj.getInt("overlay_position"));
                        templateBean.setOverlayProgress(obj.getInt("overlay_progress"));
                        templateBean.setBlurProgress(obj.getInt("blur_progress"));
                        templateBean.setBlurColorPosition(obj.getInt("blur_color_position"));
                        templateBean.setBlurColorProgress(obj.getInt("blur_color_progress"));
                        // The store id is set before the files are copied into destDir.
                        templateBean.setTemplateId((int) app.getImageLoader().insertTemplate(templateBean));
                        FileUtils2.copyDirectory(srcDir, destDir);
                        return templateBean;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            public void onError(Exception e) {
                e.printStackTrace();
            }

            @Override
            protected void onPostExecute(TemplateBean templateBean) {
                onTemplateImported(templateBean);
            }

            protected void onTemplateImported(TemplateBean templateBean) {
                super.onPostExecute(templateBean);
                // The unpacked download folder and the loading layout are cleared whether or not
                // the import succeeded.
                FileUtils2.deleteRecursively(new File(downloadDir, dirName));
                binding.loadingLayout.setVisibility(View.GONE);
                // The design is listed and the editor opens after one second, only for a
                // successfully imported template.
                if (templateBean != null) {
                    myDesigns.add(0, templateBean);
                    hideEmptyState();
                    new Handler().postDelayed(() ->
                            startEditor(templateBean, 0, true), 1000);
                }
            }
        }.execute();
    }

    /**
     * Crops the file in place by passing its own file URI as the target.
     */
    public void startCrop(File file) {
        startCropWithUri(file, Uri.fromFile(file));
    }

    /**
     * Launches cropping through cropLauncher with the cache folder as scratch space, then raises
     * the overlay; onCropResult hides it or passes the result on.
     */
    public void startCropWithUri(File finalFile, Uri resultUri) {
        ImageFileUtils.startCrop(this, cropLauncher, finalFile.getAbsolutePath(),
                resultUri,
                false,
                FileUtils2.getCacheDir(getApplicationContext()).getAbsolutePath(),
                true);
        binding.resultsLayout.setVisibility(View.VISIBLE);
        binding.resultsLayout.bringToFront();
    }

    /**
     * A null path does nothing. Otherwise a new design folder "T_" + millis is created in the
     * template folder, the image is copied into it, and a record with default editor settings is
     * stored. A failed copy is only logged, so the record is still created.
     */
    private void importImage(String imageFile) {
        if (imageFile != null) {
            new BackgroundTask<Void, TemplateBean>() {
                @Override
                public TemplateBean doInBackground(Void aVoid) {
                    return importImageInBackground(aVoid);
                }

                protected TemplateBean importImageInBackground(Void aVoid) {
                    String folderName = "T_" + System.currentTimeMillis();
                    File directory = new File(FileUtils2.getTemplateDir(getApplicationContext()),
                            folderName);
                    if (!directory.exists())
                        directory.mkdirs();
                    try {
                        FileUtils2.copyFile(
                                new File(imageFile), new File(directory, new File(imageFile).getName()));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // inJustDecodeBounds reads only the image size into outWidth and outHeight
                    // without allocating pixels; they stay -1 if the file cannot be decoded.
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(imageFile, options);
                    TemplateBean templateBean = new TemplateBean();
                    templateBean.setItemType(-1002);
                    templateBean.setTitle(folderName);
                    templateBean.setFolder(folderName);
                    // The image file name serves as both thumbnail and background, resolved inside
                    // the design folder.
                    templateBean.setThumb(new File(imageFile).getName());
                    templateBean.setBackground(new File(imageFile).getName());
                    templateBean.setDateUpdate(System.currentTimeMillis() + "");
                    templateBean.setWidth(options.outWidth);
                    templateBean.setHeight(options.outHeight);
                    templateBean.setItemJson("");
                    templateBean.setOrderBy(0);
                    templateBean.setLayoutPosition(0);
                    templateBean.setLayoutProgress(0);
                    templateBean.setLayoutBackgroundColor("#000000");
                    templateBean.setLayoutBackgroundColorPosition(0);
                    templateBean.setFilterCategoryPosition(0);
                    templateBean.setFilterPosition(0);
                    templateBean.setOverlayPosition(0);
                    templateBean.setOverlayProgress(0);
                    templateBean.setBlurProgress(0);
                    templateBean.setBlurColorPosition(0);
                    templateBean.setBlurColorProgress(0);
                    templateBean.setTemplateId((int) app.getImageLoader().insertTemplate(templateBean));
                    return templateBean;
                }

                @Override
                public void onError(Exception e) {
                    e.printStackTrace();
                }

                // The overlay shows the importing message while the record is created.
                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    binding.resultsLayout.setVisibility(View.VISIBLE);
                    binding.bodyText.setText(R.string.importing);
                }

                @Override
                protected void onPostExecute(TemplateBean templateBean) {
                    onImageImported(templateBean);
                }

                // On success the new design goes to the top of myDesigns and the list switches to
                // My Designs without a reload; after 300 ms the overlay is reset and the editor
                // opens at position 0. A null result only resets the overlay.
                protected void onImageImported(TemplateBean templateBean) {
                    super.onPostExecute(templateBean);
                    if (templateBean == null) {
                        binding.resultsLayout.setVisibility(View.GONE);
                        binding.bodyText.setText(R.string.message);
                    } else {
                        myDesigns.add(0, templateBean);
                        hideEmptyState();
                        source = SourceType.MY_DESIGN;
                        showMyDesigns(false);
                        adapter.notifyDataSetChanged();
                        new Handler().postDelayed(() -> {
                            binding.resultsLayout.setVisibility(View.GONE);
                            binding.bodyText.setText(R.string.message);
                            startEditor(templateBean, 0, true);
                        }, 300);
                    }
                }
            }.execute();
        }
    }

    /**
     * Handles results still delivered through the old API: request code 6 with an "image_path"
     * extra is imported, and result code 96 shows the support snackbar. The overlay is hidden
     * first in every case.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        binding.resultsLayout.setVisibility(View.GONE);
        if (requestCode == 6)
            if (data != null && data.hasExtra("image_path"))
                importImage(data.getStringExtra("image_path"));
        if (resultCode == 96)
            Snackbar.make(binding.coordinator, getString(R.string.support_message),
                    Snackbar.LENGTH_LONG).show();
    }

    /**
     * Shows the download overlay with the template title and a spinning bar until the first
     * progress call; timeout decides whether the Cancel button is visible.
     */
    public void showDownloadProgress(String title, boolean timeout) {
        binding.loadingLayout.setVisibility(View.VISIBLE);
        binding.loadingLayout.bringToFront();
        binding.titleText.setText(String.format(Locale.US, "%s", title));
        binding.progressBar.setProgress(0);
        binding.progressBar.setIndeterminate(true);
        binding.secondaryButton.setVisibility(!timeout ? View.GONE : View.VISIBLE);
    }

    /**
     * Hides the shared empty-state view used by both lists.
     */
    private void hideEmptyState() {
        binding.scrollView.setVisibility(View.GONE);
    }

    /**
     * Ads start at once if consent already allows them and again from the consent callback; the
     * adsInitialized flag keeps the second call from initializing twice.
     */
    private void initConsent() {
        consentHelper = ConsentManager.Companion.getInstance(this);
        consentHelper.requestConsent(this, this::onConsentUpdated);
        if (consentHelper.canRequestAds())
            initAds();
    }

    /**
     * The screen-size reset and both folder paths are needed before any load or import runs.
     */
    private void initServices() {
        app = (ApplicationClass) getApplication();
        app.resetScreenSizes();
        designsDir = FileUtils2.getTemplateDir(getApplicationContext());
        downloadDir = FileUtils2.getServerTemplateDir(getApplicationContext());
    }

    /**
     * NONE is only the start value; the two other values are the lists the adapter can show.
     */
    private enum SourceType {
        NONE, SERVER, MY_DESIGN
    }

    /**
     * Setting a click listener, even null, makes the loading layout clickable, so it swallows taps
     * meant for the list underneath while a download runs.
     */
    private void setupListeners() {
        binding.resultsLayout.setVisibility(View.GONE);
        ViewUtils.setCardWidth(getApplicationContext(), binding.secondCard);
        binding.loadingLayout.setOnClickListener(null);
        binding.secondaryButton.setOnClickListener(this::onCancelDownloadClicked);
        binding.loadingLayout.setVisibility(View.GONE);
        binding.titleText.setText(R.string.downloading);
        binding.serverSourceButton.setOnClickListener(this::onServerSourceClicked);
        binding.myDesignsSourceButton.setOnClickListener(this::onMyDesignSourceClicked);
        binding.fab.setOnClickListener(this::onAddClicked);
        setupUpgradeButton();
    }

    /**
     * Initializes the ads SDK once; onAdsInitialized continues with test setup and the first
     * interstitial.
     */
    private void initAds() {
        if (adsInitialized.getAndSet(true)) return;
        MobileAds.initialize(this, this::onAdsInitialized);
    }

    /**
     * Pads the bars, list and empty state so nothing sits under the system bars.
     */
    private WindowInsetsCompat applyWindowInsets(View v, WindowInsetsCompat insets) {
        Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
        ViewUtils.applyAppBarInsets(binding.appBar, systemBars);
        ViewUtils.applyBottomBarInsets(binding.bottomBar, systemBars);
        // The list keeps 80 dp + 64 dp = 144 dp free below it, in addition to the system bar inset.
        int topOffset = AppUtils.dpToPx(getApplicationContext(), 80.0F) + AppUtils.dpToPx(getApplicationContext(), 64.0F);
        ViewUtils.applyRecyclerInsets(binding.recycler, systemBars, topOffset);
        // The empty state keeps the bottom system bar inset plus 80 dp of room at its bottom.
        binding.scrollView.setPadding(
                binding.scrollView.getPaddingLeft(),
                binding.scrollView.getPaddingTop(),
                binding.scrollView.getPaddingRight(),
                systemBars.bottom + AppUtils.dpToPx(getApplicationContext(), 80.0F));
        return insets;
    }

    /**
     * A consent error is only logged; ads still start if the consent state already permits
     * requests.
     */
    private void onConsentUpdated(FormError error) {
        if (error != null) {
            Log.w("_TAG_", "Consent Error:" + error.getErrorCode() + " - " + error.getMessage());
        }
        if (consentHelper.canRequestAds()) {
            initAds();
        }
    }

    private void onCancelDownloadClicked(View v) {
        cancelDownload();
    }

    /**
     * Not forced, so tapping the already selected source does nothing.
     */
    private void onServerSourceClicked(View v) {
        switchSource(SourceType.SERVER, false);

    }

    private void onMyDesignSourceClicked(View v) {
        switchSource(SourceType.MY_DESIGN, false);
    }

    private void onAddClicked(View v) {
        showAddMenu();
    }

    /**
     * Registers test devices before any ad request, then loads the first interstitial unless the
     * user is ad-free.
     */
    private void onAdsInitialized(InitializationStatus initializationStatus) {
        List<String> testDeviceIds = Arrays.asList(
                "ED0A3FD2A9F77CEFCB282B9006861750",
                "6705112a-aa20-4735-8873-81142b66a0c3",
                "0b03bfdd-e827-4bc9-a692-394cde831ced",
                "c9b2e7f5-5892-4afa-b7de-21591a076879",
                "E804373A6F1B86F66749D0A5DAB22A57",
                "BD036797D45104DAEB1675D90E209FCA"
        );
        MobileAds.setRequestConfiguration(new RequestConfiguration.Builder()
                .setTestDeviceIds(testDeviceIds)
                .build());
        if (!PurchaseStore.isAdFree(getApplicationContext())) {
            loadInterstitialAd();
        }
    }

    /**
     * The upgrade banner is hidden once everything is unlocked, whatever result the purchase
     * screen returned.
     */
    private void onUpgradeResult(ActivityResult result) {
        if (PurchaseStore.isAllUnlocked(getApplicationContext())) {
            binding.bottomImage.setVisibility(View.GONE);
        }
    }

    /**
     * Settings may restore purchases, so the same unlock check runs when it closes.
     */
    private void onSettingsResult(ActivityResult result) {
        if (PurchaseStore.isAllUnlocked(getApplicationContext())) {
            binding.bottomImage.setVisibility(View.GONE);
        }
    }

    /**
     * The overlay is raised before checking the result; a picked content URI is copied and cropped
     * by ImportImageTask, and any missing data hides the overlay.
     */
    private void onGalleryResult(ActivityResult result) {
        binding.resultsLayout.setVisibility(View.VISIBLE);
        if (result.getResultCode() == Activity.RESULT_OK) {
            Intent data = result.getData();
            if (data != null) {
                if (data.getData() != null) {
                    new TemplateActivity.ImportImageTask().execute(data.getData());
                } else {
                    binding.resultsLayout.setVisibility(View.GONE);
                }
            } else {
                binding.resultsLayout.setVisibility(View.GONE);
            }
        } else {
            binding.resultsLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The camera screen returns a file path in "image", turned into a file URI for
     * ImportImageTask; each missing piece hides the overlay.
     */
    private void onCameraResult(ActivityResult result) {
        if (result.getResultCode() == Activity.RESULT_OK) {
            Intent data = result.getData();
            if (data != null) {
                if (data.hasExtra("image")) {
                    String imageFile = data.getStringExtra("image");
                    if (imageFile != null) {
                        binding.resultsLayout.setVisibility(View.VISIBLE);
                        binding.resultsLayout.bringToFront();
                        new TemplateActivity.ImportImageTask().execute(Uri.fromFile(new File(imageFile)));
                    } else {
                        binding.resultsLayout.setVisibility(View.GONE);
                    }
                } else {
                    binding.resultsLayout.setVisibility(View.GONE);
                }
            } else {
                binding.resultsLayout.setVisibility(View.GONE);
            }
        } else {
            binding.resultsLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Clearing myDesigns makes LoadMyDesignsTask reload from the store, so edits made in the
     * editor show up; the list then switches to My Designs.
     */
    private void onEditorResult(ActivityResult result) {
        myDesigns.clear();
        adapter.notifyDataSetChanged();
        showMyDesigns(true);
    }

    /**
     * Marks My Designs as selected and swaps the saved scroll states when the list has items. With
     * isLoadingEnabled, an empty list is loaded from the store and a cached one is shown at once;
     * without it the adapter just gets the current list.
     */
    void showMyDesigns(boolean isLoadingEnabled) {
        source = SourceType.MY_DESIGN;
        binding.serverSourceButton.setSelected(false);
        binding.myDesignsSourceButton.setSelected(true);
        if (!adapter.isEmpty() && binding.recycler.getLayoutManager() != null) {
            myDesignScrollState = binding.recycler.getLayoutManager().onSaveInstanceState();
            if (serverScrollState != null) {
                binding.recycler.getLayoutManager().onRestoreInstanceState(serverScrollState);
            }
        }
        if (isLoadingEnabled) {
            if (myDesigns.isEmpty()) {
                new LoadMyDesignsTask(true).execute();
            } else {
                adapter.setItems(myDesigns, false);
                hideEmptyState();
                adapter.notifyDataSetChanged();
                binding.resultsLayout.setVisibility(View.GONE);
            }
        } else {
            adapter.setItems(myDesigns, false);
        }
    }

    /**
     * dateUpdate holds epoch milliseconds as text; a missing or non-numeric value shows an empty
     * date instead of throwing. Share is hidden, and delete, duplicate and rename act on this
     * position and model.
     */
    @Override
    public void onItemOptions(int position, TemplateBean model) {
        BottomSheetDialog sheet = new BottomSheetDialog(this);
        TemplateOptionsBinding binding = TemplateOptionsBinding.inflate(sheet.getLayoutInflater());
        sheet.setContentView(binding.getRoot());
        binding.titleText.setText(model.getTitle());
        try {
            binding.dateText.setText(AppUtils.formatDate(Long.parseLong(model.getDateUpdate()), "dd MMM yyyy"));
        } catch (Exception e) {
            binding.dateText.setText("");
        }
        binding.closeButton.setOnClickListener(v -> sheet.dismiss());
        binding.deleteButton.setOnClickListener(v -> confirmDelete(model, position, sheet, v));
        binding.duplicateButton.setOnClickListener(v -> duplicateDesign(model, position, sheet, v));
        binding.shareButton.setVisibility(View.GONE);
        binding.renameButton.setOnClickListener(v -> onRenameClicked(sheet, position, model, v));
        sheet.show();
        ViewUtils.setBottomSheetWidth(getApplicationContext(), sheet);
    }
}
