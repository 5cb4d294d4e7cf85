/*
 * Builds the image list for a single pack and shows it in square cards. For a downloaded pack the
 * list holds file URIs of the extracted thumbnails; otherwise it holds remote thumbnail URLs built
 * from the pack's count. Tapping a card calls OnImageSelectListener with the pack and its index.
 * For downloaded packs the call also carries the full-size file path, and for other packs an empty
 * path, leaving the choice to ArtworkActivity.
 */
package com.privevel.postermaker.artwork;

import artwork.ArtworkBean;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import layout.binding.SquareCardBinding;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.privevel.postermaker.R;
import com.privevel.postermaker.style.extensions.ItemState;
import com.privevel.postermaker.style.extensions.FileUtils2;

import java.io.File;
import java.util.ArrayList;

public final class ImageAdapter extends RecyclerView.Adapter {
    /**
     * Filled once by loadImagePaths from the constructor; getItemCount and binding read only this
     * list.
     */
    private ArrayList imagePaths;
    private ArtworkBean artwork;

    private final OnImageSelectListener listener;
    /**
     * The pack's index in the activity's list, not an item position; every selection reports it.
     */
    private final int position;

    public ImageAdapter(Context context, ArtworkBean artworkBean, int position, OnImageSelectListener listener) {
        super();
        this.position = position;
        this.listener = listener;
        loadImagePaths(context, artworkBean);
    }

    private void loadImagePaths(Context context, ArtworkBean artwork) {
        imagePaths = new ArrayList<>();

        this.artwork = artwork;

        String name = this.artwork.getName();

        String baseName = name.replace("'", "").replace("`", "").replace(" ", "_");

        // Lowercased without the device's language rules, which in Turkish would turn "I" into a
        // dotless i that no folder or URL on the server uses.
        String normalizedName = baseName.toLowerCase(java.util.Locale.ROOT);

        String imagePrefix = "th_" + normalizedName;

        // Downloaded packs are read from the folder artworkDir + normalizedName, the folder
        // extraction produces.
        if ("Downloaded".equals(this.artwork.getState())) {
            String artworkDir = FileUtils2.getArtworkDir(context);
            File categoryDir = new File(artworkDir + normalizedName);

            if (categoryDir.exists()) {
                File[] files = categoryDir.listFiles();

                if (files != null) {
                    // Each image is stored as a thumbnail and a full-size file
                    int count = files.length / 2;

                    // The directory listing is used only for its size. For example, 10 files give
                    // 5 images and 11 give 5 as well; an empty or missing folder gives an empty
                    // grid.
                    if (1 <= count) {
                        int i = 1;

                        while (true) {
                            // Names are generated, numbered from 1, with a zero before single
                            // digits: th_pop_arts_01.png through th_pop_arts_12.png for twelve
                            // images.
                            String filePath = "file://" + FileUtils2.getArtworkDir(context) + normalizedName + "/" +
                                    imagePrefix + ((i < 10) ? "_0" : "_") + i + ".png";

                            imagePaths.add(filePath);

                            if (i == count) {
                                break;
                            }
                            i++;
                        }
                    }
                }
            }
        }
        else {
            // Packs that are not downloaded use the count stored on the pack; a count below 1
            // leaves the grid empty.
            int fileCount = this.artwork.getCount();

            if (1 <= fileCount) {
                int i = 1;

                while (true) {
                    // The remote folder name carries the "th_" prefix, e.g. BASE_ASSETS_PATH +
                    // "th_pop_arts/th_pop_arts_01.png".
                    String assetUrl = context.getString(R.string.BASE_ASSETS_PATH) + imagePrefix + "/" +
                            imagePrefix + ((i < 10) ? "_0" : "_") + i + ".png";

                    imagePaths.add(assetUrl);

                    if (i == fileCount) {
                        break;
                    }
                    i++;
                }
            }
        }
    }

    public final ArtworkBean getArtwork() {
        return this.artwork;
    }

    public final int getPosition() {
        return position;
    }

    public ImageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        SquareCardBinding binding = SquareCardBinding.inflate(android.view.LayoutInflater.from(parent.getContext()), parent, false);
        return new ImageHolder(binding);
    }

    /**
     * Static helper given the holder and adapter; position is the item index captured at bind
     * time.
     */
    private static final void onImageClick(ImageHolder holder, ImageAdapter adapter, int position, View it) {
        if (holder.getBindingAdapterPosition() != RecyclerView.NO_POSITION && adapter.listener != null) {
            if (ItemState.Downloaded.toString().equals(adapter.artwork.getState())) {
                // Turns the file URI back into a filesystem path by replacing its scheme.
                String filePath = ((String) adapter.imagePaths.get(position)).replace("file://", "/");

                File imageFile = new File(filePath);
                String parentDir = imageFile.getParent();
                String smallImageName = imageFile.getName();

                // Full-size image has the thumbnail's name without the "th_" prefix
                smallImageName = smallImageName.substring(3);

                File fullSizeFile = new File(parentDir, smallImageName);

                // If the full-size file is absent, the tap does nothing.
                if (fullSizeFile.exists()) {
                    adapter.listener.onImageSelected(adapter.artwork, fullSizeFile.getAbsolutePath(), adapter.position);
                }
            }
            else {
                // For packs that are not downloaded the path is empty; the activity decides by
                // state whether to open the upgrade screen or show the download button.
                adapter.listener.onImageSelected(adapter.artwork, "", adapter.position);
            }
        }
    }

    public void bindImage(ImageHolder holder, int position) {
        // The icon is shown only on images of Paid packs.
        holder.getBinding().icon.setVisibility(ItemState.Paid.toString().equals(artwork.getState()) ? View.VISIBLE : View.GONE);

        // The same request handles both local file URIs and remote URLs, loading a quarter-size
        // thumbnail first.
        RequestBuilder request = Glide.with(holder.getBinding().image).asDrawable().thumbnail(0.25f);
        request.load((String) imagePaths.get(position)).into(holder.getBinding().image);

        // The listener is replaced on every bind so recycled cards report their current item.
        holder.getBinding().card.setOnClickListener(it -> onImageClick(holder, this, position, it));
    }

    public int getItemCount() {
        return imagePaths.size();
    }

    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        this.bindImage((ImageHolder) holder, position);
    }

    public final class ImageHolder extends RecyclerView.ViewHolder {
        private final SquareCardBinding binding;

        public ImageHolder(SquareCardBinding bindingItemView) {
            super(bindingItemView.getRoot());
            binding = bindingItemView;
        }

        public final SquareCardBinding getBinding() {
            return binding;
        }
    }

    public interface OnImageSelectListener {
        void onImageSelected(ArtworkBean artwork, String imagePath, int position);
    }
}
