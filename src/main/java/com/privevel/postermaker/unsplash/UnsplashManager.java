/*
 * Fetches Unsplash photo data: recent photos, search results and a photo's download link. Each
 * public method reports through its listener. Search and recent first call onFetchingData, then
 * build a GET URL that carries the client id and queue a StringRequest. The response is parsed
 * with Gson, and the parsed bean, a server-problem Exception or the Volley error goes back to the
 * same listener.
 */
package com.privevel.postermaker.unsplash;

import android.content.Context;
import android.net.Uri;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.privevel.postermaker.unsplash.download.DownloadBean;
import com.privevel.postermaker.unsplash.download.DownloadListener;
import com.privevel.postermaker.unsplash.recent.RecentQueryResponse;
import com.privevel.postermaker.unsplash.recent.UnsplashRecentPhotoInterface;
import com.privevel.postermaker.unsplash.search.SearchQueryBean;
import com.privevel.postermaker.unsplash.search.UnsplashSearchPhotoInterface;

import java.util.Arrays;

/**
 * Builds Unsplash GET requests with Volley and parses them with Gson. Every call shares one
 * RequestQueue, and every result or failure goes to the caller's listener.
 */
public class UnsplashManager {

    /**
     * Base for the search and recent URLs; the download call takes a full URL from its caller
     * instead.
     */
    private static final String BASE_URL_UNSPLASH="https://api.unsplash.com";

    /**
     * Sent as the client_id query parameter on every request these methods build.
     */
    private static final String CLIENT_ID="YOUR_UNSPLASH_CLIENT_ID";

    /**
     * Sent as per_page, so each page asks for up to 80 photos.
     */
    private static final int PHOTO_PER_PAGE=80;

    /**
     * Made once on the application context; a queue's dispatcher threads run until it is stopped.
     */
    private static RequestQueue sharedQueue;

    /**
     * synchronized so two threads making the first call cannot each create a queue; later calls
     * return the same instance whatever context they pass.
     */
    private static synchronized RequestQueue requestQueue(Context context){
        if (sharedQueue==null) sharedQueue=Volley.newRequestQueue(context.getApplicationContext());
        return sharedQueue;
    }

    public void getDownloadVolleyPath(Context context, String lastPath, final DownloadListener downloadListener){
        String _url=lastPath+"&client_id="+CLIENT_ID;
        RequestQueue queue=requestQueue(context);
        StringRequest stringRequest=new StringRequest(Request.Method.GET, _url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // A null body is reported as a server problem rather than handed to Gson.
                        if (response!=null){
                            DownloadBean downloadBean= new Gson().fromJson(response,DownloadBean.class);
                            downloadListener.onDownloadUrl(downloadBean);
                        }else{
                            downloadListener.onError(new Exception("Server problem."));
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // fillInStackTrace returns the same VolleyError, its stack trace reset to this
                // point, so the listener still gets the network cause.
                downloadListener.onError(error.fillInStackTrace());
            }
        });
        queue.add(stringRequest);
    }

    /**
     * query is URL-encoded, so a space or '&' in it stays part of the search text.
     */
    public void getSearchVolleyPhotos(Context context, String query, int page, final UnsplashSearchPhotoInterface unsplashSearchPhotoInterface){
        // Called synchronously, before the request is queued, so the caller can show a loading
        // state first.
        unsplashSearchPhotoInterface.onFetchingData();
        RequestQueue queue=requestQueue(context);
        // For example, query "red car" and page 2 give
        // "/search/photos?query=red%20car&per_page=80&page=2&client_id=...".
        String _url_raw=BASE_URL_UNSPLASH+"/search/photos?query="+Uri.encode(query)+"&per_page="+PHOTO_PER_PAGE+"&page="+page+"&client_id="+CLIENT_ID;
        StringRequest stringRequest=new StringRequest(Request.Method.GET, _url_raw,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (response!=null){
                            // The search endpoint answers with a JSON object, so it parses into
                            // one SearchQueryBean, not an array.
                            SearchQueryBean searchQueryBean=new Gson().fromJson(response,SearchQueryBean.class);
                            unsplashSearchPhotoInterface.getRecentPhotoList(searchQueryBean);
                        }else{
                            unsplashSearchPhotoInterface.onError(new Exception("Server problem."));
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                unsplashSearchPhotoInterface.onError(error.fillInStackTrace());
            }
        });
        queue.add(stringRequest);
    }

    public void getRecentVolleyPhotos(Context context, int page, final UnsplashRecentPhotoInterface unsplashRecentPhotoInterface){
        unsplashRecentPhotoInterface.onFetchingData();
        RequestQueue queue=requestQueue(context);
        // order_by=latest makes pages run from newest to oldest, so page numbers move back in
        // time.
        String _url=BASE_URL_UNSPLASH+"/photos?order_by=latest&per_page="+PHOTO_PER_PAGE+"&page="+page+"&client_id="+CLIENT_ID;

        StringRequest stringRequest=new StringRequest(Request.Method.GET, _url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (response!=null){
                            // The recent endpoint answers with a bare JSON array; Arrays.asList
                            // wraps it in a fixed-size list, so the listener cannot add or remove
                            // items from that list.
                            RecentQueryResponse[] recentQuery= new Gson().fromJson(response,RecentQueryResponse[].class);
                            unsplashRecentPhotoInterface.getRecentPhotoList(Arrays.asList(recentQuery));
                        }else{
                            unsplashRecentPhotoInterface.onError(new Exception("Server problem."));
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                unsplashRecentPhotoInterface.onError(error.fillInStackTrace());
            }
        });
        queue.add(stringRequest);
    }
}
