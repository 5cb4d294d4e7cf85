/*
 * Manages the user's text fonts across three bottom-navigation tabs: a reorderable list of
 * installed fonts, a store of font folders, and a settings panel. Store downloads go through
 * FileDownloader into a staging folder and are unzipped on an RxJava io thread. InstallFontsTask
 * then copies .ttf and .otf files into the installed fonts folder, records them through the
 * application's image loader, and prepends them to the installed list. A manual install runs the
 * same task after a picker activity fills the staging folder. The flags hasChanges and
 * changesSaved track edits, and leaving with unsaved edits offers a sheet that saves the font
 * order before finishing with a result. Choosing a font finishes immediately and returns its name,
 * position, path and custom flag to the caller.
 */
package com.privevel.postermaker.font;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.textview.MaterialTextView;
import com.privevel.fonts.DirectoryFontsActivity;
import com.privevel.postermaker.R;
import com.privevel.postermaker.app.ApplicationClass;
import com.privevel.postermaker.font.beans.FontBean;
import com.privevel.postermaker.font.beans.FontItem;
import com.privevel.postermaker.font.beans.FontStore;
import com.privevel.postermaker.settings.UpgradeToProActivity;
import com.privevel.postermaker.style.extensions.AppUtils;
import com.privevel.postermaker.style.extensions.FileUtils2;
import com.privevel.postermaker.style.extensions.PurchaseStore;
import com.privevel.postermaker.style.extensions.ViewUtils;

import app.common.BaseActivity;

import adapters.FolderFontsAdapter;
import adapters.InstalledFontsAdapter;
import adapters.StoreFontsAdapter;

import common.FontLoader;

import touch.BaseItemCallback;
import touch.ReorderCallback;

import tasks.BackgroundTask;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.widget.AppCompatButton;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadSampleListener;
import com.liulishuo.filedownloader.FileDownloader;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.exception.ZipException;

/**
 * This class receives the callbacks from all three font adapters and from EasyPermissions. A
 * single RecyclerView is shared by the installed list, the store grid and the folder grids, and
 * the adapter swaps between them.
 */
public class FontStoreActivity2 extends BaseActivity implements EasyPermissions.PermissionCallbacks, EasyPermissions.RationaleCallbacks, InstalledFontsAdapter.Callback, StoreFontsAdapter.Callback, FolderFontsAdapter.Callback {

    /**
     * This is the source of getImageLoader(), which every font database read and write in this
     * class goes through.
     */
    ApplicationClass application;
    /**
     * These flags are set by font modification, reset and install. exitOnBackPressed finishes
     * without prompting when hasChanges is false or changesSaved is true.
     */
    private boolean changesSaved, hasChanges;
    private InstalledFontsAdapter installedAdapter;
    private StoreFontsAdapter storeAdapter;
    private FolderFontsAdapter folderAdapter;
    /**
     * currentNavItem holds the resource id of the active tab and is set to tab_installed in
     * onCreate. downloadId holds the id returned by FileDownloader's start() and stays -1 until a
     * download begins.
     */
    private int currentNavItem = 0, downloadId = -1;
    /**
     * This is the same list object handed to installedAdapter. Adding to it and then calling
     * notifyDataSetChanged is how new fonts appear on screen.
     */
    private ArrayList installedFonts;
    /**
     * This helper is attached to fontRecycler with a ReorderCallback, and DragStartCallback starts
     * drags through it.
     */
    private ItemTouchHelper itemTouchHelper;
    BottomNavigationView bottomNavigation;
    RecyclerView fontRecycler;
    /**
     * These are the FontStore entries from getFontStores(). onFolderSelected indexes into them by
     * adapter position.
     */
    private ArrayList storeFolders;
    private String installedFontsDirectory, stagingDirectory;

    /**
     * These hold the saved layout-manager states. Because the installed and store tabs share
     * fontRecycler, switchTab uses them to return each tab to its own scroll position.
     */
    private Parcelable installedScrollState, storeScrollState;
    private TextView progressText;
    private ProgressBar progressBar;
    private NestedScrollView scrollView;
    private Toolbar toolbar;
    CoordinatorLayout coordinator;
    AppBarLayout appBar;
    private LinearLayout progressLayout;
    FrameLayout adContainer;
    MaterialTextView adLabel;
    /**
     * This launcher starts the picker, and its result goes to onFontPicked.
     */
    ActivityResultLauncher pickFontLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> onFontPicked((ActivityResult) result)
    );


    private void onFontPicked(ActivityResult activityResult) {
        if (activityResult.getResultCode() == RESULT_OK && activityResult.getData() != null) {
            // The picker was handed stagingDirectory, so that folder is scanned. -1 marks the run as
            // a manual install.
            new InstallFontsTask(-1, -1).execute(new String[]{stagingDirectory});
        }
    }


    /**
     * The result code is ignored here, and the purchase state is read again instead. Once fonts
     * are unlocked, the folder adapter is refreshed and the banner ad is removed.
     */
    private void onProPurchased(ActivityResult activityResult) {
        if (PurchaseStore.hasFontsUnlocked( getApplicationContext())) {
            folderAdapter.refresh( getApplicationContext());
            destroyBannerAd();
        }
    }


    /**
     * This launcher starts UpgradeToProActivity from onFontDownloadRequested and hands its result
     * to onProPurchased.
     */
    ActivityResultLauncher upgradeLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> onProPurchased((ActivityResult) result)
    );

    // ---- View and navigation callbacks ----

    private void onBackClicked(View view) {
        // The toolbar's back arrow uses the same step-back logic as the system back key.
        exitOnBackPressed();
    }

    private boolean onNavItemSelected(MenuItem item) {
        // Returning true tells the navigation view to mark the item as selected.
        switchTab(item.getItemId());
        return true;
    }

    private void onNavItemReselected(MenuItem item) {
        // exitOnBackPressed depends on this path. Selecting the already active store tab while a
        // folder is open arrives here, and switchTab puts the store grid back in place of the
        // folder grid.
        switchTab(item.getItemId());
    }

    private void onPickFontClicked(View view) {
        pickFontFromGallery();
    }

    private void onCancelClicked(View view) {
        cancelDownload();
    }

    /**
     * finishAfter carries the sheet's askToSave flag. On the save prompt the OK button discards
     * the changes and closes the activity; on a plain message it only closes the sheet.
     */
    private void onSheetButtonClicked(boolean finishAfter, BottomSheetDialog sheet, View view) {
        if (finishAfter) {
            if (!isFinishing()) {
                sheet.dismiss();
            }
            finish();
        } else {
            sheet.dismiss();
        }
    }

    private void onSheetConfirmClicked(BottomSheetDialog sheet, View view) {
        // The sheet stays open until SaveChangesTask has written the order. That task then
        // dismisses the sheet and finishes the activity.
        new SaveChangesTask(this, sheet).start();
    }

    /**
     * This is the last bottom system-bar inset seen by onApplyInsets. It is reused to reposition
     * the ad container when the bottom navigation is hidden or shown again.
     */
    private int bottomPadding = 0;
    /**
     * This stays null when the user is ad-free, which is why destroy, pause and resume all check
     * it first.
     */
    private AdView adView = null;

    /**
     * The container is made visible before the request. A failed load hides it again, and a
     * successful load hides the placeholder label.
     */
    private void showBannerAd() {
        adContainer.setVisibility(View.VISIBLE);
        adView = new AdView(this);
        adView.setAdUnitId(getString(R.string.banner_ad_unit_id));
        adView.setAdSize(getBannerAdSize());
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.CENTER;
        adContainer.addView(adView, layoutParams);
        adView.loadAd(new AdRequest.Builder().build());
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                adContainer.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                adLabel.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Before changing the adapter, this saves the scroll state of the tab being left and restores
     * the saved state of the tab being entered. The installed tab uses one column and the store
     * uses AppUtils.columnCount. The settings tab hides the recycler and shows scrollView instead.
     * An unrecognised id changes nothing except currentNavItem.
     */
    private void switchTab(int tabId) {
        if (tabId == R.id.tab_installed) {
            toolbar.setTitle(R.string.my_fonts);

            scrollView.setVisibility(View.INVISIBLE);
            fontRecycler.setVisibility(View.VISIBLE);
            if (currentNavItem == R.id.tab_fonts_store && fontRecycler.getLayoutManager() != null) {
                storeScrollState = fontRecycler.getLayoutManager().onSaveInstanceState();
            }
            // A new layout manager is created on every switch, so restoring the saved state onto
            // it is what brings back the previous scroll position.
            fontRecycler.setLayoutManager(new GridLayoutManager(getApplicationContext(), 1));
            fontRecycler.setAdapter(installedAdapter);
            if (fontRecycler.getLayoutManager() != null) {
                fontRecycler.getLayoutManager().onRestoreInstanceState(installedScrollState);
            }
        } else if (tabId == R.id.tab_fonts_store) {
            toolbar.setTitle(R.string.text_fonts);
            scrollView.setVisibility(View.INVISIBLE);
            fontRecycler.setVisibility(View.VISIBLE);
            if (currentNavItem == R.id.tab_installed && fontRecycler.getLayoutManager() != null) {
                installedScrollState = fontRecycler.getLayoutManager().onSaveInstanceState();
            }
            fontRecycler.setLayoutManager(new GridLayoutManager(getApplicationContext(), AppUtils.columnCount( getApplicationContext())));
            fontRecycler.setAdapter(storeAdapter);
            if (fontRecycler.getLayoutManager() != null) {
                fontRecycler.getLayoutManager().onRestoreInstanceState(storeScrollState);
            }
        } else if (tabId == R.id.tab_settings) {
            toolbar.setTitle(R.string.more);
            scrollView.setVisibility(View.VISIBLE);
            fontRecycler.setVisibility(View.INVISIBLE);
            if (fontRecycler.getLayoutManager() != null) {
                if (currentNavItem == R.id.tab_installed) {
                    installedScrollState = fontRecycler.getLayoutManager().onSaveInstanceState();
                } else if (currentNavItem == R.id.tab_fonts_store) {
                    storeScrollState = fontRecycler.getLayoutManager().onSaveInstanceState();
                }
            }
        }
        // This is recorded last, so that the next switch knows which tab's state to capture.
        currentNavItem = tabId;
    }

    private void destroyBannerAd() {
        if (adView != null) {
            adView.destroy();
            adContainer.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * When askToSave is true, a second button that saves the changes is shown, and OK then closes
     * the activity without saving. When askToSave is false, that button is only made invisible, so
     * the layout keeps its space.
     */
    private void showMessageSheet(String message, boolean askToSave) {
        BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(this);
        View inflate = LayoutInflater.from(this).inflate(R.layout.bottom_sheet_warning_dialog, null);
        bottomSheetDialog.setContentView(inflate);
        ((AppCompatTextView) inflate.findViewById(R.id.title)).setText(message);
        inflate.findViewById(R.id.btn_ok).setOnClickListener(v -> FontStoreActivity2.this.onSheetButtonClicked(askToSave, bottomSheetDialog, v));

        if (askToSave) {
            AppCompatButton appCompatButton = inflate.findViewById(R.id.btn_update);
            appCompatButton.setVisibility(View.VISIBLE);
            appCompatButton.setOnClickListener(v2 -> FontStoreActivity2.this.onSheetConfirmClicked(bottomSheetDialog, v2));
        } else {
            inflate.findViewById(R.id.btn_update).setVisibility(View.INVISIBLE);
        }
        bottomSheetDialog.show();
        ViewUtils.setBottomSheetWidth( getApplicationContext(), bottomSheetDialog);
    }

    /**
     * This pauses whatever task FileDownloader has under the stored id and hides the progress
     * overlay. The downloaded archive stays in staging until the staging folder is cleared.
     */
    private void cancelDownload() {
        FileDownloader.getImpl().pause(downloadId);
        progressLayout.setVisibility(View.GONE);
        Toast.makeText( getApplicationContext(), R.string.task_cancelled, Toast.LENGTH_SHORT).show();
    }

    /**
     * EasyPermissions calls this method again once request code 16 is granted, so picking
     * continues without another tap.
     */
    @AfterPermissionGranted(16)
    private void pickFontFromGallery() {
        if (hasStoragePermission()) {
            // The picker receives stagingDirectory, the same folder onFontPicked scans afterwards.
            pickFontLauncher.launch(new Intent(this, DirectoryFontsActivity.class)
                    .putExtra("_font_directory_", stagingDirectory)
                    .putExtra("_font_cache_directory_", new File(FileUtils2.getCacheDir(getApplicationContext()), "fonts").getPath()));
            return;
        }
        // The code 16 matches the annotation above and the check in onPermissionsGranted.
        requestStoragePermission(16);
    }

    private void setupInsets() {
        // The window draws edge to edge, so system-bar insets are applied by hand in
        // onApplyInsets.
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        ViewCompat.setOnApplyWindowInsetsListener(coordinator, (view, windowInsets) -> onApplyInsets(view, windowInsets));
    }

    /**
     * This pads the app bar, bottom bar, recycler and settings panel for the system bars plus room
     * for the 80dp bottom area. With a 24dp bottom inset and ads on, the settings panel's bottom
     * padding becomes 24+80+64=168dp and the ad container's becomes 24+80=104dp, so the banner
     * sits above the navigation. The recycler gets an extra 152dp, or 88dp when ad-free. The
     * insets are returned unconsumed.
     */
    private WindowInsetsCompat onApplyInsets(View view, WindowInsetsCompat windowInsets) {
        Insets paddingInsets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
        ViewUtils.applyAppBarInsets(appBar, paddingInsets);
        ViewUtils.applyBottomBarInsets(bottomNavigation, paddingInsets);
        // exitOnBackPressed and onFolderSelected reuse this value when they move the ad container.
        bottomPadding = paddingInsets.bottom;

        if (PurchaseStore.isAdFree(getApplicationContext())) {
            ViewUtils.applyRecyclerInsets(fontRecycler, paddingInsets, AppUtils.dpToPx(getApplicationContext(), 80.0f) + AppUtils.dpToPx( getApplicationContext(), 8.0f));
            scrollView.setPadding(scrollView.getPaddingLeft(), scrollView.getPaddingTop(), scrollView.getPaddingRight(), paddingInsets.bottom + AppUtils.dpToPx( getApplicationContext(), 80.0f));
        } else {
            // Extra 64dp keeps the content clear of the banner ad
            ViewUtils.applyRecyclerInsets(fontRecycler, paddingInsets, AppUtils.dpToPx(getApplicationContext(), 80.0f) + AppUtils.dpToPx( getApplicationContext(), 64.0f) + AppUtils.dpToPx( getApplicationContext(), 8.0f));
            scrollView.setPadding(scrollView.getPaddingLeft(), scrollView.getPaddingTop(), scrollView.getPaddingRight(), paddingInsets.bottom + AppUtils.dpToPx( getApplicationContext(), 80.0f) + AppUtils.dpToPx( getApplicationContext(), 64.0f));
            adContainer.setPadding(adContainer.getPaddingLeft(), adContainer.getPaddingTop(), adContainer.getPaddingRight(), paddingInsets.bottom + AppUtils.dpToPx( getApplicationContext(), 80.0f));
        }
        return windowInsets;
    }

    /**
     * The value is a percentage: 300 of 1200 bytes gives 300*100/1200 = 25. An unknown total of 0
     * or less is replaced by 100, which reads soFarBytes directly as a percentage. The float math
     * keeps soFarBytes*100 from overflowing an int.
     */
    public void updateDownloadProgress(int soFarBytes, int totalBytes) {
        if (totalBytes <= 0) {
            totalBytes = 100;
        }
        progressBar.setIndeterminate(false);
        progressBar.setProgress((int) ((((float) soFarBytes) * 100.0f) / ((float) totalBytes)));
    }

    /**
     * The bar stays indeterminate until the first progress callback. bringToFront lifts the
     * overlay above the recycler, and the Locale.US format only copies the string.
     */
    public void showProgress(String str) {
        progressLayout.setVisibility(View.VISIBLE);
        progressLayout.bringToFront();
        progressText.setText(String.format(Locale.US, "%s", str));
        progressBar.setProgress(0);
        progressBar.setIndeterminate(true);
    }

    /**
     * The installed adapter calls this after an edit, and the edit is only written to the database
     * when the user confirms on leaving.
     */
    @Override
    public void onFontsModified() {
        hasChanges = true;
        changesSaved = false;
    }

    @Override
    public void exitOnBackPressed() {
        // Back steps outward. An open folder goes back to the store tab, with the navigation shown
        // again and the ad container raised to inset+80dp. The store and settings tabs go to the
        // installed tab. On the installed tab, the activity exits when nothing is unsaved and asks
        // to save otherwise.
        if (fontRecycler.getAdapter() instanceof FolderFontsAdapter) {
            bottomNavigation.setVisibility(View.VISIBLE);
            adContainer.setPadding(adContainer.getPaddingLeft(), adContainer.getPaddingTop(), adContainer.getPaddingRight(), bottomPadding + AppUtils.dpToPx( getApplicationContext(), 80.0f));
            // The store tab is already current, so this goes through onNavItemReselected to
            // switchTab.
            bottomNavigation.setSelectedItemId(R.id.tab_fonts_store);
        } else if (currentNavItem == R.id.tab_fonts_store) {
            bottomNavigation.setSelectedItemId(R.id.tab_installed);
        } else if (currentNavItem == R.id.tab_settings) {
            bottomNavigation.setSelectedItemId(R.id.tab_installed);
        } else if (!hasChanges) {
            super.exitOnBackPressed();
        } else if (changesSaved) {
            super.exitOnBackPressed();
        } else {
            showMessageSheet("Do you want to update changes ? ", true);
        }
    }

    @Override
    public void onFontsReset() {
        hasChanges = true;
        changesSaved = false;
    }

    @Override
    public void onFontDownloadRequested(String folderName, FontItem fontItem, int position) {
        if (PurchaseStore.hasFontsUnlocked( getApplicationContext())) {
            if (fontItem.getIdDownloaded() == 1) {
                showMessageSheet("Font `" + fontItem.getFontname() + "` already installed.", false);
                return;
            }
            showProgress(fontItem.getFontname() + " font downloading...");
            // start() returns an id that is kept in downloadId so cancelDownload can pass it back.
            // The archive goes under stagingDirectory plus the font's folder name.
            downloadId = FileDownloader.getImpl().create(fontItem.getZipPath( getApplicationContext(), folderName)).setAutoRetryTimes(1).setPath(stagingDirectory + fontItem.getFontFolder(), false).setListener(new FontDownloadListener(this, fontItem, position)).start();
            return;
        }
        Intent intent = new Intent(this, UpgradeToProActivity.class);
        intent.putExtra("item_sku", "sku_purchase_all");
        intent.putExtra("item_title", getString(R.string.unlock_fonts));
        intent.putExtra("item_description", getString(R.string.desc_ad_free_unlock_all));
        intent.putExtra("image_path", "drawable://" + R.drawable.img_unlock_fonts);
        upgradeLauncher.launch(intent);
    }

    /**
     * This listener holds the font item and its adapter position for one download. Progress
     * callbacks drive the bar, completion triggers unzip and install, and an error closes the
     * overlay.
     */
    class FontDownloadListener extends FileDownloadSampleListener {
        final FontStoreActivity2 activity;
        final FontItem item;
        final int position;

        FontDownloadListener(FontStoreActivity2 activity, FontItem item, int position) {
            this.activity = activity;
            this.item = item;
            this.position = position;
        }

        /**
         * This runs on the io scheduler through Observable.defer. It extracts the whole archive
         * into stagingDirectory, using the password from resources only when the archive is
         * encrypted, and emits the staging path. A ZipException reaches onError.
         */
        private ObservableSource unzipFont(BaseDownloadTask downloadInfo) throws ZipException {
            ZipFile zipArchive = new ZipFile(downloadInfo.getTargetFilePath());
            if (zipArchive.isEncrypted()) {
                zipArchive.setPassword(activity.getApplicationContext().getResources().getString(R.string.font_pin).toCharArray());
            }
            zipArchive.extractAll(activity.stagingDirectory);
            return Observable.just(activity.stagingDirectory);
        }

        /**
         * Because of observeOn in completed, these callbacks run on the main thread, where the
         * overlay and toasts can be touched.
         */
        class FontUnzipCallback extends DisposableObserver {
            final FontDownloadListener listener;
            final BaseDownloadTask info;

            FontUnzipCallback(FontDownloadListener listener, BaseDownloadTask info) {
                this.listener = listener;
                this.info = info;
            }

            @Override
            public void onNext(Object o) {
                installUnzippedFonts((String) o);
            }

            @Override
            public void onError(Throwable th) {
                // Unzip failures end here. The overlay closes, while the archive and any partial
                // files stay in staging until it is cleared.
                th.printStackTrace();
                listener.activity.progressLayout.setVisibility(View.GONE);
                Toast.makeText(listener.activity.getApplicationContext(), "There is problem to load font, try again later.", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onComplete() {
            }

            /**
             * The argument is ignored; the scan uses activity.stagingDirectory directly. The
             * archive is deleted first, so only extracted files are left to scan, and the item's
             * font id marks the run as a store install.
             */
            public void installUnzippedFonts(String str) {
                File file = new File(info.getTargetFilePath());
                if (file.exists()) {
                    file.delete();
                }
                listener.activity.new InstallFontsTask(listener.item.getFontId(), listener.position).execute(new String[]{listener.activity.stagingDirectory});
            }
        }

        @Override
        protected void completed(BaseDownloadTask downloadInfo) {
            super.completed(downloadInfo);
            // defer delays creating the ZipFile until subscription, so extraction runs on the io
            // thread instead of the download callback's thread.
            new CompositeDisposable().add((Disposable) Observable.defer(() -> unzipFont(downloadInfo)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribeWith(new FontUnzipCallback(this, downloadInfo)));
        }

        @Override
        protected void error(BaseDownloadTask downloadInfo, Throwable th) {
            super.error(downloadInfo, th);
            activity.progressLayout.setVisibility(View.GONE);
            Toast.makeText(activity.getApplicationContext(), "Problem to download font, please try later.", Toast.LENGTH_SHORT).show();
        }

        @Override
        protected void progress(BaseDownloadTask downloadInfo, int soFarBytes, int totalBytes) {
            activity.updateDownloadProgress(soFarBytes, totalBytes);
        }

        @Override
        protected void retry(BaseDownloadTask downloadInfo, Throwable th, int retryingTimes, int soFarBytes) {
            super.retry(downloadInfo, th, retryingTimes, soFarBytes);
            // The download was created with setAutoRetryTimes(1), and the toast is shown on the
            // first retry. The bar keeps updating from the bytes already received.
            if (downloadInfo.getRetryingTimes() == 1) {
                Toast.makeText(activity.getApplicationContext(), "Problem to download font, please try again.", Toast.LENGTH_SHORT).show();
            }
            activity.updateDownloadProgress(soFarBytes, downloadInfo.getTotalBytes());
        }
    }

    /**
     * The load and the list update are split between doInBackground and onPostExecute. The load
     * fills loadedFonts, and the post step appends to the shared list.
     */
    private class InstalledFontsLoadTask extends BackgroundTask {
        private ArrayList loadedFonts;

        @Override
        protected Object doInBackground(Object obj) {
            return loadInstalledFonts((Void) obj);
        }

        @Override
        protected void onPostExecute(Object o) {
            onInstalledFontsLoaded((Void) o);
        }

        protected Void loadInstalledFonts(Void... voidArr) {
            // This loads the installed fonts; onInstalledFontsLoaded puts them into the list the installed
            // adapter shows, on the main thread. Store folders are read directly in onCreate.
            loadedFonts = application.getImageLoader().getFonts(true);
            return null;
        }

        protected void onInstalledFontsLoaded(Void result) {
            super.onPostExecute(result);
            // This appends to the list held by installedAdapter, so the notify below shows the
            // fonts.
            installedFonts.addAll(loadedFonts);
            installedAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The chosen font is returned to the caller as intent extras. Finishing right away skips any
     * unsaved-order prompt.
     */
    @Override
    public void returnSelectedFont(String name, int position, String path, boolean isCustom) {
        Intent intent = new Intent();
        intent.putExtra("name", name);
        intent.putExtra("position", position);
        intent.putExtra("path", path);
        intent.putExtra("is_custom", isCustom);
        setResult(RESULT_OK, intent);
        finish();
    }

    // Copies .ttf/.otf files found under a directory into the installed fonts folder
    class InstallFontsTask extends BackgroundTask {

        /**
         * These are the file names skipped because a file with the same name already exists in
         * installedFontsDirectory. They are listed in the report.
         */
        private final ArrayList alreadyInstalled = new ArrayList();

        /**
         * These are the file names copied during this run. The first one is written to the store
         * item's database row.
         */
        private final ArrayList newlyInstalled = new ArrayList();

        /**
         * These are the beans for newly copied fonts, with the newest first. They are held until
         * onInstallFinished prepends them to installedFonts.
         */
        private final ArrayList installedBeans = new ArrayList();
        /**
         * This is -1 for a manual install, and onInstallFinished then skips the store bookkeeping.
         */
        long storeFontId;
        int position;

        InstallFontsTask(long storeFontId, int position) {
            this.storeFontId = storeFontId;
            this.position = position;
        }

        /**
         * Copies one staged font into installedFontsDirectory and records it. The staged file is always
         * removed when it is a duplicate or once a copy succeeds.
         */
        private void installFontFile(File file) {
            // Duplicates are found by file name alone in installedFontsDirectory. A duplicate is only
            // listed for the report, and its staged copy is deleted.
            if (new File(installedFontsDirectory, file.getName()).exists()) {
                alreadyInstalled.add(file.getName());
                if (file.exists()) {
                    file.delete();
                }
            } else if (file.exists()) {
                // This joins the path with no separator, so installedFontsDirectory must end with
                // one. Otherwise the copy lands beside the folder that the existence check
                // above looks in.
                try (InputStream fileInputStream = new FileInputStream(file);
                     FileOutputStream fileOutputStream = new FileOutputStream(installedFontsDirectory + file.getName())) {
                    byte[] bArr = new byte[1024];
                    while (true) {
                        int read = fileInputStream.read(bArr);
                        if (read > 0) {
                            fileOutputStream.write(bArr, 0, read);
                        } else {
                            fileInputStream.close();
                            fileOutputStream.close();
                            newlyInstalled.add(file.getName());
                            // The display name drops the extension, goes through capitalizeWords,
                            // and has separators such as - _ + . ^ : , turned into spaces. For
                            // my_font.ttf, the base my_font has its underscore replaced by a
                            // space. The order value is the installed count minus one.
                            FontBean bean = new FontBean(0, -1, System.currentTimeMillis(), System.currentTimeMillis(), AppUtils.capitalizeWords(file.getName().substring(0, file.getName().lastIndexOf("."))).replaceAll("[-_+.^:,]", " "), file.getName(), installedFontsDirectory, true, application.getImageLoader().getInstalledFontCount() - 1, true);
                            // The id returned by the database insert is stored back on the bean.
                            bean.setId(application.getImageLoader().insertFont(new SoftReference<>(bean)));

                            // installedFonts is the same list the installed adapter holds, so
                            // onInstallFinished adds these at its top on the main thread and
                            // redraws it.
                            installedBeans.add(0, bean);
                            hasChanges = true;
                            changesSaved = false;

                            try {
                                if (file.exists()) {
                                    file.delete();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // Returning ends the read loop once the copy is complete. The
                            // try-with-resources closes both streams again, which has no further
                            // effect on closed streams.
                            return;
                        }
                    }
                } catch (IOException e) {
                    // After an IOException the file is neither recorded nor deleted, and it is
                    // removed later when onInstallFinished clears staging.
                    e.printStackTrace();
                }
            }
        }

        /**
         * This walks the tree recursively and installs any .ttf or .otf file, matching the
         * extension case-insensitively. Names starting with a dot, and files with any other
         * extension, are deleted. Names with no dot are left alone. An empty folder, or one whose
         * listing returns null, is deleted, but a folder that held entries is kept even after its
         * files go. For example, Font.TTF is installed and notes.txt is deleted.
         */
        private void scanDirectory(File file) {
            File[] listFiles = file.listFiles();
            if (listFiles != null) {
                if (listFiles.length > 0) {
                    for (File file2 : listFiles) {
                        if (file2.isDirectory()) {
                            scanDirectory(file2);
                        } else if (!file2.exists() || !file2.getName().contains(".")) {
                            continue;
                        } else {
                            // The extension is taken from the last dot, so a.b.otf gives .otf.
                            String extension = file2.getName().substring(file2.getName().lastIndexOf("."));
                            if (file2.getName().startsWith(".") || (!extension.equalsIgnoreCase(".ttf") && !extension.equalsIgnoreCase(".otf"))) {
                                file2.delete();
                            } else {
                                installFontFile(file2);
                            }
                        }
                    }
                    return;
                }
                file.delete();
                return;
            }
            file.delete();
        }

        @Override
        protected Object doInBackground(Object obj) {
            // BackgroundTask passes its argument as an Object, so the path array is cast back
            // here.
            return scanInBackground((String[]) obj);
        }

        @Override
        protected void onPostExecute(Object o) {
            onInstallFinished((Void) o);
        }

        protected Void scanInBackground(String... strArr) {
            // Only the first path is scanned, and both callers pass stagingDirectory.
            scanDirectory(new File(strArr[0]));
            return null;
        }

        /**
         * This builds the report shown in a sheet. With newlyInstalled holding A.ttf and
         * alreadyInstalled holding B.otf, the text reads "Installed Font:", a blank line, "•  A",
         * two blank lines, "Fonts already installed:", a blank line, "•  B". Only lowercase .ttf
         * and .otf are stripped from the names.
         */
        protected void onInstallFinished(Void result) {
            super.onPostExecute(result);
            progressLayout.setVisibility(View.GONE);
            StringBuilder sb = new StringBuilder();

            if (newlyInstalled.size() > 0) {
                sb.append("Installed Font:\n");
                sb.append("\n");
                for (int i = 0; i < newlyInstalled.size(); i++) {
                    sb.append("•  ");
                    sb.append(((String) newlyInstalled.get(i)).replace(".otf", "").replace(".ttf", ""));
                    sb.append("\n");
                }
                try {
                    // storeFontId is -1 for fonts picked by hand. Only store downloads mark their
                    // folder entry and database row, and only with the first newly installed file
                    // name. Exceptions here are ignored.
                    if (storeFontId >= 0) {
                        folderAdapter.markDownloaded(storeFontId);
                        application.getImageLoader().updateFontStoreItemDownload(storeFontId, (String) newlyInstalled.get(0), 1);
                    }
                } catch (Exception e) {
                }
            }

            if (alreadyInstalled.size() > 0) {
                // The blank separator lines are added only when the installed section came first.
                if (sb.toString().length() > 0) {
                    sb.append("\n");
                    sb.append("\n");
                }

                sb.append("Fonts already installed:\n");
                sb.append("\n");

                for (int i = 0; i < alreadyInstalled.size(); i++) {
                    sb.append("•  ");
                    sb.append(((String) alreadyInstalled.get(i)).replace(".otf", "").replace(".ttf", ""));
                    sb.append("\n");
                }
            }

            // This runs on the completion path, where the new fonts are put at the top of the
            // shared list and the adapter is redrawn.
            installedFonts.addAll(0, installedBeans);
            installedAdapter.notifyDataSetChanged();
            hasChanges = true;
            changesSaved = false;
            // When the run copied and skipped nothing, the sheet shows the not_available string
            // instead.
            if (sb.toString().length() == 0) {
                sb.append(getString(R.string.not_available));
            }
            showMessageSheet(sb.toString(), false);

            // Staging is cleared after every run, including any leftovers that the scan kept.
            FileUtils2.deleteFiles(new File(stagingDirectory), false);
            alreadyInstalled.clear();
            newlyInstalled.clear();
        }
    }

    /**
     * The installed adapter calls onStartDrag, and this forwards the view holder to the shared
     * ItemTouchHelper so a reorder drag can begin.
     */
    private class DragStartCallback extends BaseItemCallback {
        DragStartCallback() {
        }

        @Override
        public void onStartDrag(RecyclerView.ViewHolder viewHolder, int i) {
            super.onStartDrag(viewHolder, i);
            itemTouchHelper.startDrag(viewHolder);
        }
    }

    class SaveChangesTask extends BackgroundTask {
        final FontStoreActivity2 activity;
        final BottomSheetDialog sheet;

        SaveChangesTask(FontStoreActivity2 activity, BottomSheetDialog sheet) {
            this.activity = activity;
            this.sheet = sheet;
        }

        @Override
        protected Object doInBackground(Object obj) {
            return saveChanges((Void) obj);
        }

        @Override
        protected void onPostExecute(Object o) {
            onChangesSaved((Void) o);
        }

        protected Void saveChanges(Void... voidArr) {
            // The installed adapter's current order, including drags and additions, is written to
            // the database.
            activity.application.getImageLoader().updateFontOrders(activity.installedAdapter.getFonts());
            return null;
        }

        protected void onChangesSaved(Void result) {
            super.onPostExecute(result);

            // The sheet is dismissed only while the activity is still running, and then the
            // activity finishes.
            if (!activity.isFinishing()) {
                sheet.dismiss();
            }
            Intent intent = new Intent();
            // is_changed reports hasChanges, so the caller learns whether fonts were edited, reset
            // or installed.
            intent.putExtra("is_changed", hasChanges);

            activity.setResult(RESULT_OK, intent);
            activity.finish();
        }
    }

    @Override
    public void onRationaleAccepted(int i) {
    }

    @Override
    public void onRationaleDenied(int i) {
    }

    /**
     * Setup order matters here. The views come first, then the shared installedFonts list and its
     * adapter. The drag helper is attached next, and then the initial tab and scroll states. The
     * directories are read before any task can use them. Loading, insets and the ad come last.
     */
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_fonts);
        application = (ApplicationClass) getApplication();

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        toolbar.setNavigationOnClickListener(v -> FontStoreActivity2.this.onBackClicked(v));
        scrollView = findViewById(R.id.scrollView);
        scrollView.setVisibility(View.INVISIBLE);
        fontRecycler = findViewById(R.id.font_recycler);
        // The single column matches the installed tab, which is shown first.
        fontRecycler.setLayoutManager(new GridLayoutManager(getApplicationContext(), 1));
        coordinator = findViewById(R.id.coordinator);
        appBar = findViewById(R.id.app_bar);
        bottomNavigation = findViewById(R.id.bottom_navigation);
        bottomNavigation.setOnItemSelectedListener(item -> FontStoreActivity2.this.onNavItemSelected(item));
        bottomNavigation.setOnItemReselectedListener(item -> FontStoreActivity2.this.onNavItemReselected(item));
        installedFonts = new ArrayList();
        installedAdapter = new InstalledFontsAdapter( getApplicationContext(), new FontLoader(), installedFonts, this, new DragStartCallback());
        storeFolders = application.getImageLoader().getFontStores();
        storeAdapter = new StoreFontsAdapter( getApplicationContext(), storeFolders, this);
        fontRecycler.setAdapter(installedAdapter);
        ReorderCallback recyclerCallback = new ReorderCallback(installedAdapter);
        itemTouchHelper = new ItemTouchHelper(recyclerCallback);
        itemTouchHelper.attachToRecyclerView(fontRecycler);
        // This is set directly, because the navigation listener isn't triggered for the initial
        // tab.
        currentNavItem = R.id.tab_installed;
        if (fontRecycler.getLayoutManager() != null) {
            // Both states are captured from the initial layout, so the first switch to either tab
            // has a state to restore.
            installedScrollState = fontRecycler.getLayoutManager().onSaveInstanceState();
            storeScrollState = fontRecycler.getLayoutManager().onSaveInstanceState();
        }
        adContainer = findViewById(R.id.adContainer);
        adLabel = findViewById(R.id.adLabel);
        adContainer.setVisibility(View.INVISIBLE);
        findViewById(R.id.btn_add).setOnClickListener(view -> FontStoreActivity2.this.onPickFontClicked(view));
        installedFontsDirectory =FileUtils2.getFontsDir( getApplicationContext());
        // stagingDirectory is the staging folder: downloads unzip into it, InstallFontsTask scans
        // it and onDestroy empties it. Installed copies go to installedFontsDirectory.
        stagingDirectory =FileUtils2.getFontCacheDir( getApplicationContext());
        progressLayout = findViewById(R.id.layout_progress);
        // Setting a listener, even a null one, makes the overlay clickable, so taps while it is
        // shown don't reach the views beneath it.
        progressLayout.setOnClickListener(null);
        progressText = findViewById(R.id.text_progress);
        ViewUtils.setCardWidth( getApplicationContext(), findViewById(R.id.card_view));
        progressBar = findViewById(R.id.progress_bar);
        findViewById(R.id.btn_cancel).setOnClickListener(view -> FontStoreActivity2.this.onCancelClicked(view));
        progressLayout.setVisibility(View.GONE);
        // The installed fonts load in the background and appear when the task posts its result.
        new InstalledFontsLoadTask().start();
        setupInsets();

        // The ad is loaded only for users who aren't ad-free, and adView stays null otherwise.
        if (!PurchaseStore.isAdFree(getApplicationContext())) {
            showBannerAd();
        }
    }

    @Override
    protected void onDestroy() {
        // Staging is emptied on every destroy, including the files of a download or unzip that
        // didn't finish.
        FileUtils2.deleteFiles(new File(stagingDirectory), false);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The banner's lifecycle follows the activity's pause and resume whenever an ad was
        // created.
        if (adView != null) {
            adView.pause();
        }
    }

    @Override
    public void onPermissionsDenied(int i, List list) {
        // When a permission was permanently denied, the app settings dialog is offered. Any
        // exception from showing it is ignored.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, list)) {
            try {
                new AppSettingsDialog.Builder(this).build().show();
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onPermissionsGranted(int i, List list) {
        // Code 16 is the storage request from pickFontFromGallery. The toast appears only when the
        // first granted permission is write storage.
        if (i == 16) {
            if (((String) list.get(0)).equals("android.permission.WRITE_EXTERNAL_STORAGE")) {
                Toast.makeText(this, R.string.save_font_directory, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int i, String[] strArr, int[] iArr) {
        super.onRequestPermissionsResult(i, strArr, iArr);
        // Forwarding to EasyPermissions is what dispatches to the callbacks above and reruns the
        // @AfterPermissionGranted method.
        EasyPermissions.onRequestPermissionsResult(i, strArr, iArr, this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
    }

    /**
     * This opens one store folder in place of the store grid. The store scroll state is saved
     * first, and the bottom navigation is hidden. The ad container drops to just the inset, and a
     * folder adapter is built from the category's items. currentNavItem stays tab_fonts_store,
     * which exitOnBackPressed and onNavItemReselected use to return to the grid.
     */
    @Override
    public void onFolderSelected(int position) {
        toolbar.setTitle(AppUtils.capitalizeWords(((FontStore) storeFolders.get(position)).getFolderName()));
        if (currentNavItem == R.id.tab_fonts_store && fontRecycler.getLayoutManager() != null) {
            storeScrollState = fontRecycler.getLayoutManager().onSaveInstanceState();
        }
        adContainer.setPadding(adContainer.getPaddingLeft(), adContainer.getPaddingTop(), adContainer.getPaddingRight(), bottomPadding);
        bottomNavigation.setVisibility(View.GONE);
        folderAdapter = new FolderFontsAdapter( getApplicationContext(), ((FontStore) storeFolders.get(position)).getFolderName(), application.getImageLoader().getFontStoreItems(((FontStore) storeFolders.get(position)).getFontCategoryId()), this);
        fontRecycler.setLayoutManager(new GridLayoutManager(getApplicationContext(), AppUtils.columnCount( getApplicationContext())));
        fontRecycler.setAdapter(folderAdapter);
    }
}
