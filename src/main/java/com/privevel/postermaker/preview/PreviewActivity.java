/*
 * Reads the saved design from the starting intent, shows it with its pixel size, and offers share
 * and back buttons. The uri extra is read only when the boolean flag is set; otherwise the file
 * extra is shown, and both values go to the share call.
 */
package com.privevel.postermaker.preview;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;

import com.privevel.postermaker.R;
import com.privevel.postermaker.style.extensions.ShareUtils;

import java.io.File;
import java.util.Locale;

/**
 * Shows the design the editor has just saved to the gallery (a MediaStore uri, or a file on older
 * systems) with its size, and shares it.
 */
public class PreviewActivity extends AppCompatActivity {
    /**
     * Registered as a field initializer, so registration happens before the activity starts, as
     * the result API requires; the share result is ignored.
     */
    ActivityResultLauncher<Intent> shareLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> { });
    Uri exportUri;
    File exportFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview);
        Intent intent = getIntent();
        exportUri = intent.getBooleanExtra("_export_is_uri_", false) ? intent.getParcelableExtra("_export_uri_") : null;
        exportFile = (File) intent.getSerializableExtra("_export_file_");
        ImageView image = findViewById(R.id.preview_image);
        if (exportUri != null) {
            image.setImageURI(exportUri);
        } else if (exportFile != null) {
            // A file that cannot be decoded gives a null bitmap, which leaves the image empty.
            image.setImageBitmap(BitmapFactory.decodeFile(exportFile.getAbsolutePath()));
        }
        ((TextView) findViewById(R.id.preview_size)).setText(String.format(Locale.ENGLISH, "%d x %d",
                intent.getIntExtra("width", 0), intent.getIntExtra("height", 0)));
        findViewById(R.id.preview_share).setOnClickListener(v -> ShareUtils.shareFile(this, shareLauncher, exportUri, exportFile, null, true));
        findViewById(R.id.preview_back).setOnClickListener(v -> finish());
    }
}
