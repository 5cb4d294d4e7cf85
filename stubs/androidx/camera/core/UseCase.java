// Stand-in for CameraX's UseCase: knows the lens it is bound to, if any.
package androidx.camera.core;

public abstract class UseCase {
    CameraSelector boundCamera;

    /** Called by ProcessCameraProvider when it binds (selector) or unbinds (null) this use case. */
    public void bindCamera(CameraSelector camera) {
        boundCamera = camera;
    }
}
