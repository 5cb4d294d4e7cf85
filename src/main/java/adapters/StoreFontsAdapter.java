/*
 * Shows the caller's FontStore list as image cards and reports taps by adapter position, leaving
 * the caller to look the folder up in the same list. Each bind builds the cover URL from the
 * font_base_url string, the folder name and the cover file name, and hands it to Glide.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.privevel.postermaker.R;
import com.privevel.postermaker.font.beans.FontStore;

import java.util.ArrayList;

import layout.binding.CardImageBinding;

/**
 * The font store's folders (font_store rows): a cover image from the font server and the folder's
 * name. A tap opens the folder.
 */
public class StoreFontsAdapter extends RecyclerView.Adapter<StoreFontsAdapter.StoreHolder> {

    public interface Callback {
        void onFolderSelected(int position);
    }

    private final Context context;
    /**
     * Raw list cast to FontStore on each bind; kept by reference, so changes made by the caller
     * show only after a notify call.
     */
    private final ArrayList stores;
    private final Callback callback;

    public StoreFontsAdapter(Context context, ArrayList stores, Callback callback) {
        this.context = context;
        this.stores = stores;
        this.callback = callback;
    }

    @Override
    public StoreHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new StoreHolder(CardImageBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false));
    }

    @Override
    public void onBindViewHolder(StoreHolder holder, int position) {
        FontStore store = (FontStore) stores.get(position);
        holder.binding.label.setText(store.getName());
        // Same base as the font zips (FontItem.getZipPath): base + folder + "/" + file.
        Glide.with(holder.binding.image).load(context.getString(R.string.font_base_url) + store.getFolderName() + "/" + store.getCoverImage()).into(holder.binding.image);
        // The position is read when the card is tapped, so it matches the list as it stands then,
        // not as it was at bind time.
        holder.binding.card.setOnClickListener(v -> callback.onFolderSelected(holder.getBindingAdapterPosition()));
    }

    @Override
    public int getItemCount() {
        return stores.size();
    }

    static class StoreHolder extends RecyclerView.ViewHolder {
        final CardImageBinding binding;

        StoreHolder(CardImageBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }
}
