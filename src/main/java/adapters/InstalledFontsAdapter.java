/*
 * Binds FontBean rows from the caller's list, which stays the single record of order and
 * visibility. Drags reported through ReorderCallback swap entries in place, and check box changes
 * call setShow on the bean; both then call onFontsModified. getFonts turns the current order into
 * FontOrder rows, using each font's list index as its position. Typefaces are loaded on every bind
 * through the shared FontLoader.
 */
package adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.privevel.postermaker.R;
import com.privevel.postermaker.font.beans.FontBean;
import com.privevel.postermaker.font.beans.FontOrder;

import java.util.ArrayList;
import java.util.Collections;

import common.FontLoader;
import touch.BaseItemCallback;
import touch.ReorderCallback;

/**
 * The installed fonts (fonts_master rows), each drawn in its own typeface. A row's handle starts a
 * drag, its check box shows or hides the font in the editor, and a tap returns the font.
 */
public class InstalledFontsAdapter extends RecyclerView.Adapter<InstalledFontsAdapter.FontHolder> implements ReorderCallback.Listener {

    public interface Callback {
        void onFontsModified();

        void onFontsReset();

        void returnSelectedFont(String name, int position, String path, boolean isCustom);
    }

    private final Context context;
    private final FontLoader fontLoader;
    private final ArrayList fonts;
    private final Callback callback;
    private final BaseItemCallback itemCallback;

    public InstalledFontsAdapter(Context context, FontLoader fontLoader, ArrayList fonts, Callback callback, BaseItemCallback itemCallback) {
        this.context = context;
        this.fontLoader = fontLoader;
        this.fonts = fonts;
        this.callback = callback;
        this.itemCallback = itemCallback;
    }

    /** The list's order and shown flags, as the rows to save (refId = fonts_master template_id). */
    public ArrayList getFonts() {
        // A fresh list is built on each call, pairing each font's id with its current index: after
        // rows 0 and 1 swap, the font that was first is saved with position 1.
        ArrayList orders = new ArrayList();
        for (int i = 0; i < fonts.size(); i++) {
            FontBean font = (FontBean) fonts.get(i);
            orders.add(new FontOrder(font.getId(), i, font.isShow()));
        }
        return orders;
    }

    @Override
    public void onItemMove(int fromPosition, int toPosition) {
        // The backing list is swapped before notifying, so the list and the displayed order agree
        // whenever getFonts is called.
        Collections.swap(fonts, fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);
        callback.onFontsModified();
    }

    /** Bundled fonts load from the assets (path "fonts/"), custom ones from their file; a font that fails draws in the default face. */
    private Typeface typeface(FontBean font) {
        try {
            // The stored prefix and the file name are joined as they are, with no separator added.
            String path = font.getFontPath() + font.getFontName();
            return font.isCustom() ? fontLoader.loadCustom(path) : fontLoader.load(context, path);
        } catch (RuntimeException e) {
            return Typeface.DEFAULT;
        }
    }

    @Override
    public FontHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FontHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_installed_font, parent, false));
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onBindViewHolder(FontHolder holder, int position) {
        FontBean font = (FontBean) fonts.get(position);
        holder.name.setText(font.getDisplayName());
        holder.name.setTypeface(typeface(font));
        // A recycled holder still carries the previous font's listener; without removing it,
        // setChecked would write this row's state into that font and report a modification.
        holder.show.setOnCheckedChangeListener(null);
        holder.show.setChecked(font.isShow());
        holder.show.setOnCheckedChangeListener((button, checked) -> {
            font.setShow(checked);
            callback.onFontsModified();
        });
        holder.handle.setOnTouchListener((v, event) -> {
            // Only ACTION_DOWN on the handle starts the drag; returning false leaves the event to
            // the view's other touch handling.
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) itemCallback.onStartDrag(holder, holder.getBindingAdapterPosition());
            return false;
        });
        // The font passed back is the one captured at bind time, while the position is read when
        // the row is tapped.
        holder.itemView.setOnClickListener(v -> callback.returnSelectedFont(font.getFontName(), holder.getBindingAdapterPosition(), font.getFontPath(), font.isCustom()));
    }

    @Override
    public int getItemCount() {
        return fonts.size();
    }

    static class FontHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final CheckBox show;
        final View handle;

        FontHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.font_name);
            show = itemView.findViewById(R.id.font_show);
            handle = itemView.findViewById(R.id.drag_handle);
        }
    }
}
