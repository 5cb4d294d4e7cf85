/*
 * Declares three callbacks for a photo search: fetching started, a parsed SearchQueryBean result,
 * or a Throwable failure.
 */
package com.privevel.postermaker.unsplash.search;

public abstract class UnsplashSearchPhotoInterface {

    public abstract void onFetchingData();

    public abstract void getRecentPhotoList(SearchQueryBean searchQueryBean);

    public abstract void onError(Throwable throwable);
}
