/*
 * Fetches an ad configuration as JSON over HTTP and caches its flags in a private
 * SharedPreferences file, tagged with the version string "1.30". fetchAdConfig returns at once,
 * and the response is written to preferences later. needsConfigCall treats a missing or different
 * version tag as stale: it wipes the file and reports true. The shouldShow methods each combine
 * one placement flag with the "show_all" flag. Every read defaults to true, so before any
 * successful fetch each placement reports true.
 */
package app.common;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.util.Iterator;
import java.util.Objects;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public final class AdConfigManager {
    /**
     * Single shared instance; the private constructor below keeps callers from creating others.
     */
    public static final AdConfigManager INSTANCE = new AdConfigManager();

    private AdConfigManager() {
    }

    public final void fetchAdConfig(Context context) {
        try {
            // enqueue runs the request on OkHttp's dispatcher thread, so both callbacks run off
            // the caller's thread. Network failures are only printed and leave stored values
            // untouched.
            new OkHttpClient().newCall(new Request.Builder().url("https://config.example/ads-esport.json").build()).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    e.printStackTrace();
                }

                @Override
                public void onResponse(Call call, Response response) {
                    try {
                        String string = response.body().string();
                        String contentType = response.headers().get("content-type");
                        Context context2 = context;
                        // The header must equal "application/json" exactly, so a value such as
                        // "application/json; charset=utf-8" fails the test and nothing is stored.
                        if (Objects.equals(contentType, "application/json")) {
                            if (string != null && context2 != null) {
                                SharedPreferences preferences = getPreferences(context2);
                                SharedPreferences.Editor edit = preferences.edit();
                                try {
                                    JSONObject jSONObject = new JSONObject(string);
                                    // This tag must match the string compared in needsConfigCall,
                                    // or every later check wipes the file and asks for a new
                                    // fetch.
                                    edit.putString("key_version_name", "1.30");
                                    // getBoolean throws when a key is missing or not a boolean,
                                    // which skips the remaining puts. The puts already made,
                                    // including the version tag, are still applied below. For
                                    // example, if "home" is absent, call, all and open are saved
                                    // while home, save, share and picker keep their old values.
                                    edit.putBoolean("key_need_call", jSONObject.getBoolean("call"));
                                    edit.putBoolean("show_all", jSONObject.getBoolean("all"));
                                    edit.putBoolean("show_open_ads", jSONObject.getBoolean("open"));
                                    edit.putBoolean("show_home", jSONObject.getBoolean("home"));
                                    edit.putBoolean("show_save", jSONObject.getBoolean("save"));
                                    edit.putBoolean("show_share", jSONObject.getBoolean("share"));
                                    edit.putBoolean("show_picker", jSONObject.getBoolean("picker"));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // apply commits in memory at once and writes to disk in the
                                // background.
                                edit.apply();
                                return;
                            }
                            return;
                        }
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Every reader and writer in this class uses this one file name.
     */
    public final SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences("pref_custom_ad_manager", Context.MODE_PRIVATE);
    }

    public final boolean needsConfigCall(Context context) {
        SharedPreferences preferences = getPreferences(context);
        // Config stored for another version is discarded and fetched again
        if (!Objects.equals(preferences.getString("key_version_name", null), "1.30")) {
            try {
                // All keys are removed, including the version tag. Every call therefore keeps
                // returning true until a fetch stores "1.30" again.
                Iterable<String> all = preferences.getAll().keySet();
                SharedPreferences.Editor edit = preferences.edit();
                Iterator it = all.iterator();
                while (it.hasNext()) {
                    edit.remove((String) it.next());
                }
                edit.apply();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        }
        // Returns true when the flag was never stored.
        return preferences.getBoolean("key_need_call", true);
    }

    public final boolean shouldShowHome(Context context) {
        SharedPreferences preferences = getPreferences(context);
        // A placement is hidden only when both its own flag and "show_all" are false. For example,
        // show_home=false with show_all=true still returns true.
        return preferences.getBoolean("show_home", true) || preferences.getBoolean("show_all", true);
    }

    public final boolean shouldShowSave(Context context) {
        SharedPreferences preferences = getPreferences(context);
        return preferences.getBoolean("show_save", true) || preferences.getBoolean("show_all", true);
    }

    public final boolean shouldShowShare(Context context) {
        SharedPreferences preferences = getPreferences(context);
        return preferences.getBoolean("show_share", true) || preferences.getBoolean("show_all", true);
    }
}
