/*
 * Shows artwork packs in a grid with two levels, first one card per pack and then the images of
 * the chosen pack, and returns the chosen image's path to the caller as an activity result.
 * Tapping an image routes by the pack's state. A downloaded pack returns the full-size file, a
 * paid pack opens the upgrade screen, and other packs reveal the download button. A download
 * fetches the pack's zip with FileDownloader, extracts it with ZipUtils, then marks the pack
 * downloaded and rebuilds the image grid. The fields selectedPosition, inCategoryList and adapter
 * track which level is shown, and the back action uses them to step from a pack back to the
 * categories before leaving. A banner ad is added below the list unless the app is ad-free.
 */
package com.privevel.postermaker.artwork;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.textview.MaterialTextView;
import com.privevel.postermaker.R;
import com.privevel.postermaker.app.ApplicationClass;
import com.privevel.postermaker.settings.UpgradeToProActivity;
import com.privevel.postermaker.style.extensions.AppUtils;
import com.privevel.postermaker.style.extensions.ItemState;
import com.privevel.postermaker.style.extensions.PurchaseStore;
import com.privevel.postermaker.style.extensions.FileUtils2;
import com.privevel.postermaker.style.extensions.ViewUtils;

import app.common.BaseActivity;

import artwork.ArtworkBean;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.FileDownloadSampleListener;

import zip.ZipUtils;

import callbacks.UnzipCallback;

/**
 * Acts as the click listener for both adapters, so category taps and image taps both come back
 * here and switch what the single RecyclerView shows.
 */
public class ArtworkActivity extends BaseActivity implements CategoryAdapter.OnCategoryClickListener, ImageAdapter.OnImageSelectListener {
    private ApplicationClass app;
    private AdView adView = null;
    /**
     * Raw list of ArtworkBean taken from the application's image loader; the positions passed to
     * showItems, the adapters and the result intent are indexes into it. It is re-read after an
     * upgrade and after a successful unzip so pack states stay current.
     */
    private ArrayList artworks;

    private AppBarLayout appBar;
    private Toolbar toolbar;
    private CoordinatorLayout coordinator;
    private RecyclerView recyclerView;
    private Button downloadButton;
    private LinearLayout progressLayout;
    private TextView progressText;
    private ProgressBar progressBar;

    /**
     * Index of the pack shown in the image grid, or -1 for the category grid; it may be preset
     * from the launching intent.
     */
    private int selectedPosition = -1;
    /**
     * True while categories are shown; exitOnBackPressed uses it to decide between finishing and
     * going back to the categories.
     */
    private boolean inCategoryList = true;
    /**
     * Scroll state of the category grid, saved when a pack is opened and restored when returning
     * to the categories.
     */
    private Parcelable recyclerState = null;
    /**
     * The ImageAdapter of the open pack; the download button reads the pack and its position from
     * it.
     */
    private ImageAdapter adapter;

    FrameLayout adContainer;
    MaterialTextView adLabel;

    /**
     * Registered as a field initializer because activity-result launchers must be registered
     * before the activity is started.
     */
    ActivityResultLauncher upgradeLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> onUpgradeResult(result));

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_artwork);

        // Order matters: bindViews ends by calling showItems, which needs artworks from
        // readIntentData and the toolbar from setupToolbar to set the title.
        readIntentData();
        setupToolbar();
        bindViews();
        setupInsets();

        // When ad-free, adView stays null, which the null checks in onPause, onResume and
        // destroyAd rely on.
        if (!PurchaseStore.isAdFree(getApplicationContext())) setupAd();
    }

    @Override
    protected void onDestroy() {
        coordinator.removeAllViews();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        int itemId = item.getItemId();
        // The toolbar's up arrow goes through the same back logic, so it also steps from a pack to
        // the categories; every item is reported as handled.
        if (itemId == android.R.id.home) {
            exitOnBackPressed();
        }
        return true;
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

    private void readIntentData() {
        Intent intent = getIntent();
        // Without the extra, selectedPosition keeps -1 and the category grid is shown first.
        if (intent.hasExtra("selected_artwork_position")) selectedPosition = intent.getIntExtra("selected_artwork_position", -1);

        app = (ApplicationClass) getApplication();
        // The list belongs to the application-wide image loader, so state changes made through it
        // after a download are visible here on the next read.
        artworks = app.getImageLoader().getArtworks();
    }

    private void setupToolbar() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
    }

    private void bindViews() {
        adContainer = findViewById(R.id.ad_container);
        adLabel = findViewById(R.id.ad_label);
        // Kept invisible but still taking space until setupAd shows it.
        adContainer.setVisibility(View.INVISIBLE);

        appBar = findViewById(R.id.app_bar);
        coordinator = findViewById(R.id.coordinator);

        downloadButton = findViewById(R.id.button);
        recyclerView = findViewById(R.id.recycler_view);

        progressLayout = findViewById(R.id.ll_progress);
        // Setting a click listener, even a null one, makes the overlay clickable, so taps on it
        // are consumed instead of reaching the grid underneath.
        progressLayout.setOnClickListener(null);

        CardView progressCard = findViewById(R.id.card);
        ViewUtils.setCardWidth(getApplicationContext(), progressCard);

        progressText = findViewById(R.id.tv_progress_text);
        progressBar = findViewById(R.id.progress_bar);

        Button cancelButton = findViewById(R.id.cancel);
        cancelButton.setOnClickListener(this::onCancelClick);

        progressLayout.setVisibility(View.GONE);
        downloadButton.setOnClickListener(this::onDownloadClick);

        int spanCount = AppUtils.columnCount(getApplicationContext());
        recyclerView.setLayoutManager(new GridLayoutManager(getApplicationContext(), spanCount));

        // Opens the preset pack when a position came in the intent, otherwise the categories.
        showItems(selectedPosition);
    }

    private void setupInsets() {
        // The window draws behind the system bars, so applyWindowInsets pads the app bar, list and
        // button itself.
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        ViewCompat.setOnApplyWindowInsetsListener(coordinator, this::applyWindowInsets);
    }

    private WindowInsetsCompat applyWindowInsets(@NonNull View view, @NonNull WindowInsetsCompat insets) {
        Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());

        ViewUtils.applyAppBarInsets(appBar, systemBars);
        // Ad-free: the list gets 40 + 56 = 96 dp of extra bottom space and the button sits 16 dp
        // above the navigation bar. With an ad, the list gets 160 dp and the button sits 80 dp
        // above the bar, leaving 64 dp for the banner.
        if (PurchaseStore.isAdFree(getApplicationContext())) {
            int extraSpace = AppUtils.dpToPx(getApplicationContext(), 40);
            extraSpace += AppUtils.dpToPx(getApplicationContext(), 56);
            ViewUtils.applyRecyclerInsets(recyclerView, systemBars, extraSpace);

            CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) downloadButton.getLayoutParams();
            layoutParams.bottomMargin = systemBars.bottom + AppUtils.dpToPx(app, 16);
            downloadButton.setLayoutParams(layoutParams);
        }
        else {
            // Leave room for the banner ad below the list and the button
            int extraSpace = AppUtils.dpToPx(getApplicationContext(), 40);
            extraSpace += AppUtils.dpToPx(getApplicationContext(), 56);
            extraSpace += AppUtils.dpToPx(getApplicationContext(), 64);
            ViewUtils.applyRecyclerInsets(recyclerView, systemBars, extraSpace);

            CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) downloadButton.getLayoutParams();
            layoutParams.bottomMargin = systemBars.bottom + AppUtils.dpToPx(app, 16);
            layoutParams.bottomMargin += AppUtils.dpToPx(getApplicationContext(), 64);
            downloadButton.setLayoutParams(layoutParams);

            // Only the bottom padding changes here; the ad container takes the coordinator's other
            // paddings and is lifted above the navigation bar.
            adContainer.setPadding(coordinator.getPaddingLeft(), coordinator.getPaddingTop(), coordinator.getPaddingRight(), systemBars.bottom);
            return insets;
        }
        return insets;
    }

    private void onCancelClick(View view) {
        cancelDownload();
    }

    private void onDownloadClick(View view) {
        // The pack and its index come from the current ImageAdapter, which showItems sets whenever
        // a pack is opened.
        startDownload(adapter.getArtwork(), adapter.getPosition());
    }

    private void onUpgradeResult(ActivityResult result) {
        int resultCode = result.getResultCode();
        // A successful purchase can change pack states, so the list is re-read and the current
        // view rebuilt; selectedPosition of -1 rebuilds the categories.
        if (resultCode == Activity.RESULT_OK) {
            artworks = app.getImageLoader().getArtworks();
            showItems(selectedPosition);
        }
        // Checked regardless of the result code, so the banner goes away whenever the app is
        // ad-free after the upgrade screen returns.
        if (PurchaseStore.isAdFree(getApplicationContext())) destroyAd();
    }

    private void setupAd() {
        String adId = getString(R.string.banner_artwork);

        adContainer.setVisibility(View.VISIBLE);
        adView = new AdView(this);
        adView.setAdUnitId(adId);
        adView.setAdSize(getBannerAdSize());

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.CENTER;
        adContainer.addView(adView, layoutParams);

        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                // A failed load hides the whole container; a successful load hides only the
                // placeholder label and keeps the banner.
                adContainer.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                adLabel.setVisibility(View.GONE);
            }
        });
    }

    private void destroyAd() {
        if (adView != null) {
            adView.destroy();
            adContainer.setVisibility(View.INVISIBLE);
        }
    }

    private void cancelDownload() {
        // Pausing by listener stops the task started with it, and its paused callback also
        // restores the button. The lines below do the same right away, in case no download is
        // running.
        if (downloadListener != null) FileDownloader.getImpl().pause(downloadListener);
        progressLayout.setVisibility(View.GONE);
        downloadButton.setVisibility(View.VISIBLE);

        Toast.makeText(getApplicationContext(), getString(R.string.download_cancelled), Toast.LENGTH_SHORT).show();
    }

    private void startDownload(ArtworkBean artwork, int position) {
        downloadButton.setVisibility(View.INVISIBLE);
        // The button stays hidden while the progress overlay is up; paused, error and onFailure
        // bring it back.
        showProgress(artwork.getName());

        // The zip is named after the sku without its "sku_" prefix. For example, "sku_retro" gives
        // "retro.zip", fetched from BASE_ASSETS_PATH + "retro.zip" and saved in the artwork
        // directory under the same name.
        String name = artwork.getSku().replace("sku_", "");

        String zipName = name + ".zip";
        String baseZipUrl = getApplicationContext().getResources().getString(R.string.BASE_ASSETS_PATH);
        String zipUrl = baseZipUrl + zipName;

        // Kept in a field so cancelDownload can pause this task.
        downloadListener = createDownloadListener(artwork, position);

        String destinationPath = FileUtils2.getArtworkDir(getApplicationContext());
        String destinationFile = destinationPath + zipName;

        // The false flag tells FileDownloader the path is the target file rather than a directory;
        // the sku is attached as the task's tag.
        FileDownloader.getImpl()
                .create(zipUrl)
                .setPath(destinationFile, false)
                .setTag(artwork.getSku())
                .setListener(downloadListener)
                .start();
    }

    public void showProgress(String name) {
        progressLayout.setVisibility(View.VISIBLE);
        progressLayout.bringToFront();

        // The bar spins until the first progress callback gives a byte count.
        progressText.setText(String.format(Locale.US, "Downloading %s...", name));
        progressBar.setProgress(0);
        progressBar.setIndeterminate(true);
    }

    private FileDownloadListener createDownloadListener(final ArtworkBean artwork, final int position) {
        return new FileDownloadSampleListener() {
            @Override
            protected void retry(BaseDownloadTask info, Throwable throwable, int progress, int soFarInBytes) {
                super.retry(info, throwable, progress, soFarInBytes);
                // The failure toast appears only on the first retry; later retries just update the
                // bar.
                if (info.getRetryingTimes() == 1) Toast.makeText(getApplicationContext(), getString(R.string.download_failed), Toast.LENGTH_SHORT).show();

                int totalLength = info.getTotalBytes();
                updateProgress(soFarInBytes, totalLength);
            }

            @Override
            protected void progress(BaseDownloadTask info, int soFarInBytes, int totalLength) {
                updateProgress(soFarInBytes, totalLength);
            }

            @Override
            protected void paused(BaseDownloadTask info, int soFarInBytes, int totalLength) {
                progressLayout.setVisibility(View.GONE);
                downloadButton.setVisibility(View.VISIBLE);
            }

            @Override
            protected void error(BaseDownloadTask info, Throwable throwable) {
                progressLayout.setVisibility(View.GONE);
                downloadButton.setVisibility(View.VISIBLE);

                Toast.makeText(getApplicationContext(), getString(R.string.download_failed), Toast.LENGTH_SHORT).show();
            }

            @Override
            protected void completed(BaseDownloadTask info) {
                // ArtworkUnzipCallback.onSuccess marks the pack Downloaded once its files are extracted.
                unzip(info.getPath(), artwork);
            }

            void updateProgress(int soFarInBytes, int totalLength) {
                // An unknown or zero total falls back to 100, which avoids division by zero.
                int maximum = totalLength <= 0 ? 100 : totalLength;
                progressBar.setIndeterminate(false);
                // Computed in float so soFarInBytes * 100 cannot overflow int for files over about
                // 21 MB. For example, 512 of 2048 bytes gives 25.
                progressBar.setProgress((int) ((soFarInBytes * 100f) / (float) maximum));
            }

            private void unzip(String filePath, ArtworkBean artwork) {
                // Extraction reports no progress, so the bar spins until the unzip callback runs.
                progressBar.setIndeterminate(true);
                File zipFile = new File(filePath);
                if (!zipFile.exists()) return;
                if (zipFile.getParentFile() == null) return;

                try {
                    // Files are extracted next to the zip, into its parent directory, and the
                    // result arrives through ArtworkUnzipCallback, which carries the pack's
                    // position so the grid can reopen it.
                    ZipUtils.unzip(filePath, zipFile.getParentFile().getAbsolutePath(),
                        getApplicationContext().getString(R.string.files1),
                        new ArtworkUnzipCallback(artwork, filePath, position));
                }
                catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
        };
    }

    /**
     * Null until the first download starts; each startDownload replaces it.
     */
    private FileDownloadListener downloadListener = null;

    @Override
    public void exitOnBackPressed() {
        // Back does nothing while the progress overlay is shown; the overlay's cancel button is
        // the way out.
        if (progressLayout.getVisibility() == View.VISIBLE) return;
        if (inCategoryList) {
            Intent intent = new Intent();
            // -1 tells the caller that no image was chosen.
            intent.putExtra("selected_artwork_position", -1);
            setResult(Activity.RESULT_OK, intent);
            super.exitOnBackPressed();
        }
        else showItems(-1);
    }

    @Override
    public void onCategoryClick(ArtworkBean item, int position) {
        showItems(position);
    }

    @Override
    public void onImageSelected(ArtworkBean item, String imagePath, int position) {
        // The states compared here are the same names that ItemState produces elsewhere; a
        // downloaded pack returns the image path and pack index and closes the screen.
        switch (item.getState()) {
            case "Downloaded" -> {
                Intent intent = new Intent();
                intent.putExtra("selected_artwork_position", position);
                intent.putExtra("image_path", imagePath);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
            // Paid items open the upgrade screen for the all-modules sku. onUpgradeResult handles
            // the outcome.
            case "Paid" -> {
                Intent intent = new Intent(this, UpgradeToProActivity.class);
                intent.putExtra("item_sku", "sku_purchase_all");
                intent.putExtra("item_title", getString(R.string.pro_menu));
                intent.putExtra("item_description", getString(R.string.pro_menu_description));
                intent.putExtra("image_path", "drawable://" + R.drawable.all_pro_modules);
                upgradeLauncher.launch(intent);
            }
            // Packs that can be downloaded only reveal the button; the download itself starts from
            // onDownloadClick.
            case "Free", "Purchased", "Downloading" -> {
                downloadButton.setText(getString(R.string.download));
                downloadButton.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Sets the button for a pack's state; for Paid it sets the purchase text but hides the button,
     * since purchases start from tapping an image.
     */
    public void updateButton(String state) {
        switch (state) {
            case "Downloaded" -> {
                downloadButton.setText(getString(R.string.download));
                downloadButton.setVisibility(View.GONE);
            }
            case "Paid" -> {
                downloadButton.setText(getString(R.string.purchase));
                downloadButton.setVisibility(View.GONE);
            }
            case "Free", "Purchased", "Downloading" -> {
                downloadButton.setText(getString(R.string.download));
                downloadButton.setVisibility(View.VISIBLE);
            }
        }
    }

    public void showItems(int position) {
        if (position >= 0) {
            inCategoryList = false;
            // Scroll state is saved only when leaving the category grid, so moving between packs
            // does not overwrite it.
            if (recyclerView.getAdapter() instanceof CategoryAdapter && recyclerView.getLayoutManager() != null) {
                recyclerState = recyclerView.getLayoutManager().onSaveInstanceState();
            }
            // The pack index also goes into the ImageAdapter, which reports it back on every image
            // tap.
            ArtworkBean artwork = (ArtworkBean) artworks.get(position);
            toolbar.setTitle(artwork.getName());
            adapter = new ImageAdapter(getApplicationContext(), artwork, position, this);
            recyclerView.setAdapter(adapter);
            selectedPosition = position;

            updateButton(artwork.getState());
        }
        else {
            inCategoryList = true;
            // The saved state is handed to the layout manager before the category adapter is
            // attached, so the category grid reopens at its earlier scroll position.
            if (recyclerState != null && recyclerView.getLayoutManager() != null)
                recyclerView.getLayoutManager().onRestoreInstanceState(recyclerState);

            CategoryAdapter adapter = new CategoryAdapter(artworks, this);
            toolbar.setTitle(getString(R.string.artworks));
            inCategoryList = true;
            recyclerView.setAdapter(adapter);
            // The download button has no use in the category view.
            downloadButton.setVisibility(View.GONE);
        }
    }

    /**
     * zipPath holds the downloaded zip's path, which is deleted once extraction succeeds.
     */
    private class ArtworkUnzipCallback implements UnzipCallback {
        final ArtworkBean artwork;
        final String zipPath;
        /**
         * Index of the pack in artworks, reopened once extraction succeeds.
         */
        final int position;

        ArtworkUnzipCallback(ArtworkBean artwork, String zipPath, int position) {
            this.artwork = artwork;
            this.zipPath = zipPath;
            this.position = position;
        }

        @Override
        public void onSuccess() {
            // Marked before the reload, so the rebuilt ImageAdapter lists the extracted files from
            // disk.
            app.getImageLoader().updateArtworkStatus(artwork.getSku(), ItemState.Downloaded.toString());
            // The list is re-read after the status update, and showItems then builds a new
            // ImageAdapter from the extracted files and hides the button through updateButton.
            artworks = app.getImageLoader().getArtworks();
            showItems(position);
            progressLayout.setVisibility(View.GONE);
            Toast.makeText(getApplicationContext(), String.format(Locale.ENGLISH, getString(R.string.remove_zip_file), artwork.getName()), Toast.LENGTH_SHORT).show();
            try {
                // The result of delete is ignored, so the zip stays on disk if deleting fails.
                new File(zipPath).delete();
            }
            catch (Exception exception) {
                exception.printStackTrace();
            }
        }

        @Override
        public void onFailure() {
            // Restores the button so the user can start the download again.
            progressLayout.setVisibility(View.GONE);
            downloadButton.setVisibility(View.VISIBLE);
            Toast.makeText(getApplicationContext(), getString(R.string.download_failed), Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onStart() {
        }
    }
}
