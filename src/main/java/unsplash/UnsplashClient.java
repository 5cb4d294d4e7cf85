/*
 * Fetches photo data from the Unsplash REST API with Volley and turns the JSON replies into model
 * objects with Gson. Every request goes through one lazily created, process-wide RequestQueue, and
 * results come back through listener callbacks rather than return values. Volley failures are
 * converted by networkError into the network exception that callers inspect. fetchPhotos and
 * searchPhotos read the API base URL from a string resource and request 80 results per page.
 */
package unsplash;

import android.content.Context;
import android.net.Uri;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.privevel.postermaker.R;
import com.privevel.postermaker.unsplash.download.DownloadBean;
import com.privevel.postermaker.unsplash.download.DownloadListener;

import java.net.SocketTimeoutException;
import java.util.Arrays;
import java.util.List;

import photos.Photo;
import photos.PhotosCallback;

import search.SearchCallback;
import search.SearchResult;

public class UnsplashClient {

    /**
     * The screens tell errors apart by the network exception (UnknownHostException,
     * SocketTimeoutException); Volley wraps it as the cause of its error, and reports a timeout
     * without one.
     */
    private static Throwable networkError(VolleyError volleyError) {
        // fillInStackTrace returns the Volley error itself, so an error without a cause is passed
        // on unchanged apart from a refreshed stack trace.
        if (volleyError instanceof TimeoutError) return new SocketTimeoutException("Timed out");
        return volleyError.getCause() != null ? volleyError.getCause() : volleyError.fillInStackTrace();
    }

    /**
     * One queue, on the application context, serves every call; a queue's dispatcher threads run
     * until it is stopped.
     */
    private static RequestQueue sharedQueue;

    /**
     * Synchronized so that two threads calling at once cannot both see null and build two queues.
     * The application context is used so the long-lived queue does not keep an Activity alive.
     */
    private static synchronized RequestQueue requestQueue(Context context) {
        if (sharedQueue == null) sharedQueue = Volley.newRequestQueue(context.getApplicationContext());
        return sharedQueue;
    }

    public void fetchDownloadUrl(Context context, String url, DownloadListener callback) {
        RequestQueue requestQueue = requestQueue(context);

        // The client id is appended with "&", so the given url must already carry a query string.
        // A null body is reported as a server problem; otherwise the JSON is mapped to a
        // DownloadBean.
        requestQueue.add(new StringRequest(Request.Method.GET, (url + "&client_id=YOUR_UNSPLASH_ACCESS_KEY"),
                response -> {
                    if (response != null) {
                        Gson gson = new Gson();

                        DownloadBean info = gson.fromJson(response, DownloadBean.class);

                        callback.onDownloadUrl(info);
                    } else
                        callback.onError(new Exception("Server problem."));
                },
                volleyError -> callback.onError(networkError(volleyError)))
        );

    }

    public void fetchPhotos(Context context, int page, PhotosCallback callback) {
        // onStart fires before the request is queued, and onFinish follows both the success and
        // the error path in the listeners below, so callers can show and hide progress around the
        // call.
        callback.onStart();

        RequestQueue requestQueue = requestQueue(context);

        String url = context.getString(R.string.unsplash_api_url) + "photos?order_by=latest&per_page=80&page="
                + page
                + "&client_id=YOUR_UNSPLASH_ACCESS_KEY";

        requestQueue.add(new StringRequest(Request.Method.GET, url,
                        response -> {
                            if (response != null) {
                                Gson gson = new Gson();

                                // Arrays.asList wraps the parsed array in a fixed-size list, so
                                // callers can replace elements but not add or remove them.
                                List<Photo> photos = Arrays.asList(gson.fromJson(response, Photo[].class));

                                callback.onSuccess(photos);

                            } else
                                callback.onError(new Exception("Server problem."));
                            callback.onFinish();
                        },
                        volleyError -> {
                            callback.onError(networkError(volleyError));
                            callback.onFinish();
                        })
        );
    }

    public void searchPhotos(Context context, String query, int page, SearchCallback callback) {
        callback.onStart();

        RequestQueue requestQueue = requestQueue(context);

        // Uri.encode escapes the search text so that spaces and reserved characters such as &
        // cannot break the query string.
        String url = context.getString(R.string.unsplash_api_url) + "search/photos?query="
                + Uri.encode(query)
                + "&per_page=80&page="
                + page
                + "&client_id=YOUR_UNSPLASH_ACCESS_KEY";

        requestQueue.add(new StringRequest(Request.Method.GET, url,
                        response -> {
                            if (response != null) {
                                Gson gson = new Gson();

                                // Parsed as a single SearchResult object, whereas fetchPhotos
                                // parses a bare Photo array.
                                SearchResult result = gson.fromJson(response, SearchResult.class);

                                callback.onSuccess(result);

                            } else
                                callback.onError(new Exception("Server problem."));
                        },
                        volleyError -> callback.onError(networkError(volleyError)))
        );

    }

}
