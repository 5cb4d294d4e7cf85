// Stand-in for CameraX's ImageAnalysis: bound like the real one, but no analyzer is ever fed.
package androidx.camera.core;

public final class ImageAnalysis extends UseCase {
    public static final class Builder {
        public ImageAnalysis build() {
            return new ImageAnalysis();
        }
    }
}
