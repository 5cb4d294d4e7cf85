// Stand-in for CameraX's Preview: holds the surface provider; no frames are produced on this host.
package androidx.camera.core;

public final class Preview extends UseCase {
    /**
     * Unlike CameraX, this interface has no onSurfaceRequested method.
     */
    public interface SurfaceProvider {
    }

    private SurfaceProvider surfaceProvider;

    public void setSurfaceProvider(SurfaceProvider surfaceProvider) {
        this.surfaceProvider = surfaceProvider;
    }

    public static final class Builder {
        public Preview build() {
            return new Preview();
        }
    }
}
