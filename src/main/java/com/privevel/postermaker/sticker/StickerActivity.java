/*
 * Lets the user browse sticker packs, download a pack as a zip and pick one sticker to send back
 * to the caller. A single RecyclerView switches, via showSticker, between the category list
 * (position -1) and one pack's thumbnails. showSticker also sets the toolbar title and, from the
 * pack's status string, the download and reward buttons. A download runs through FileDownloader
 * into the sticker directory, ZipUtils unpacks it, and StickerDownloadCallback marks the pack
 * Downloaded in the app's image loader and shows the pack again. A rewarded ad can unlock packs
 * with status "Facebook", and a banner ad shows unless PurchaseStore reports ad-free.
 */
package com.privevel.postermaker.sticker;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.textview.MaterialTextView;
import com.privevel.postermaker.R;
import com.privevel.postermaker.app.ApplicationClass;
import com.privevel.postermaker.style.extensions.AppUtils;
import com.privevel.postermaker.style.extensions.FileUtils2;
import com.privevel.postermaker.style.extensions.ItemState;
import com.privevel.postermaker.style.extensions.PurchaseStore;
import com.privevel.postermaker.style.extensions.ViewUtils;

import app.common.BaseActivity;
import callbacks.UnzipCallback;
import androidx.core.graphics.Insets;
import com.liulishuo.filedownloader.FileDownloadSampleListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import zip.ZipUtils;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

public class StickerActivity extends BaseActivity implements StickerCategoryAdapter.OnStickerClickListener, StickerThumbAdapter.OnThumbClickListener {
    private AppBarLayout appBar;
    private CoordinatorLayout coordinator;
    private RecyclerView recyclerView;
    private Toolbar toolbar;
    /**
     * Raw list taken from the app's image loader. Entries are cast to StickerBean, and the list is
     * replaced after a reward unlock or a finished download.
     */
    private ArrayList stickers;
    private StickerThumbAdapter adapter;
    /**
     * -1 stands for the category list, and any other value is an index into stickers.
     */
    private int selectedPosition = -1;
    /**
     * Decides whether back leaves the activity or returns from a pack to the list.
     */
    private boolean showingList = true;
    private Button downloadButton, rewardButton;
    /**
     * Layout manager state saved when a pack is opened, so returning to the list can restore its
     * scroll position.
     */
    private Parcelable listState = null;
    FrameLayout adContainer;
    MaterialTextView adPlaceholder;
    private ApplicationClass app;
    private LinearLayout progressContainer, rewardContainer;
    private TextView progressText;
    private ProgressBar progressBar;
    /**
     * Listener of the current download. FileDownloader.pause uses it to find the task to stop.
     */
    private FileDownloadListener downloadTask = null;
    private AdView bannerAd = null;
    /**
     * Stays null until a rewarded ad loads, and is replaced on each later reload.
     */
    private RewardedAd rewardedAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sticker);
        // The call order matters here. initData sets selectedPosition and stickers, and
        // setupToolbar sets the toolbar field, before initViews calls showSticker, which reads all
        // three.
        initData();
        setupToolbar();
        initViews();
        // The reward button gets its click listener only while PurchaseStore says the unlock has
        // not happened yet.
        if(!PurchaseStore.isFacebookShared(getApplicationContext())) {
            setupRewardButton();
        }
        setupInsets();
        // The same ad-free check in applyInsets decides whether room is reserved for this banner.
        if (!PurchaseStore.isAdFree(getApplicationContext())) {
            loadBannerAd();
        }
    }

    private void setupInsets() {
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        ViewCompat.setOnApplyWindowInsetsListener(coordinator, this::applyInsets);
    }

    private void initData(){
        Intent intent = getIntent();
        // Without the extra, selectedPosition stays -1 and the category list opens.
        if(intent.hasExtra("templatePosition")){
            selectedPosition = intent.getIntExtra("templatePosition",-1);
        }
        app = (ApplicationClass) getApplication();
        stickers = app.getImageLoader().getStickers();
    }

    private void setupRewardButton() {
        rewardButton.setOnClickListener(this::onRewardClick);
    }

    private void setupToolbar() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
    }

    private void initViews() {
        adContainer = findViewById(R.id.adContainer);
        adPlaceholder = findViewById(R.id.adPlaceholder);
        // Stays hidden unless loadBannerAd makes it visible.
        adContainer.setVisibility(View.INVISIBLE);

        rewardContainer = findViewById(R.id.rewardContainer);
        appBar = findViewById(R.id.appBar);
        coordinator = findViewById(R.id.coordinator);
        downloadButton = findViewById(R.id.downloadButton);
        rewardButton = findViewById(R.id.rewardButton);
        rewardButton.setVisibility(View.GONE);
        recyclerView = findViewById(R.id.recycler);
        progressContainer = findViewById(R.id.progressContainer);
        // setOnClickListener makes the view clickable even with a null listener, so the progress
        // overlay takes taps instead of letting them reach the list below.
        progressContainer.setOnClickListener(null);
        ViewUtils.setCardWidth(getApplicationContext(), findViewById(R.id.cardProgressBar));
        progressText = findViewById(R.id.progressText);
        progressBar = findViewById(R.id.progressBar);
        findViewById(R.id.cancelButton).setOnClickListener(this::onCancelClick);
        progressContainer.setVisibility(View.GONE);
        downloadButton.setOnClickListener(this::onDownloadClick);
        // The grid's column count comes from AppUtils.columnCount.
        recyclerView.setLayoutManager(new GridLayoutManager(getApplicationContext(), AppUtils.columnCount(getApplicationContext())));
        // A negative or missing "templatePosition" extra opens the category list. A value at or
        // past the sticker count throws from ArrayList.get.
        showSticker(selectedPosition);
    }

    private WindowInsetsCompat applyInsets(View v, WindowInsetsCompat insets) {
        Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
        ViewUtils.applyAppBarInsets(appBar, bars);
        if (PurchaseStore.isAdFree(getApplicationContext())) {
            // Ad-free case: the list gets 40 + 56 = 96 dp of extra bottom room, and both buttons
            // sit 16 dp above bars.bottom.
            ViewUtils.applyRecyclerInsets(recyclerView, bars, AppUtils.dpToPx(getApplicationContext(), 40.0f) + AppUtils.dpToPx(getApplicationContext(), 56.0f));
            // These casts need both buttons to be direct children of a CoordinatorLayout. Any
            // other parent throws ClassCastException.
            ViewGroup.MarginLayoutParams params = (CoordinatorLayout.LayoutParams) downloadButton.getLayoutParams();
            params.bottomMargin = bars.bottom + AppUtils.dpToPx(app, 16.0f);
            downloadButton.setLayoutParams(params);
            ViewGroup.MarginLayoutParams params2 = (CoordinatorLayout.LayoutParams) rewardButton.getLayoutParams();
            params2.bottomMargin = bars.bottom + AppUtils.dpToPx(app, 16.0f);
            rewardButton.setLayoutParams(params2);
        } else {
            // Leave room for the banner ad below the list and the buttons
            ViewUtils.applyRecyclerInsets(recyclerView, bars, AppUtils.dpToPx(getApplicationContext(), 40.0f) + AppUtils.dpToPx(getApplicationContext(), 56.0f) + AppUtils.dpToPx(getApplicationContext(), 64.0f));
            ViewGroup.MarginLayoutParams params = (CoordinatorLayout.LayoutParams) rewardButton.getLayoutParams();
            // Each button goes 64 dp higher than in the ad-free case to clear the banner, and the
            // list's extra bottom room grows to 40 + 56 + 64 = 160 dp.
            params.bottomMargin = bars.bottom + AppUtils.dpToPx(app, 16.0f) + AppUtils.dpToPx(getApplicationContext(), 64.0f);
            rewardButton.setLayoutParams(params);
            ViewGroup.MarginLayoutParams params1 = (CoordinatorLayout.LayoutParams) downloadButton.getLayoutParams();
            params1.bottomMargin = bars.bottom + AppUtils.dpToPx(app, 16.0f) + AppUtils.dpToPx(getApplicationContext(), 64.0f);
            downloadButton.setLayoutParams(params1);
            // Bottom padding of bars.bottom keeps the banner above the navigation bar.
            adContainer.setPadding(coordinator.getPaddingLeft(), coordinator.getPaddingTop(), coordinator.getPaddingRight(), bars.bottom);
        }
        return insets;
    }

    /**
     * Acts only when the reward amount equals 10. It then reloads the sticker list, redraws
     * whatever selectedPosition shows (list or pack) and stores the flag, so later onCreate calls
     * do not wire the reward button again.
     */
    private void onRewardEarned(RewardItem item) {
        if (item.getAmount() == 10) {
            app.getImageLoader().unlockFacebookStickers();
            stickers = app.getImageLoader().getStickers();
            showSticker(selectedPosition);
            rewardButton.setVisibility(View.GONE);
            PurchaseStore.markFacebookShared(getApplicationContext());
        }
    }

    private void loadBannerAd() {
        adContainer.setVisibility(View.VISIBLE);
        bannerAd = new AdView(this);
        bannerAd.setAdUnitId(getString(R.string.admob_banner_id));
        // The banner's size comes from getBannerAdSize.
        bannerAd.setAdSize(getBannerAdSize());
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER;
        adContainer.addView(bannerAd, params);
        bannerAd.loadAd(new AdRequest.Builder().build());
        // The listener is attached right after loadAd. A failed load hides the whole container,
        // and a successful one removes the placeholder text.
        bannerAd.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                super.onAdFailedToLoad(error);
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
     * Does nothing once the unlock is stored. Without a loaded ad, it shows rewardContainer while
     * loadRewardedAd(true) fetches one.
     */
    private void onRewardClick(View view) {
        if (!PurchaseStore.isFacebookShared(getApplicationContext())) {
            if (rewardedAd != null) {
                rewardedAd.show(this, this::onRewardEarned);
            } else {
                rewardContainer.setVisibility(View.VISIBLE);
                loadRewardedAd(true);
            }
        }
    }

    /**
     * When show is true, a successful load calls performClick on the reward button. That re-enters
     * onRewardClick, which now finds rewardedAd set and shows it. After the ad is dismissed or
     * fails to show, another ad is preloaded with show false, so the next click shows at once.
     */
    private void loadRewardedAd(boolean show) {
        RewardedAd.load(this, getString(R.string.admob_rewarded_id), new AdRequest.Builder().build(), new RewardedAdLoadCallback() {
            @Override
            public void onAdLoaded(RewardedAd ad) {
                rewardedAd = ad;
                rewardContainer.setVisibility(View.GONE);
                // The tag records whether the last load succeeded: "1" here, "0" in
                // onAdFailedToLoad.
                rewardButton.setTag("1");
                rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        super.onAdDismissedFullScreenContent();
                        loadRewardedAd(false);
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError error) {
                        super.onAdFailedToShowFullScreenContent(error);
                        loadRewardedAd(false);
                    }
                });
                if (show) {
                    rewardButton.performClick();
                }
            }

            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                rewardedAd = null;
                rewardButton.setTag("0");
                rewardContainer.setVisibility(View.GONE);
            }
        });
    }
//    -----------On Click---------------

    private void onCancelClick(View view) {
        cancelDownload();
    }

    private void onDownloadClick(View view) {
        // Takes the sticker and index from the thumbnail adapter that showSticker installs for an
        // open pack.
        startDownload(adapter.getSticker(), adapter.getIndex());
    }

    private void startDownload(StickerBean bean, int index) {
        downloadButton.setVisibility(View.INVISIBLE);
        showDownloadProgress(bean.getName());
        // The sku names both the remote file and the local one. For sku "pack1", the URL is
        // base_sticker_url plus "pack1.zip", saved as "pack1.zip" in the sticker directory.
        final String fileName = bean.getSku() + ".zip";
        String url = getApplicationContext().getResources().getString(R.string.base_sticker_url) + fileName;
        downloadTask = createDownloadListener(bean, index);

        String filepath = FileUtils2.getStickerDir(getApplicationContext()) + fileName;

        // setPath with false treats filepath as a file rather than a directory. The sku becomes
        // the task tag.
        FileDownloader.getImpl().create(url)
                .setPath(filepath, false)
                .setTag(bean.getSku())
                .setListener(downloadTask)
                .start();
    }

    private FileDownloadListener createDownloadListener(final StickerBean bean, final int currentIndex) {
        return new FileDownloadSampleListener() {
            @Override
            protected void completed(BaseDownloadTask info) {
                // The status is written once the archive is unpacked (StickerDownloadCallback).
                unzipDownload(info.getPath(), bean);
            }

            private void unzipDownload(String destination, StickerBean bean) {
                // Unpacking reports no byte counts, so the bar switches back to indeterminate.
                progressBar.setIndeterminate(true);
                File downloadedFile = new File(destination);
                StickerDownloadCallback callback = new StickerDownloadCallback(bean, destination, currentIndex);
                // The archive is unpacked into its own parent directory. If the file is absent,
                // or unpacking throws, the download fails.
                if (downloadedFile.exists()) {
                    try {
                        ZipUtils.unzip(destination, downloadedFile.getParentFile().getAbsolutePath(), getApplicationContext().getString(R.string.sticker), callback);
                    } catch (Exception e) {
                        e.printStackTrace();
                        callback.onFailure();
                    }
                } else {
                    callback.onFailure();
                }
            }

            @Override
            protected void error(BaseDownloadTask info, Throwable e) {
                // The overlay is hidden and the download button shown again, so the user can
                // retry.
                progressContainer.setVisibility(View.GONE);
                downloadButton.setVisibility(View.VISIBLE);
                Toast.makeText(getApplicationContext(), getString(R.string.download_failed), Toast.LENGTH_SHORT).show();
            }

            @Override
            protected void paused(BaseDownloadTask info, int soFarBytes, int totalBytes) {
                // Pausing through cancelDownload also ends here, restoring the same buttons.
                progressContainer.setVisibility(View.GONE);
                downloadButton.setVisibility(View.VISIBLE);
            }

            @Override
            protected void progress(BaseDownloadTask info, int soFarBytes, int totalBytes) {
                updateProgress(soFarBytes, totalBytes);
            }

            @Override
            protected void retry(BaseDownloadTask info, Throwable cause, int connectedCount, int totalRetryCount) {
                super.retry(info, cause, connectedCount, totalRetryCount);
                // The failure toast appears only on the first retry, not on each one.
                if (info.getRetryingTimes() == 1) {
                    Toast.makeText(getApplicationContext(), StickerActivity.this.getString(R.string.download_failed), android.widget.Toast.LENGTH_SHORT).show();
                }
                updateProgress(totalRetryCount, info.getTotalBytes());
            }
        };
    }

    private void cancelDownload() {
        if (downloadTask != null) {
            // The task is found by its listener and paused. Nothing here deletes the partly
            // written file.
            FileDownloader.getImpl().pause(downloadTask);
        }
        progressContainer.setVisibility(View.GONE);
        downloadButton.setVisibility(View.VISIBLE);
        Toast.makeText(getApplicationContext(), getString(R.string.download_cancelled), Toast.LENGTH_SHORT).show();
    }

    /**
     * Maps a pack's status string to the buttons. "Downloading" is treated like "Free" and
     * "Purchased", so the download can start again. An unknown status leaves both buttons as they
     * were.
     */
    public void updateButtons(String status) {
        switch (status) {
            case "Free":
            case "Purchased":
            case "Downloading":
                downloadButton.setText(getString(R.string.download_now));
                downloadButton.setVisibility(View.VISIBLE);
                rewardButton.setVisibility(View.GONE);
                break;
            case "Facebook":
                rewardButton.setVisibility(View.VISIBLE);
                downloadButton.setText(getString(R.string.facebook_share));
                downloadButton.setVisibility(View.GONE);
                break;
            case "Downloaded":
                downloadButton.setText(getString(R.string.download_now));
                downloadButton.setVisibility(View.GONE);
                rewardButton.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    public void showSticker(int position) {
        // Kept so a reward earned later shows the same pack or list again.
        selectedPosition = position;
        if (position >= 0) {
            showingList = false;
            if (recyclerView.getLayoutManager() != null) {
                // Both views share one layout manager, so its state is saved before the pack
                // adapter replaces the list.
                listState = recyclerView.getLayoutManager().onSaveInstanceState();
            }
            StickerBean sticker = (StickerBean) stickers.get(position);
            toolbar.setTitle(sticker.getName());
            adapter = new StickerThumbAdapter(getApplicationContext(), app, position, sticker, this);
            recyclerView.setAdapter(adapter);
            updateButtons(((StickerBean) stickers.get(position)).getStatus());
        } else {
            if (listState != null && recyclerView.getLayoutManager() != null) {
                // The saved list state is restored before the category adapter is set, so the list
                // reopens near where it was left.
                recyclerView.getLayoutManager().onRestoreInstanceState(listState);
            }
            StickerCategoryAdapter categoryAdapter = new StickerCategoryAdapter(stickers, this);
            toolbar.setTitle(getString(R.string.select_sticker));
            showingList = true;
            recyclerView.setAdapter(categoryAdapter);
            // The list view never shows the download or reward button.
            downloadButton.setVisibility(View.GONE);
            rewardButton.setVisibility(View.GONE);
        }
    }

    public void updateProgress(int soFarBytes, int totalBytes) {
        // An unknown length (0 or less) is treated as 100. Math in float keeps soFarBytes * 100
        // from overflowing int for large files. For example, 512000 of 1024000 bytes gives 50.
        int total = totalBytes <= 0 ? 100 : totalBytes;
        progressBar.setIndeterminate(false);
        progressBar.setProgress((int) ((((float) soFarBytes) * 100.0f) / ((float) total)));
    }

    public void showDownloadProgress(String title) {
        progressContainer.setVisibility(View.VISIBLE);
        progressContainer.bringToFront();
        // The text is formatted with Locale.US and is not taken from string resources.
        progressText.setText(String.format(Locale.US, "Downloading %s...", title));
        progressBar.setProgress(0);
        progressBar.setIndeterminate(true);
    }

    @Override
    public void onStickerSelected(StickerBean bean, int index) {
        showSticker(index);
    }

    @Override
    public void exitOnBackPressed() {
        // Back is ignored while the download overlay is visible, so a download cannot be left
        // without cancelling it first.
        if (progressContainer.getVisibility() == View.VISIBLE) {
            return;
        }

        if (showingList) {
            Intent returnIntent = new Intent();
            // Leaving from the list reports -1 as the selected position, with RESULT_OK.
            returnIntent.putExtra("selected_sticker_position", -1);
            setResult(RESULT_OK, returnIntent);
            super.exitOnBackPressed();
        } else {
            showSticker(-1);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (bannerAd != null) {
            // Pauses and resumes the banner along with the activity lifecycle.
            bannerAd.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (bannerAd != null) {
            bannerAd.resume();
        }
    }

    @Override
    public void onThumbSelected(StickerBean bean, String path, int index) {
        // A "Downloaded" pack finishes with RESULT_OK, the thumbnail index and its path.
        // "Facebook" shows the reward button. The purchasable states show the download button, and
        // any other status does nothing.
        switch (bean.getStatus()) {
            case "Downloaded":
                Intent returnIntent = new Intent();
                returnIntent.putExtra("selected_sticker_position", index);
                returnIntent.putExtra("image_path", path);
                setResult(RESULT_OK, returnIntent);
                finish();
                break;
            case "Facebook":
                rewardButton.setVisibility(View.VISIBLE);
                break;
            case "Free":
            case "Purchased":
            case "Downloading":
                downloadButton.setText(getString(R.string.download_now));
                downloadButton.setVisibility(View.VISIBLE);
                rewardButton.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Detaches the whole view tree from the coordinator before the activity is torn down.
        coordinator.removeAllViews();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            exitOnBackPressed();
        }
        return true;
    }

    /**
     * Holds the pack, the zip's path and the pack index for one unpack run. onSuccess stores
     * "Downloaded" in the image loader, reloads stickers and shows the pack again, which hides
     * both buttons, then deletes the zip. onFailure restores the download button, and onStart does
     * nothing.
     */
    private class StickerDownloadCallback implements UnzipCallback {
        final StickerBean bean;
        final String path;
        final int index;

        StickerDownloadCallback(final StickerBean bean, final String path, final int index) {
            this.bean = bean;
            this.path = path;
            this.index = index;
        }

        @Override
        public void onSuccess() {
            app.getImageLoader().updateStickerStatus(bean.getSku(), ItemState.Downloaded.toString());
            StickerActivity.this.stickers = app.getImageLoader().getStickers();
            showSticker(index);
            progressContainer.setVisibility(View.GONE);
            Toast.makeText(getApplicationContext(), String.format(Locale.ENGLISH, getString(R.string.download_success), bean.getName()), Toast.LENGTH_SHORT).show();
            try {
                File zipFile = new File(path);
                // The result of delete is ignored, so the zip can remain on disk without any
                // notice.
                zipFile.delete();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure() {
            progressContainer.setVisibility(View.GONE);
            downloadButton.setVisibility(View.VISIBLE);
            Toast.makeText(getApplicationContext(), getString(R.string.download_failed), Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onStart() {}
    }
}
