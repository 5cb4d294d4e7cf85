/*
 * Unlike PhotosCallback, there is no onFinish and every method must be implemented.
 */
package search;

/** Answers UnsplashClient.searchPhotos: onStart before the request, then onSuccess or onError. */
public interface SearchCallback {
    void onStart();

    void onSuccess(SearchResult response);

    void onError(Throwable e);
}
