// Stand-in for CameraX's PreviewView: a black frame, as no camera frames reach it on this host.
package androidx.camera.view;

import android.content.Context;
import android.graphics.Color;
import android.widget.FrameLayout;

import androidx.camera.core.Preview;

public final class PreviewView extends FrameLayout {
    private final Preview.SurfaceProvider surfaceProvider = new Preview.SurfaceProvider() {
    };

    /**
     * There is no AttributeSet constructor here, so inflating from XML fails, unlike CameraX.
     */
    public PreviewView(Context context) {
        super(context);
        setBackgroundColor(Color.BLACK);
    }

    public Preview.SurfaceProvider getSurfaceProvider() {
        return surfaceProvider;
    }
}
