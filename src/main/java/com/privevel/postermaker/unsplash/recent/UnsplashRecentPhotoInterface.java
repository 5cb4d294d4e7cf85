/*
 * Callbacks for one recent-photo fetch: onFetchingData first, then either getRecentPhotoList or
 * onError.
 */
package com.privevel.postermaker.unsplash.recent;

import java.util.List;

public abstract class UnsplashRecentPhotoInterface {


    public abstract void onFetchingData();

    public abstract void getRecentPhotoList(List<RecentQueryResponse> recentQueryResponse);


    public abstract void onError(Throwable t);

}
