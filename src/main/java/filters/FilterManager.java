/*
 * Holds the current state of the background's image filters and rebuilds a GPUImage filter from it
 * on demand. Each setter replaces or clears one stage: preset, blur, texture or overlay. The two
 * mix values are remembered, so new texture and overlay filters start at the last chosen strength.
 * names supplies the adapters' labels and createPreset maps the same strings to filters, so the
 * two must stay in step. Call getFilter after any change to get a filter that reflects it.
 */
package filters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import java.util.ArrayList;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageAlphaBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageBrightnessFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageColorInvertFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageCrosshatchFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageEmbossFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageExposureFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGaussianBlurFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGrayscaleFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageHazeFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageHueFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImagePosterizeFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSepiaToneFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSharpenFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSketchFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageToonFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageVignetteFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageWhiteBalanceFilter;

/**
 * The background's GPUImage filter chain: a preset (by category and name), a blur, a texture
 * blended in with a strength, and a colour or drawable overlay with an opacity. getFilter builds
 * the chain from what is set, in that order.
 */
public class FilterManager {

    /** Preset names per category; position 0 of each is the unfiltered image. */
    static String[] names(CategoryAdapter.Mode mode) {
        switch (mode) {
            case LIGHT: return new String[]{"Original", "Bright", "Dark", "Contrast", "Haze", "Exposure"};
            case COLOR: return new String[]{"Original", "Vivid", "Muted", "Warm", "Cool", "Hue"};
            case ART: return new String[]{"Original", "Sketch", "Toon", "Emboss", "Poster", "Hatch"};
            default: return new String[]{"Original", "Mono", "Sepia", "Invert", "Sharpen", "Vignette"};
        }
    }

    private final Context context;
    private GPUImageFilter preset;
    private GPUImageFilter blur;
    private GPUImageAlphaBlendFilter texture;
    private GPUImageAlphaBlendFilter overlay;
    /**
     * These are blend strengths from 0 to 1, kept across filter replacements. Both start fully
     * opaque.
     */
    private float textureMix = 1f, overlayMix = 1f;

    public FilterManager(Context context) {
        // Keeps the application context rather than the caller's, so the manager holds no
        // activity.
        this.context = context.getApplicationContext();
    }

    public void applyFilter(String name, int position, CategoryAdapter.Mode mode) {
        // Position 0 (Original) or less clears the preset whatever the name is. Any other position
        // builds a preset from the name.
        preset = position <= 0 ? null : createPreset(name);
    }

    /**
     * Each name maps to a new filter instance with fixed parameters. A name without a case here
     * gives null, which getFilter skips, so a name added to names but not here applies no filter.
     */
    private static GPUImageFilter createPreset(String name) {
        switch (name) {
            case "Mono": return new GPUImageGrayscaleFilter();
            case "Sepia": return new GPUImageSepiaToneFilter();
            case "Invert": return new GPUImageColorInvertFilter();
            case "Sharpen": return new GPUImageSharpenFilter(1.5f);
            case "Vignette": return new GPUImageVignetteFilter();
            case "Bright": return new GPUImageBrightnessFilter(0.15f);
            case "Dark": return new GPUImageBrightnessFilter(-0.15f);
            case "Contrast": return new GPUImageContrastFilter(1.5f);
            case "Haze": return new GPUImageHazeFilter();
            case "Exposure": return new GPUImageExposureFilter(0.5f);
            case "Vivid": return new GPUImageSaturationFilter(1.6f);
            case "Muted": return new GPUImageSaturationFilter(0.4f);
            case "Warm": return new GPUImageWhiteBalanceFilter(6500f, 0f);
            case "Cool": return new GPUImageWhiteBalanceFilter(4000f, 0f);
            case "Hue": return new GPUImageHueFilter(120f);
            case "Sketch": return new GPUImageSketchFilter();
            case "Toon": return new GPUImageToonFilter();
            case "Emboss": return new GPUImageEmbossFilter();
            case "Poster": return new GPUImagePosterizeFilter(6);
            case "Hatch": return new GPUImageCrosshatchFilter();
            default: return null;
        }
    }

    /**
     * Blur of the background: none when progress is 0, else a Gaussian blur of the given size.
     */
    public void setIntensity(int progress, double blurSize) {
        // progress only switches the blur on or off, and the strength comes from blurSize alone.
        // For example, progress 40 with blurSize 2.0 gives a Gaussian blur of size 2.
        blur = progress <= 0 ? null : new GPUImageGaussianBlurFilter((float) blurSize);
    }

    /**
     * Texture number position (0 = none), a drawable named texture stretched over the canvas.
     */
    public void applyTexture(int position, String texture, double canvasWidth, double canvasHeight) {
        if (position <= 0 || texture == null) {
            this.texture = null;
            return;
        }
        // An unknown name resolves to id 0, and decodeResource then returns no bitmap, which
        // clears the texture below.
        Bitmap source = BitmapFactory.decodeResource(context.getResources(), drawableId(texture));
        if (source == null) {
            this.texture = null;
            return;
        }
        // The bitmap is scaled to the canvas size, truncated to whole pixels, with at least 1 px
        // per side because createScaledBitmap rejects a zero size. For example, 1080.7 by 0
        // becomes 1080 by 1.
        Bitmap scaled = Bitmap.createScaledBitmap(source, Math.max(1, (int) canvasWidth), Math.max(1, (int) canvasHeight), true);
        // The new filter starts at the current textureMix, so a strength chosen before the texture
        // still applies.
        this.texture = new GPUImageAlphaBlendFilter(textureMix);
        this.texture.setBitmap(scaled);
    }

    /**
     * Texture strength in percent.
     */
    public void setTextureIntensity(int percent) {
        // Percent maps to a 0 to 1 mix; for example 40 gives 0.4. It is stored even with no
        // texture, so the next texture picks it up.
        textureMix = percent / 100f;
        if (texture != null) {
            texture.setMix(textureMix);
        }
    }

    public void setOverlayColor(String color) {
        // A small solid-colour bitmap serves as the second input of the blend. parseColor accepts
        // #RRGGBB and #AARRGGBB and throws IllegalArgumentException on anything else, such as a
        // drawable name.
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.parseColor(color));
        setOverlay(bitmap);
    }

    public void setOverlayDrawable(String name) {
        setOverlay(BitmapFactory.decodeResource(context.getResources(), drawableId(name)));
    }

    private void setOverlay(Bitmap bitmap) {
        // Every call replaces the overlay filter with a new one at the current overlayMix.
        overlay = new GPUImageAlphaBlendFilter(overlayMix);
        overlay.setBitmap(bitmap);
    }

    /**
     * Overlay opacity in percent.
     */
    public void setOverlayIntensity(int percent) {
        // As with the texture, the value is kept for overlays set later; for example 75 gives a
        // mix of 0.75.
        overlayMix = percent / 100f;
        if (overlay != null) {
            overlay.setMix(overlayMix);
        }
    }

    /**
     * The chain of what is set; a pass-through filter when nothing is.
     */
    public GPUImageFilter getFilter() {
        // The order is fixed: preset, then blur, then texture, then overlay. The overlay is
        // therefore blended last, over the already filtered and textured image.
        ArrayList<GPUImageFilter> chain = new ArrayList<>();
        for (GPUImageFilter filter : new GPUImageFilter[]{preset, blur, texture, overlay}) {
            if (filter != null) {
                chain.add(filter);
            }
        }
        if (chain.isEmpty()) {
            // A plain GPUImageFilter passes the image through unchanged, so callers always get a
            // usable filter.
            return new GPUImageFilter();
        }
        // A single stage is returned as it is, and a group is built only for two or more stages.
        return chain.size() == 1 ? chain.get(0) : new GPUImageFilterGroup(chain);
    }

    private int drawableId(String name) {
        // Looks up a drawable by name in this app's package. getIdentifier returns 0 when no
        // drawable has that name.
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }
}
