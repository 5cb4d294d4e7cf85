/*
 * Lists the FontItem entries of one folder as square cards and hands taps to the Callback. The
 * lock badge depends on the unlocked flag and on each item's downloaded flag. The unlocked flag is
 * read from PurchaseStore at construction and again by refresh. markDownloaded sets the downloaded
 * flag to 1, and both methods then ask RecyclerView to rebind so the badges follow.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.privevel.postermaker.R;
import com.privevel.postermaker.font.beans.FontItem;
import com.privevel.postermaker.style.extensions.PurchaseStore;

import java.util.ArrayList;

import layout.binding.SquareCardBinding;

/**
 * The fonts of one store folder (font_store_item rows): a preview image from the font server, with
 * a lock badge while the fonts are not bought and the font is not downloaded. A tap asks for the
 * font's download.
 */
public class FolderFontsAdapter extends RecyclerView.Adapter<FolderFontsAdapter.FontHolder> {

    public interface Callback {
        void onFontDownloadRequested(String folderName, FontItem fontItem, int position);
    }

    private final Context context;
    private final String folderName;
    /**
     * Raw list cast to FontItem on every read; the caller's list is kept by reference, so changes
     * to it show only after a notify call.
     */
    private final ArrayList items;
    private final Callback callback;
    private boolean unlocked;

    public FolderFontsAdapter(Context context, String folderName, ArrayList items, Callback callback) {
        this.context = context;
        this.folderName = folderName;
        this.items = items;
        this.callback = callback;
        unlocked = PurchaseStore.hasFontsUnlocked(context);
    }

    /** Reads the fonts purchase again (after the upgrade screen) and redraws the badges. */
    public void refresh(Context context) {
        unlocked = PurchaseStore.hasFontsUnlocked(context);
        notifyDataSetChanged();
    }

    /** Marks the store item with this id as downloaded. */
    public void markDownloaded(long fontId) {
        // Checks every item rather than stopping at the first match, so duplicate ids are all
        // marked and each changed row is rebound.
        for (int i = 0; i < items.size(); i++) {
            FontItem item = (FontItem) items.get(i);
            if (item.getFontId() == fontId) {
                item.setIdDownloaded(1);
                notifyItemChanged(i);
            }
        }
    }

    @Override
    public FontHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FontHolder(SquareCardBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false));
    }

    @Override
    public void onBindViewHolder(FontHolder holder, int position) {
        FontItem item = (FontItem) items.get(position);
        // With unlocked false and a download flag other than 1 the badge is visible; either
        // unlocked true or flag 1 hides it.
        holder.binding.icon.setVisibility(!unlocked && item.getIdDownloaded() != 1 ? View.VISIBLE : View.GONE);
        Glide.with(holder.binding.image).load(context.getString(R.string.font_base_url) + folderName + "/" + item.getFontImage()).into(holder.binding.image);
        // The position is read at tap time rather than bind time, so it follows later moves; it is
        // RecyclerView.NO_POSITION if the row is no longer bound.
        holder.binding.card.setOnClickListener(v -> callback.onFontDownloadRequested(folderName, item, holder.getBindingAdapterPosition()));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class FontHolder extends RecyclerView.ViewHolder {
        final SquareCardBinding binding;

        FontHolder(SquareCardBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }
}
