/*
 * Three callbacks: the parsed body, a failure with its cause, and a fetching notice.
 */
package com.privevel.postermaker.unsplash.download;

/** Answers UnsplashClient.fetchDownloadUrl. */
public interface DownloadListener {
    void onDownloadUrl(DownloadBean downloadBean);

    void onError(Throwable e);

    void onFetchingData();
}
