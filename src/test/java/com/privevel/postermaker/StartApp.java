/*
 * Starts the app the way the launcher does, building LicenceActivity with a MAIN/LAUNCHER intent.
 * It then keeps taking the next started intent from Run and opening it, and keeps the last screen
 * opened. That screen's decor view is drawn into an ARGB bitmap and written out as PNG. The
 * visible view tree is then walked depth-first to print its texts.
 */
package com.privevel.postermaker;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.privevel.postermaker.template.LicenceActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Not a test of the suite: starts the app from its launcher intent, follows the screens it opens,
 * then saves a screenshot of the screen it reached (target/start-screen.png) and prints its name
 * and texts. Run it as the README says.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Activity screen = Robolectric.buildActivity(LicenceActivity.class, launch).setup().get();
        // Each opened screen may start another one. The loop ends only when Run.nextStarted
        // returns null after its full ten-second wait, so every run takes at least that long.
        for (Intent next = Run.nextStarted(); next != null; next = Run.nextStarted()) {
            screen = Run.open(next);
        }
        View root = screen.getWindow().getDecorView();
        // createBitmap rejects a zero width or height, and a decor view that was never laid out
        // reports zero, so each side is at least 1.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The relative path resolves against the working directory. The target directory must
        // already exist, or FileOutputStream throws.
        File png = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen reached: " + screen.getClass().getName());
        printTexts(root);
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }

    private static void printTexts(View view) {
        // A view that is not VISIBLE is skipped along with all its children, so texts inside
        // hidden containers are not printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Each parent is printed before its children, so the texts come out in view-tree order.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  text: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
