/*
 * Fills the category grid with one card per pack, showing a cover image from the app's bundled
 * assets and the pack's name. A tap on a card passes the pack and its list index to
 * OnCategoryClickListener, which ArtworkActivity uses to open that pack.
 */
package com.privevel.postermaker.artwork;

import artwork.ArtworkBean;

import androidx.recyclerview.widget.RecyclerView;

import layout.binding.CardImageBinding;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

public final class CategoryAdapter extends RecyclerView.Adapter {
    /**
     * The same list object the activity passes in, held without copying, so the item count follows
     * that list.
     */
    private final java.util.ArrayList artworks;
    private final com.privevel.postermaker.artwork.CategoryAdapter.OnCategoryClickListener listener;

    public CategoryAdapter(java.util.ArrayList artworkList, com.privevel.postermaker.artwork.CategoryAdapter.OnCategoryClickListener listener) {
        super();
        artworks = artworkList;
        this.listener = listener;
    }

    @Override
    public com.privevel.postermaker.artwork.CategoryAdapter.CategoryHolder onCreateViewHolder(android.view.ViewGroup parent, int viewType) {
        CardImageBinding binding = CardImageBinding.inflate(android.view.LayoutInflater.from(parent.getContext()), parent, false);
        return new CategoryHolder(binding);
    }

    /**
     * Static helper that receives the holder and adapter explicitly; the position it uses is the
     * one captured when the card was bound.
     */
    private static final void onItemClick(CategoryHolder holder, CategoryAdapter adapter, int position, android.view.View it) {
        // Taps on a holder being removed are ignored. The position captured at bind time is used.
        if (holder.getBindingAdapterPosition() != RecyclerView.NO_POSITION) {
            com.privevel.postermaker.artwork.CategoryAdapter.OnCategoryClickListener listenerRef = adapter.listener;
            if (listenerRef != null) {
                // The list is raw, so its items are cast to ArtworkBean.
                Object item = adapter.artworks.get(position);
                listenerRef.onCategoryClick((ArtworkBean) item, position);
            }
        }
    }

    public void bindItem(com.privevel.postermaker.artwork.CategoryAdapter.CategoryHolder holder, int position) {
        String name = ((ArtworkBean) this.artworks.get(position)).getName();

        // Asset file names drop quotes and use underscores for spaces
        String baseName = name.replace("'", "").replace("`", "").replace(" ", "_");
        // Must match ImageAdapter's normalization: "Pop Art's" becomes "pop_arts", read from
        // extras/artwork_category/pop_arts.webp. Lowercasing ignores the device's locale.
        String normalizedName = baseName.toLowerCase(java.util.Locale.ROOT);

        String imageUri = "file:///android_asset/" + "extras/artwork_category" + "/" + normalizedName + ".webp";

        // A quarter-size thumbnail loads first, and the memory cache is skipped, so each cover is
        // decoded again from assets on every bind.
        RequestBuilder request =
                Glide
                        .with(holder.getBinding().image)
                        .asDrawable()
                        .thumbnail(0.25f)
                        .load(imageUri)
                        .skipMemoryCache(true);

        request.into(holder.getBinding().image);

        holder.getBinding().label.setText(((ArtworkBean) this.artworks.get(position)).getName());

        // The listener is replaced on every bind, so a recycled card reports the position it
        // currently shows.
        holder.getBinding().card.setOnClickListener(it -> onItemClick(holder, this, position, it));
    }

    public int getItemCount() {
        return this.artworks.size();
    }

    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        this.bindItem((CategoryHolder) holder, position);
    }

    public final class CategoryHolder extends RecyclerView.ViewHolder {
        private final CardImageBinding binding;

        public CategoryHolder(CardImageBinding bindingItemView) {
            super(bindingItemView.getRoot());
            binding = bindingItemView;
        }

        public final CardImageBinding getBinding() {
            return binding;
        }
    }

    public interface OnCategoryClickListener {
        void onCategoryClick(ArtworkBean artwork, int position);
    }
}
