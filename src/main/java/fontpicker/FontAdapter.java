/*
 * Loads the app's font records once, at construction, and binds each as a 48 dp row drawn in its
 * own typeface. The selection is a single position, with -1 for none. A tap or findPosition sets
 * it and redraws every row to move the highlight. typefaceOf chooses the loader call by whether
 * the font is custom.
 */
package fontpicker;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.privevel.postermaker.app.ApplicationClass;
import com.privevel.postermaker.font.beans.FontBean;

import java.util.ArrayList;

import common.FontLoader;

/**
 * The editor's font list: the installed fonts from the database, each name shown in its own
 * typeface (loaded through the editor's FontLoader: bundled fonts from the assets' fonts/, custom
 * ones from their path). A tap selects a font and reports it.
 */
public class FontAdapter extends RecyclerView.Adapter<FontAdapter.Holder> {

    public interface OnFontSelected {
        void onFontSelected(int position, FontBean font);
    }

    /** The fonts shown, whose typefaces this list loaded. */
    public ArrayList fonts;

    private final Context context;
    private final FontLoader fontLoader;
    private final OnFontSelected listener;
    private int selectedPosition = -1;

    /**
     * fontFolder is the installed-fonts folder; custom fonts carry their own path, so it is not read
     * here. includeHidden also lists the fonts hidden in the font store.
     */
    public FontAdapter(Context context, FontLoader fontLoader, String fontFolder, boolean includeHidden, OnFontSelected listener) {
        this.context = context.getApplicationContext();
        this.fontLoader = fontLoader;
        this.listener = listener;
        // The cast requires the application to be ApplicationClass. The list is read only once, so
        // fonts installed later appear only after fonts is replaced.
        this.fonts = ((ApplicationClass) this.context).getImageLoader().getFonts(includeHidden);
    }

    /**
     * Selects the font of that file name and returns its position (0 when it is not listed).
     */
    public int findPosition(String fontName) {
        // Names are compared exactly, case included, and the first match wins if two entries share
        // a name.
        for (int i = 0; i < fonts.size(); i++) {
            if (((FontBean) fonts.get(i)).getFontName().equals(fontName)) {
                selectedPosition = i;
                notifyDataSetChanged();
                return i;
            }
        }
        // A miss returns 0 but leaves the selection unchanged, so row 0 is not highlighted because
        // of it.
        return 0;
    }

    public void reset() {
        // Empties the list object in place and drops the selection.
        fonts.clear();
        selectedPosition = -1;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return fonts.size();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView view = new TextView(parent.getContext());
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                (int) (48 * parent.getResources().getDisplayMetrics().density)));
        view.setGravity(Gravity.CENTER);
        view.setTextSize(18f);
        view.setMaxLines(1);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        FontBean font = (FontBean) fonts.get(position);
        // Shows the display name when there is one, otherwise the file name.
        holder.view.setText(font.getDisplayName() != null ? font.getDisplayName() : font.getFontName());
        holder.view.setTypeface(typefaceOf(font));
        holder.view.setBackgroundColor(position == selectedPosition ? Color.parseColor("#FFBBDEFB") : Color.TRANSPARENT);
        holder.view.setOnClickListener(v -> {
            int pos = holder.getAdapterPosition();
            if (pos == RecyclerView.NO_POSITION) {
                return;
            }
            selectedPosition = pos;
            notifyDataSetChanged();
            // The listener is called without a null check, so the constructor must be given one.
            listener.onFontSelected(pos, (FontBean) fonts.get(pos));
        });
    }

    /**
     * A font file that can't be read shows in the default typeface.
     */
    private Typeface typefaceOf(FontBean font) {
        try {
            // A custom font's path and file name are joined directly, so getFontPath must end with
            // a separator. A bundled a.ttf loads from the assets as fonts/a.ttf.
            return font.isCustom() ? fontLoader.loadCustom(font.getFontPath() + font.getFontName())
                    : fontLoader.load(context, "fonts/" + font.getFontName());
        } catch (RuntimeException e) {
            return Typeface.DEFAULT;
        }
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView view;

        Holder(TextView view) {
            super(view);
            this.view = view;
        }
    }
}
