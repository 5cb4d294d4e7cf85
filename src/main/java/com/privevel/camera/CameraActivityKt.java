/*
 * Holds one shared public integer constant, 123, as a static field.
 */
package com.privevel.camera;

public final class CameraActivityKt {

    public static final int REQUIRED_PERMISSIONS_CODE = 123;
}
