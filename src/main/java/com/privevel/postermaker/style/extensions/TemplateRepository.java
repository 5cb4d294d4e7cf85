/*
 * Loads a list of JsonTemplate objects from a local cache first and a download second.
 * fetchTemplates parses the cached JSON, then, when online, downloads the URL and stores the text
 * in the cache file. The download is parsed only when the cache gave nothing. A bad status or a
 * missing connection throws only when the cache gave no templates, and an empty final list returns
 * null.
 */
package com.privevel.postermaker.style.extensions;

import android.content.Context;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.privevel.postermaker.style.StringRes;
import com.privevel.postermaker.style.models.JsonTemplate;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class TemplateRepository {
    /**
     * Holds the most recent connection opened by fetchTemplates.
     */
    private HttpURLConnection connection;

    public List fetchTemplates(AppCompatActivity appCompatActivity, String url) throws Exception {
        InputStreamReader inputStreamReader;
        ArrayList arrayList = new ArrayList();
        try {
            String readCache = readCache(appCompatActivity);
            if (readCache != null) {
                parseTemplates(arrayList, readCache);
            }
        } catch (Exception e) {
            Log.d("_TAG_", "performPostCall-44: " + e.getMessage());
            e.printStackTrace();
        }
        try {
            StringBuilder sb = new StringBuilder();
            if (InternetDialogKt.isOnline(appCompatActivity, false)) {
                this.connection = (HttpURLConnection) new URL(url).openConnection();
                // The request is made here, and only a 200 response is read.
                if (this.connection.getResponseCode() == 200) {
                    inputStreamReader = new InputStreamReader(this.connection.getInputStream());
                    BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                    while (true) {
                        String readLine = bufferedReader.readLine();
                        if (readLine == null) {
                            break;
                        }
                        // Lines are joined with no separator, so any line breaks in the body are
                        // dropped.
                        sb.append(readLine);
                    }
                    bufferedReader.close();
                    if (!sb.toString().isEmpty()) {
                        // writeCache leaves an existing cache file alone, so once a cache exists,
                        // a new download neither replaces it nor reaches the list.
                        writeCache(appCompatActivity, sb.toString().trim());
                    }
                } else if (arrayList.isEmpty()) {
                    throw new Exception(String.format("%d\n%s", this.connection.getResponseCode(), this.connection.getResponseMessage()));
                }
            } else if (arrayList.isEmpty()) {
                throw new Exception(appCompatActivity.getString(StringRes.noInternetMessage));
            }
            // Parses the download only when the cache produced nothing. For example, on a first
            // run with no cache and a 200 response, the downloaded text fills the list here; if it
            // yields nothing, the list stays empty and null is returned.
            if (arrayList.isEmpty()) {
                parseTemplates(arrayList, sb.toString().trim());
            }
            if (arrayList.size() > 0) {
                return arrayList;
            }
            return null;
        } catch (Exception e) {
            Log.d("_TAG_", "performPostCall-77: ");
            e.printStackTrace();
            // Every exception, including the ones thrown above, leaves wrapped in a new Exception.
            throw new Exception(e);
        }
    }

    String readCache(Context context) {
        InputStream inputStream;
        InputStreamReader inputStreamReader;
        try {
            File file = new File(FileUtils2.getBaseDir(context), context.getString(StringRes.cacheFileName));
            inputStream = new FileInputStream(file.getAbsolutePath());
            inputStreamReader = new InputStreamReader(inputStream);
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
            StringBuilder sb = new StringBuilder();
            while (true) {
                String readLine = bufferedReader.readLine();
                if (readLine == null) {
                    break;
                }
                // Each line is preceded by a newline, so the text starts with one; the JSON parser
                // ignores that whitespace.
                sb.append("\n");
                sb.append(readLine);
            }
            inputStream.close();
            return sb.toString();
        } catch (IOException ignored) {
            return null;
        }
    }

    void parseTemplates(List<JsonTemplate> list, String json) {
        try {
            List templates = new Gson().fromJson(json, new TypeToken<List<JsonTemplate>>() {
            }.getType());
            // The list is replaced only when parsing yields at least one template; a null, empty
            // or unparsable input leaves it as it was.
            if (templates != null && templates.size() > 0) {
                list.clear();
                list.addAll(templates);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // The cache file is only written when it does not exist yet
    void writeCache(Context context, String content) {
        File file = new File(FileUtils2.getBaseDir(context), context.getString(StringRes.cacheFileName));
        if (!file.exists()) {
            try {
                FileOutputStream fileOutputStream = new FileOutputStream(file);
                fileOutputStream.write(content.getBytes());
                fileOutputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
