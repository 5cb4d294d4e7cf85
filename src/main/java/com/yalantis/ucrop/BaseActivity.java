/*
 * Tints the status bar and navigation bar with the library's dark widget colour before the normal
 * activity setup runs, on API 21 and later.
 */
package com.yalantis.ucrop;

import android.os.Build;
import android.os.Bundle;
import android.view.Window;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

public class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Both window colour setters exist only from API 21.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.setStatusBarColor(ContextCompat.getColor(getApplicationContext(), R.color.ucrop_color_widget_dark));
             window.setNavigationBarColor(ContextCompat.getColor(getApplicationContext(), R.color.ucrop_color_widget_dark));
        }
        super.onCreate(savedInstanceState);
    }
}
