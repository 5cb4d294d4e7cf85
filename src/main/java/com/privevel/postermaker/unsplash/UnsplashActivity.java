/*
 * Shows a paged photo feed and a separate paged search list from a remote image client. When a
 * photo is tapped, it gets a download URL, saves the image into the cache directory and returns
 * the file path as the activity result under "image_path". Two recycler views share the screen and
 * only one is visible at a time; setSearchMode swaps them and resets search paging. Scroll
 * listeners ask for the next page near the end of the list. The canLoadMore flags are cleared
 * before each request and set again when a page arrives. A loading overlay covers each download,
 * and a banner ad is shown unless the user is ad-free.
 */
package com.privevel.postermaker.unsplash;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SearchView;
import androidx.cardview.widget.CardView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.textview.MaterialTextView;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloadSampleListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.privevel.postermaker.R;
import com.privevel.postermaker.style.extensions.AppUtils;
import com.privevel.postermaker.style.extensions.PurchaseStore;
import com.privevel.postermaker.style.extensions.ViewUtils;
import com.privevel.postermaker.style.extensions.FileUtils2;
import com.privevel.postermaker.style.layoutmanagers.MyLayoutManager;
import com.privevel.postermaker.unsplash.download.DownloadBean;
import com.privevel.postermaker.unsplash.download.DownloadListener;

import app.common.BaseActivity;

import unsplash.UnsplashClient;
import photos.Photo;
import photos.PhotoAdapter;
import photos.PhotosCallback;
import search.SearchAdapter;
import search.SearchCallback;
import search.SearchResult;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class UnsplashActivity extends BaseActivity implements PhotoAdapter.PhotoAdapterListener, SearchAdapter.SearchAdapterListener {

    /**
     * Null until the first photo is tapped, and replaced by each new download; cancelDownload
     * checks for null before pausing.
     */
    private FileDownloadListener downloadCallback;
    private UnsplashClient repository;
    private PhotoAdapter photoAdapter;
    private SearchAdapter searchAdapter;
    /**
     * Raw list shared by reference with photoAdapter (passed in onCreate). Every entry is cast to
     * Photo, and each change here must be followed by a matching adapter notification.
     */
    private List items;
    FrameLayout adContainer;
    MaterialTextView adLabel;
    private CoordinatorLayout coordinatorLayout;
    /**
     * Paging gates: each scroll listener clears its flag before requesting, so a burst of scroll
     * events starts only one request. The success callbacks set the flag again.
     */
    boolean canLoadMore = false, canLoadMoreSearch = false;
    private RecyclerView recyclerView, searchRecyclerView;
    private TextView statusText;
    private ProgressBar progressBar;
    private LinearLayout loadingLayout;
    /**
     * page and searchPage are 1-based numbers of the next page to request, and each grows only
     * after a page arrives. insertIndex is the list position the feed callbacks compute for the
     * type-1 footer entry.
     */
    private int searchPage = 1, page = 1, itemCount = 0, searchItemCount = 0, insertIndex = 0;
    /**
     * totalPages comes from the last search response and is reset to 1 when search mode starts, so
     * the first request with searchPage 1 passes the totalPages >= searchPage checks.
     */
    private int visibleCount = 0, searchVisibleCount = 0, firstCompletePos = 0, searchFirstComplete = 0, totalPages = 1;
    private boolean searchMode = false;
    /**
     * Trimmed search text, updated on every keystroke; the search scroll listener uses it to fetch
     * later pages.
     */
    private String query = "";
    private com.google.android.gms.ads.AdView adView = null;
    MaterialToolbar toolbar;
    private SearchView searchView;

    /**
     * Lets content draw behind the system bars and routes their insets to applyWindowInsets; needs
     * coordinatorLayout, so onCreate calls it after findViewById.
     */
    private void setupWindow() {
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        ViewCompat.setOnApplyWindowInsetsListener(coordinatorLayout, this::applyWindowInsets);
    }

    /**
     * Shows the overlay, then asks the client for the real download URL of the tapped path. If the
     * bean or its URL is null, no transfer starts and the overlay stays up until Cancel is
     * pressed.
     */
    private void startDownload(String path) {
        progressBar.setIndeterminate(false);
        loadingLayout.setVisibility(View.VISIBLE);
        loadingLayout.bringToFront();
        repository.fetchDownloadUrl(getApplicationContext(), path, new DownloadListener() {
            @Override
            public void onDownloadUrl(DownloadBean downloadBean) {
                if (downloadBean != null && downloadBean.getUrl() != null) {
                    String cacheDirPath = FileUtils2.getCacheDir(getApplicationContext()).getAbsolutePath();
                    // A timestamp name keeps each download unique; for example, 12345 ms gives
                    // "Unsplash_12345.jpg".
                    String fileName = "Unsplash_" + System.currentTimeMillis() + ".jpg";
                    showStatus("Getting image");
                    // Kept in downloadCallback so cancelDownload can pause this download.
                    downloadCallback = createDownloadCallback();
                    FileDownloader.getImpl()
                            .create(downloadBean.getUrl())
                            .setPath(cacheDirPath + "/" + fileName, false)
                            .setListener(downloadCallback)
                            .start();
                }
            }

            @Override
            public void onError(Throwable e) {
                // A failure here happens before any file is written, so the only cleanup is hiding
                // the overlay.
                Toast.makeText(UnsplashActivity.this, "There is problem to get image! Please check your internet connection.", Toast.LENGTH_SHORT).show();
                progressBar.setIndeterminate(false);
                loadingLayout.setVisibility(View.GONE);
            }

            @Override
            public void onFetchingData() {
                progressBar.setIndeterminate(false);
                loadingLayout.setVisibility(View.VISIBLE);
                loadingLayout.bringToFront();
            }
        });
    }

    /**
     * Builds the transfer listener. Completion, error and pause each hide the overlay, and
     * completion also ends the activity with the file path. Pauses come from cancelDownload and
     * from pauseAll in onDestroy.
     */
    private FileDownloadListener createDownloadCallback() {
        return new FileDownloadSampleListener() {
            @Override
            protected void completed(BaseDownloadTask downloadInfo) {
                loadingLayout.setVisibility(View.GONE);
                returnImagePath(downloadInfo.getTargetFilePath());
            }

            @Override
            protected void error(BaseDownloadTask downloadInfo, Throwable throwable) {
                loadingLayout.setVisibility(View.GONE);
                Toast.makeText(getApplicationContext(), "Problem to download image, please try later.", Toast.LENGTH_SHORT).show();
            }

            @Override
            protected void paused(BaseDownloadTask downloadInfo, int current, int total) {
                loadingLayout.setVisibility(View.GONE);
            }

            @Override
            protected void progress(BaseDownloadTask downloadInfo, int current, int total) {
                updateProgress(current, total);
            }

            @Override
            protected void retry(BaseDownloadTask downloadInfo, Throwable e, int current, int total) {
                super.retry(downloadInfo, e, current, total);
                // A toast is shown only on the first retry, so later retries of the same task
                // don't stack toasts.
                if (downloadInfo.getRetryingTimes() == 1)
                    Toast.makeText(getApplicationContext(), "Problem to download image, please try again.", Toast.LENGTH_SHORT).show();
                updateProgress(total, downloadInfo.getTotalBytes());
            }
        };
    }

    /**
     * Must run after the adapters are built in onCreate, because it attaches them. Both lists get
     * their own layout manager with the column count from AppUtils.
     */
    private void initViews() {
        adContainer = findViewById(R.id.adContainer);
        adLabel = findViewById(R.id.adLabel);
        adContainer.setVisibility(View.INVISIBLE);
        recyclerView = findViewById(R.id.recyclerView);
        searchRecyclerView = findViewById(R.id.recyclerSearchView);

        recyclerView.setVisibility(View.VISIBLE);
        searchRecyclerView.setVisibility(View.GONE);
        MyLayoutManager layoutManager = new MyLayoutManager(AppUtils.columnCount(getApplicationContext()), 1);
        recyclerView.setLayoutManager(layoutManager);

        MyLayoutManager searchLayoutManager = new MyLayoutManager(AppUtils.columnCount(getApplicationContext()), 1);
        searchRecyclerView.setLayoutManager(searchLayoutManager);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // With at most one entry (empty or only a footer), no paging is tried. Otherwise
                // the next page loads once the visible count plus the first fully visible position
                // reaches the item count; for example, 6 visible + position 14 >= 20 items
                // triggers a load.
                if (items.size() > 1) {
                    visibleCount = layoutManager.getChildCount();
                    itemCount = layoutManager.getItemCount();
                    // Passing null lets the manager allocate the array; only its first element is
                    // used as the first fully visible position.
                    int[] firstCPVItems = layoutManager.findFirstCompletelyVisibleItemPositions(null);
                    if (firstCPVItems != null && firstCPVItems.length > 0)
                        firstCompletePos = firstCPVItems[0];
                    if (canLoadMore && (visibleCount + firstCompletePos) >= itemCount) {
                        canLoadMore = false;
                        loadPhotos();
                    }
                }
            }
        });
        searchRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Paging here only acts in search mode and only while totalPages >= searchPage.
                // For example, after three pages of a three-page result, searchPage is 4 and no
                // request is made.
                if (searchMode) {
                    searchVisibleCount = searchLayoutManager.getChildCount();
                    searchItemCount = searchLayoutManager.getItemCount();
                    int[] firstCPVItems = searchLayoutManager.findFirstCompletelyVisibleItemPositions(null);
                    if (firstCPVItems != null && firstCPVItems.length > 0) searchFirstComplete = firstCPVItems[0];
                    if (canLoadMoreSearch && (searchVisibleCount + searchFirstComplete) >= searchItemCount) {
                        canLoadMoreSearch = false;
                        if (totalPages >= searchPage) {
                            // Uses the current query field rather than the text originally
                            // submitted.
                            searchPhotosRemote(query);
                        }
                    }
                }
            }
        });
        recyclerView.setAdapter(photoAdapter);
        searchRecyclerView.setAdapter(searchAdapter);
        loadingLayout = findViewById(R.id.loadingLayout);
        // Setting a click listener, even null, makes the overlay clickable, so taps on it don't
        // reach the lists underneath.
        loadingLayout.setOnClickListener(null);
        statusText = findViewById(R.id.txtStatus);
        CardView cardView = findViewById(R.id.cardBox);
        ViewUtils.setCardWidth(getApplicationContext(), cardView);
        progressBar = findViewById(R.id.progress);
        Button cancel = findViewById(R.id.btnCancel);
        cancel.setOnClickListener(this::onCancelClick);
        loadingLayout.setVisibility(View.GONE);
    }

    /**
     * Pads the app bar for the system bars, and pads the bottom of both lists by 8dp beyond the
     * insets. When ads are shown, 64dp more is added so the last rows clear the banner.
     */
    private WindowInsetsCompat applyWindowInsets(View view, WindowInsetsCompat insets) {
        Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());

        AppBarLayout appBarLayout = findViewById(R.id.appBarLayout);
        ViewUtils.applyAppBarInsets(appBarLayout, systemBars);

        if (PurchaseStore.isAdFree(getApplicationContext())) {
            ViewUtils.applyRecyclerInsets(recyclerView, systemBars, AppUtils.dpToPx(getApplicationContext(), 8.0F));
            ViewUtils.applyRecyclerInsets(searchRecyclerView, systemBars, AppUtils.dpToPx(getApplicationContext(), 8.0F));
        } else {
            // Bottom padding equal to the system bar height keeps the banner above the navigation
            // bar.
            adContainer.setPadding(coordinatorLayout.getPaddingLeft(), coordinatorLayout.getPaddingTop(), coordinatorLayout.getPaddingRight(), systemBars.bottom);
            ViewUtils.applyRecyclerInsets(recyclerView, systemBars, AppUtils.dpToPx(getApplicationContext(), 8.0F) + AppUtils.dpToPx(getApplicationContext(), 64.0F));
            ViewUtils.applyRecyclerInsets(searchRecyclerView, systemBars, AppUtils.dpToPx(getApplicationContext(), 8.0F) + AppUtils.dpToPx(getApplicationContext(), 64.0F));
        }

        // Return to keep normal handling (no consume)
        return insets;
    }

    private void onCancelClick(View view) {
        cancelDownload();
    }

    /**
     * Only sets the flag; the lists are swapped later, when a query is submitted.
     */
    private void onSearchOpened(View view) {
        searchMode = true;
    }

    /**
     * Returning true tells SearchView the close was handled, which stops its default close
     * behaviour.
     */
    private boolean onSearchClosed() {
        setSearchMode(false);
        return true;
    }


    /**
     * Adds a banner that fills the container and requests an ad. On failure the container becomes
     * INVISIBLE, so it keeps its space and the list padding stays valid. On success the
     * placeholder label is removed.
     */
    private void setupAd() {
        adContainer.setVisibility(View.VISIBLE);
        adView = new com.google.android.gms.ads.AdView(this);
        adView.setAdUnitId(getString(R.string.bannerIDTest));
        adView.setAdSize(getBannerAdSize());
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER;
        adContainer.addView(adView, params);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError error) {
                super.onAdFailedToLoad(error);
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
     * Requests the current page of the feed. The callbacks append photos or keep one type-1 footer
     * entry at the end of items. Each adapter notification is posted to recyclerView, so it runs
     * after the current scroll or layout pass rather than inside it.
     */
    private void loadPhotos() {
        repository.fetchPhotos(getApplicationContext(), page, new PhotosCallback() {


            private void notifyRemoved(int i) {
                photoAdapter.notifyItemRemoved(i);

            }

            private void notifyRangeInserted(int s) {
                photoAdapter.notifyItemRangeInserted(s, items.size() - s);

            }

            private void notifyLastInserted() {
                photoAdapter.notifyItemInserted(items.size() - 1);

            }

            private void notifyInsertIndexChanged() {
                photoAdapter.notifyItemChanged(insertIndex);

            }

            private void notifyAppended() {
                photoAdapter.notifyItemInserted(items.size() - 1);

            }

            private void notifyFirstChanged() {
                photoAdapter.notifyItemChanged(0);

            }

            private void notifyInsertIndexRefreshed() {
                photoAdapter.notifyItemChanged(insertIndex);

            }

            private void notifyAppendedFinal() {
                photoAdapter.notifyItemInserted(items.size() - 1);

            }

            @Override
            public void onSuccess(List photos) {
                // A trailing footer is removed before new photos are appended, so it never sits
                // between pages. For example, 20 photos + footer: index 20 is removed, 10 photos
                // land at 20..29, and notifyRangeInserted(20) reports 10 insertions.
                if (!items.isEmpty() && photoAdapter.getItemViewType(items.size() - 1) == 1) {
                    int removeIndex = items.size() - 1;
                    items.remove(removeIndex);
                    recyclerView.post(() -> notifyRemoved(removeIndex));
                }
                // A null page is treated as no data; the callbacks then only make sure a loading
                // footer is present.
                if (photos != null) {
                    int insertStart = items.size();
                    items.addAll(photos);
                    recyclerView.post(() -> notifyRangeInserted(insertStart));
                    page++;
                } else if (!items.isEmpty()) {
                    insertIndex = 0;
                    boolean isLoading = false;
                    for (Object photo : items) {
                        if (((Photo) photo).getType() == 1) {
                            isLoading = true;
                        }
                        insertIndex++;
                    }
                    if (!isLoading) {
                        Photo photo = new Photo();
                        photo.setType(1);
                        photo.setLoading(true);
                        items.add(photo);
                        recyclerView.post(() -> notifyLastInserted());
                    } else {
                        Photo newPhoto = new Photo();
                        newPhoto.setType(1);
                        newPhoto.setLoading(true);
                        items.set(insertIndex, newPhoto);
                        recyclerView.post(() -> notifyInsertIndexChanged());
                    }
                } else {
                    Photo photo = new Photo();
                    photo.setType(1);
                    photo.setLoading(true);
                    items.add(photo);
                    recyclerView.post(() -> notifyAppended());
                }
                // Set in every branch, including a null page, so scrolling may ask again.
                canLoadMore = true;
            }

            @Override
            public void onError(Throwable error) {
                // Only a network lookup failure while the feed holds just the footer resets that
                // footer to loading; other errors are only printed.
                if (error instanceof UnknownHostException) {
                    if (items.size() == 1 && ((Photo) items.get(0)).getType() == 1) {
                        Photo photo = new Photo();
                        photo.setType(1);
                        photo.setLoading(true);
                        items.set(0, photo);
                        recyclerView.post(() -> notifyFirstChanged());
                    }
                }
                error.printStackTrace();
            }

            @Override
            public void onFinish() {
                if (!canLoadMore) {
                    insertIndex = 0;
                    boolean isLoading = false;
                    for (Object photo : items) {
                        if (((Photo) photo).getType() == 1) {
                            isLoading = true;
                            break;
                        }
                        insertIndex++;
                    }
                    Photo photo = new Photo();
                    photo.setType(1);
                    photo.setLoading(false);
                    if (isLoading) {
                        items.set(insertIndex, photo);
                        recyclerView.post(() -> notifyInsertIndexRefreshed());
                    } else {
                        items.add(photo);
                        recyclerView.post(() -> notifyAppendedFinal());
                    }
                }
            }
        });
    }

    /**
     * Requests searchPage for the given text. A result with totalPages 0 shows the empty message
     * and leaves canLoadMoreSearch false, which ends paging. An empty results list also leaves it
     * false, while a non-empty one appends and advances the page.
     */
    private void searchPhotosRemote(String query) {
        repository.searchPhotos(getApplicationContext(), query, searchPage, new SearchCallback() {
            @Override
            public void onSuccess(SearchResult response) {
                searchAdapter.hideLoading();
                if (response != null) {
                    totalPages = response.getTotalPages();
                    if (totalPages == 0) {
                        searchAdapter.showEmpty("No data found for : " + query);
                        return;
                    }
                    List results = response.getResults();
                    if (results != null && !results.isEmpty()) {
                        searchAdapter.addResults(results);
                        searchPage++;
                        canLoadMoreSearch = true;
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                searchAdapter.hideLoading();
                // Errors other than no-host and timeout only hide the loading row.
                if (e instanceof UnknownHostException) {
                    searchAdapter.showError("No internet connection!");
                } else if (e instanceof SocketTimeoutException) {
                    searchAdapter.showError("Query time out, please try again!");
                }
            }

            @Override
            public void onStart() {
                // Posted so the adapter change happens outside the current layout pass, like the
                // feed notifications.
                searchRecyclerView.post(() -> showLoadingView());
            }
        });

    }

    private void showLoadingView() {
        searchAdapter.showLoading();
    }

    /**
     * If no download listener exists yet, only the overlay is hidden and the toast is shown.
     */
    private void cancelDownload() {
        if (downloadCallback != null) {
            FileDownloader.getImpl().pause(downloadCallback);
        }
        loadingLayout.setVisibility(View.GONE);
        Toast.makeText(getApplicationContext(), R.string.title_msg_download_canceled, Toast.LENGTH_SHORT).show();
    }


    /**
     * Entering search clears old results and resets page, total and gate, so each submit starts
     * again from page 1. Leaving search only swaps visibility, and the results stay until the next
     * search.
     */
    @SuppressLint("NotifyDataSetChanged")
    public void setSearchMode(boolean value) {
        searchMode = value;
        if (value) {
            recyclerView.setVisibility(View.GONE);
            searchRecyclerView.setVisibility(View.VISIBLE);
            searchAdapter.clear();
            searchPage = 1;
            totalPages = 1;
            canLoadMoreSearch = false;
            searchAdapter.notifyDataSetChanged();
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            searchRecyclerView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPhotoClick(String path) {
        startDownload(path);
    }

    @Override
    public void onSearchPhotoClick(String path) {
        startDownload(path);
    }

    /**
     * In search mode, back leaves search and collapses the SearchView instead of leaving the
     * screen.
     */
    @Override
    public void exitOnBackPressed() {
        if (searchMode) {
            setSearchMode(false);
            searchView.setIconified(true);
            searchView.onActionViewCollapsed();
        } else {
            super.exitOnBackPressed();
        }

    }

    /**
     * Order matters: items and both adapters must exist before initViews attaches them, and
     * coordinatorLayout before setupWindow. setSearchMode(false) shows the feed before loadPhotos
     * requests page 1.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unsplash);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        coordinatorLayout = findViewById(R.id.mainLayout);
        repository = new UnsplashClient();
        items = new ArrayList();
        photoAdapter = new PhotoAdapter(getApplicationContext(), items, 0, this);
        searchAdapter = new SearchAdapter(getApplicationContext(), this);
        initViews();
        setupWindow();
        setSearchMode(false);
        loadPhotos();
        if (!PurchaseStore.isAdFree(getApplicationContext())) {
            setupAd();
        }
    }

    /**
     * Ends the screen with RESULT_OK; the caller reads the saved file's path from the "image_path"
     * extra.
     */
    public void returnImagePath(String imagePath) {
        Intent intent = new Intent();
        intent.putExtra("image_path", imagePath);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        MenuItem searchMenuItem = menu.findItem(R.id.action_search);
        searchView = (SearchView) searchMenuItem.getActionView();
        if (searchView != null) {
            searchView.setQueryHint("Search...");
            searchView.setInputType(InputType.TYPE_CLASS_TEXT);
            // onQueryTextChange stores trimmed text, or "" for empty input. Both callbacks return
            // false, which leaves SearchView's default action in place.
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextChange(String query) {
                    if (TextUtils.isEmpty(query)){
                        UnsplashActivity.this.query = "";
                    } else {
                        UnsplashActivity.this.query = query.trim();
                    }
                    return false;
                }

                @Override
                public boolean onQueryTextSubmit(String text) {
                    setSearchMode(true);
                    // setSearchMode(true) has just reset both values to 1, so this check passes on
                    // every submit.
                    if (totalPages >= searchPage) {
                        searchPhotosRemote(text);
                    }
                    return false;
                }
            });
            searchView.setOnSearchClickListener(this::onSearchOpened);
            searchView.setOnCloseListener(this::onSearchClosed);
        }
        return true;
    }

    /**
     * Converts bytes to a percentage. Float math avoids int overflow of current*100 on large
     * files; for example, 512000 of 2048000 gives 25. A total of zero or less, meaning unknown,
     * divides by 100 instead.
     */
    public void updateProgress(int current, int total) {
        int count = total;
        if (total <= 0)
            count = 100;
        progressBar.setIndeterminate(false);
        progressBar.setProgress((int) ((current * 100.0f) / count));
    }

    /**
     * Pauses every transfer so none keep running after the screen is gone; any exception during
     * teardown is ignored.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            FileDownloader.getImpl().pauseAll();
            coordinatorLayout.removeAllViews();
            System.gc();
        } catch (Exception ignored) {
        }
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            exitOnBackPressed();
        }
        return true;
    }

    /**
     * Shows the overlay with the status text. The bar is reset to 0 and made indeterminate until
     * updateProgress turns it determinate on the first progress callback.
     */
    @SuppressLint("SetTextI18n")
    public void showStatus(String status) {
        loadingLayout.setVisibility(View.VISIBLE);
        loadingLayout.bringToFront();
        statusText.setText(String.format(Locale.US, "%s", status));
        progressBar.setProgress(0);
        progressBar.setIndeterminate(true);
    }

    /**
     * The banner is paused and resumed with the activity; adView stays null for ad-free users.
     */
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

    /**
     * When the feed holds only its footer, the footer is reset to non-loading before the retry.
     * page is not reset, so loadPhotos asks for the next page not yet loaded.
     */
    @Override
    public void onRefresh() {
        canLoadMore = false;

        if (!searchMode && items.size() == 1) {
            Photo photo = new Photo();
            photo.setType(1);
            photo.setLoading(false);
            items.set(0, photo);
            photoAdapter.notifyItemChanged(0);
        }
        loadPhotos();
    }


}
