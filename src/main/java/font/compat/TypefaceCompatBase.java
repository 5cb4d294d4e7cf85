/*
 * Base for building Typeface objects from font streams, resource fonts and font-provider results;
 * subclasses supply the family and provider-info factories. Stream and resource fonts are copied
 * into a temporary cache file through TypefaceCompatUtil, loaded with Typeface.createFromFile, and
 * the file is deleted afterwards. findBestFont maps a style's bold and italic bits to a target
 * weight and slant, and returns the provider entry with the lowest distance score.
 */
package font.compat;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.CancellationSignal;

import fontres.FontResources;
import provider.FontProvider;

import java.io.File;
import java.io.InputStream;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

abstract class TypefaceCompatBase {
    private ConcurrentHashMap cache = new ConcurrentHashMap<>();

    public abstract Typeface createFromFontFamily(Context context, FontResources.FamilyEntry entry, Resources resources, int style);

    public abstract Typeface createFromFontInfo(Context context, CancellationSignal cancellationSignal, FontProvider.FontEntry[] fonts, int style);

    /**
     * Returns null when no temp file can be created, when the copy fails, or when loading throws a
     * RuntimeException; once the file exists, it is deleted in each case, and the stream is left
     * open for the caller.
     */
    protected Typeface createFromInputStream(Context context, InputStream inputStream) {
        File file = TypefaceCompatUtil.createTempFontFile(context);
        if (file == null) {
            return null;
        }
        try {
            if (!TypefaceCompatUtil.copyStreamToFile(file, inputStream)) {
                return null;
            }
            return Typeface.createFromFile(file.getPath());
        } catch (RuntimeException e) {
            return null;
        } finally {
            file.delete();
        }
    }

    public Typeface createFromFontInfoWithFallback(Context context, CancellationSignal cancellationSignal, List list, int style) {
        // This base version throws whatever the arguments.
        throw new IllegalStateException("createFromFontInfoWithFallback must only be called on API 29+");
    }

    public Typeface createFromResourcesFontFile(Context context, Resources resources, int resId, String path, int style) {
        File file = TypefaceCompatUtil.createTempFontFile(context);
        if (file == null) {
            return null;
        }
        try {
            // Same temp-file route as createFromInputStream, but the resource stream is opened and
            // closed inside copyResourceToFile.
            if (!TypefaceCompatUtil.copyResourceToFile(file, resources, resId)) {
                return null;
            }
            Typeface typeface = Typeface.createFromFile(file.getPath());
            return typeface;
        } catch (RuntimeException e) {
            return null;
        } finally {
            file.delete();
        }
    }

    protected FontProvider.FontEntry findBestFont(FontProvider.FontEntry[] fonts, int style) {
        return (FontProvider.FontEntry) selectBestFont(fonts, style, new FontScorer() {
            @Override
            public int getWeight(Object font) {
                return weightOf((FontProvider.FontEntry) font);
            }

            @Override
            public boolean isItalic(Object font) {
                return italicOf((FontProvider.FontEntry) font);
            }

            public int weightOf(FontProvider.FontEntry fontInfo) {
                return fontInfo.getWeight();
            }

            public boolean italicOf(FontProvider.FontEntry fontInfo) {
                return fontInfo.isItalic();
            }
        });
    }

    private static Object selectBestFont(Object[] fonts, int style, FontScorer fontScorer) {
        // Bit 1 of style is bold and bit 2 is italic, as in Typeface.BOLD and ITALIC: style 3
        // targets weight 700 italic, and style 0 targets weight 400 upright.
        int weight = (style & 1) == 0 ? 400 : 700;
        boolean italic = (style & 2) != 0;
        return findClosestFont(fonts, weight, italic, fontScorer);
    }

    private interface FontScorer {
        int getWeight(Object obj);

        boolean isItalic(Object obj);
    }

    private static Object findClosestFont(Object[] fonts, int weight, boolean italic, FontScorer fontScorer) {
        int italicPenalty;
        int bestScore = Integer.MAX_VALUE;
        Object best = null;
        for (Object font : fonts) {
            if (fontScorer.isItalic(font) == italic) {
                italicPenalty = 0;
            } else {
                italicPenalty = 1;
            }
            // Lower is closer: the weight distance counts double, an italic mismatch adds one.
            int score = (Math.abs(fontScorer.getWeight(font) - weight) * 2) + italicPenalty;
            // Strict > keeps the first of tied fonts. For a target of 700 upright, a 400 upright
            // font scores 600 and a 700 italic one scores 1, so the italic one wins; an empty
            // array yields null.
            if (best == null || bestScore > score) {
                bestScore = score;
                best = font;
            }
        }
        return best;
    }
}
