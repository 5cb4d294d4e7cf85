/*
 * Keeps one Typeface per path in a map guarded by this object's lock, so repeated or concurrent
 * loads of a path share a single instance. Asset paths and file paths share the map, so the same
 * string names one entry either way.
 */
package common;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;

/**
 * Typeface cache for the editor: bundled fonts load from the assets, custom ones from a file path.
 * Each typeface is kept under its path until released.
 */
public class FontLoader {

    private final HashMap<String, Typeface> fonts = new HashMap<>();

    public synchronized Typeface load(Context context, String assetPath) {
        Typeface typeface = fonts.get(assetPath);
        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.getAssets(), assetPath);
            fonts.put(assetPath, typeface);
        }
        return typeface;
    }

    public synchronized Typeface loadCustom(String path) {
        Typeface typeface = fonts.get(path);
        if (typeface == null) {
            typeface = Typeface.createFromFile(path);
            fonts.put(path, typeface);
        }
        return typeface;
    }

    public synchronized void release(String path) {
        // Only the map entry goes and no file is touched; deleteFont does the same but reports
        // whether anything was cached.
        fonts.remove(path);
    }

    /**
     * Drops the cached typeface (fonts previewed but not used are let go this way).
     */
    public synchronized boolean deleteFont(String path) {
        return fonts.remove(path) != null;
    }
}
