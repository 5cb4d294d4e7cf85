/*
 * No arguments are passed; the outcome shows only in which method is called.
 */
package callbacks;

/** Told when a zip extraction starts, succeeds or fails. */
public interface UnzipCallback {
    void onStart();

    void onSuccess();

    void onFailure();
}
