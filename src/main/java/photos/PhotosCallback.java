/*
 * Only onStart has an empty default. A subclass must supply both outcome handlers and onFinish.
 */
package photos;

import java.util.List;

/** Answers UnsplashClient.fetchPhotos: onStart before the request, onSuccess or onError, then onFinish. */
public abstract class PhotosCallback {
    public void onStart() {
    }

    public abstract void onSuccess(List photos);

    public abstract void onError(Throwable error);

    public abstract void onFinish();
}
