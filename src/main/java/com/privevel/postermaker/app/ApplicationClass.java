/*
 * Sets up process-wide services when the app starts: Firebase and its analytics, the shared image
 * loader with an unlimited disk cache in a private app directory, and the file downloader's
 * connection settings. The Firebase and downloader steps each run in their own try block, so a
 * failure is printed without stopping later steps; image loader setup is not guarded. The class
 * also lazily creates and caches a database helper and the screen-size array. Each of these can be
 * rebuilt by its reset method. A static helper logs purchase events to analytics.
 */
package com.privevel.postermaker.app;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatDelegate;

import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.connection.FileDownloadUrlConnection;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.decode.BaseImageDecoder;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.L;
import com.privevel.postermaker.style.extensions.ViewUtils;

import java.io.File;
import java.net.Proxy;

@SuppressLint("MissingPermission")
public class ApplicationClass extends Application {

    /**
     * Created on the first getImageLoader call and replaced by resetImageLoader.
     */
    private AppDatabaseHelper imageLoader;
    /**
     * Filled on the first getScreenSizes call; resetScreenSizes recomputes it.
     */
    private int[] screenSizes;

    static {
        // Runs once when the class loads, before any instance exists, and turns on compat loading
        // of vector drawables from resources.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * Logs a "purchase" event with the given name under the "item_name" parameter.
     */
    public static void logPurchase(Context context, String itemName) {
        Bundle bundle = new Bundle();
        bundle.putString("item_name", itemName);
        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(context);
        analytics.logEvent("purchase", bundle);
    }

    public static void initImageLoader(Context context) {
        ContextWrapper cw = new ContextWrapper(context);
        // getDir creates this private directory if it does not exist yet; it becomes the disk
        // cache location.
        File directory = cw.getDir("gallery", Context.MODE_PRIVATE);
        // Uses three loader threads at priority 3, below the default of 5. Tasks run in FIFO
        // order, only one size of each image is kept in memory, and cached files are named by the
        // MD5 hash of the uri.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .threadPoolSize(3)
                .threadPriority(3)
                .denyCacheImageMultipleSizesInMemory()
                .tasksProcessingOrder(QueueProcessingType.FIFO)
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .diskCache(new UnlimitedDiskCache(directory))
                .imageDownloader(new BaseImageDownloader(context))
                .imageDecoder(new BaseImageDecoder(true))
                .build();
        // Configures the shared ImageLoader.getInstance() instance, which TestActivity also loads images through.
        ImageLoader.getInstance().init(config);
        // Runs after init and disables the library's debug and general logging.
        L.writeDebugLogs(false);
        L.writeLogs(false);
    }

    public AppDatabaseHelper getImageLoader() {
        if (imageLoader == null) {
            imageLoader = new AppDatabaseHelper(getApplicationContext());
        }
        return imageLoader;
    }

    public int[] getScreenSizes() {
        if (screenSizes == null) {
            screenSizes = ViewUtils.getScreenSize(getApplicationContext());
        }
        return screenSizes;
    }

    /**
     * Replaces the helper unconditionally and drops the previous instance.
     */
    public void resetImageLoader() {
        imageLoader = new AppDatabaseHelper(getApplicationContext());
    }

    public void resetScreenSizes() {
        screenSizes = ViewUtils.getScreenSize(getApplicationContext());
    }

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            // Each Firebase call is caught separately, so a failure here still lets analytics and
            // the later steps run.
            FirebaseApp.initializeApp(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            FirebaseAnalytics.getInstance(this);
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        // Not wrapped in try, unlike the Firebase and downloader steps around it.
        initImageLoader(getApplicationContext());
        try {
            // Connect and read timeouts are 15000 ms, or 15 seconds each. NO_PROXY makes
            // connections go direct, and commit applies the settings.
            FileDownloader.setupOnApplicationOnCreate(this).connectionCreator(new FileDownloadUrlConnection.Creator(new FileDownloadUrlConnection.Configuration()
                    .connectTimeout(15000)
                    .readTimeout(15000)
                    .proxy(Proxy.NO_PROXY)))
                    .commit();
        } catch (Exception e3) {
            e3.printStackTrace();
        }
    }
}
