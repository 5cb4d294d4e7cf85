package com.privevel.postermaker.app;

import F2.j_2;

import O4.c_2;

import P0.b_2;

import P4.d_2;
import P4.e_2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatDelegate;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.privevel.postermaker.style.extensions.ViewUtils;

import java.io.File;
import java.net.Proxy;

import y4.q_2;

@SuppressLint("MissingPermission")
public class ApplicationClass extends b_2 {

    private AppImageLoader imageLoader;
    private int[] screenSizes;

    static {
        // Runs once at class load, before any activity inflates vector resources.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    public static void logPurchase(Context context, String returnString) {
        Bundle bundle = new Bundle();
        bundle.putString("item_name", returnString);
        // getInstance returns the shared analytics instance, so calling it for each event does not
        // create new ones.
        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(context);
        analytics.logEvent("purchase", bundle);
    }

    public static void initImageLoader(Context context) {
        ContextWrapper cw = new ContextWrapper(context);
        // getDir creates the private "gallery" directory if it is absent.
        File directory = cw.getDir("gallery", Context.MODE_PRIVATE);
        e_2 options = new e_2.b_2(context)
                .C(3)
                .B(3)
                .u()
                .A(Q4.g_2.FIFO)
                .z(new c_2())
                .v(new K4.b_2(directory))
                .x(new U4.a_2(context))
                .w(new S4.a_2(true))
                .t();
        // Configures the shared d_2.g() instance, which TestActivity also loads images through.
        d_2.g().i(options);
        Y4.d_2.g(false);
        Y4.d_2.h(false);
    }

    public AppImageLoader getImageLoader() {
        // Built on first use and kept afterwards. resetImageLoader replaces it.
        if (imageLoader == null) {
            imageLoader = new AppImageLoader(getApplicationContext());
        }
        return imageLoader;
    }

    public int[] getScreenSizes() {
        // Cached after the first call. resetScreenSizes recomputes it.
        if (screenSizes == null) {
            screenSizes = ViewUtils.getScreenSize(getApplicationContext());
        }
        return screenSizes;
    }

    public void resetImageLoader() {
        imageLoader = new AppImageLoader(getApplicationContext());
    }

    public void resetScreenSizes() {
        screenSizes = ViewUtils.getScreenSize(getApplicationContext());
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Each startup step has its own try, so one failure neither skips the later steps nor
        // crashes the app.
        try {
            j_2.a(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            FirebaseAnalytics.getInstance(this);
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        initImageLoader(getApplicationContext());
        try {
            // Proxy.NO_PROXY makes connections go direct, ignoring the system proxy settings.
            q_2.l(this).b(new z4.c_2.b_2(new z4.c_2.a_2()
                    .d(15000)
                    .f(15000)
                    .e(Proxy.NO_PROXY)))
                    .a();
        } catch (Exception e3) {
            e3.printStackTrace();
        }
    }
}
