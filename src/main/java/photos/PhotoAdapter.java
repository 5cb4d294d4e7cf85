/*
 * Binds a caller-owned raw list of Photo objects to a staggered grid, using each row's type to
 * choose a photo cell or a full-width footer. The constructor works out one fixed cell box from
 * the screen width and column count. bindPhoto fits every thumbnail into that box, and
 * SearchAdapter calls it as well. The caller owns the list, so it must add, remove and notify rows
 * itself; this adapter only reads them. A photo tap reaches the listener as the photo's download
 * link, and the footer's retry button as onRefresh.
 */
package photos;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.bumptech.glide.Glide;
import com.privevel.postermaker.R;
import com.privevel.postermaker.style.extensions.AppUtils;

import java.util.List;

/**
 * The latest photos in a staggered grid. The list is the screen's own: it holds Photo rows of type
 * 0 (a photo) and one footer row of type 1 that the screen adds and removes.
 */
public class PhotoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Only type 1 gets the footer layout; every other type is bound as a photo cell.
     */
    private static final int FOOTER = 1;
    /**
     * A raw list that every lookup casts to Photo, so any other element type fails the cast in
     * getItemViewType.
     */
    private final List items;
    private final int bottomHeight;
    private final PhotoAdapterListener listener;
    private final float width, height;

    public PhotoAdapter(Context context, List items, int bottomHeight, PhotoAdapterListener listener) {
        this.items = items;
        this.bottomHeight = bottomHeight;
        this.listener = listener;
        int columns = AppUtils.columnCount(context);
        // Column width: the screen width less 8dp a column; a photo is at most 2.5 columns high.
        width = (context.getResources().getDisplayMetrics().widthPixels - AppUtils.dpToPx(context, 8.0F) * columns) / (float) columns;
        // Worked example: 1080 px wide, 2 columns and 8dp as 22 px give (1080 - 44) / 2 = 518 px
        // wide, with a height cap of 1295 px.
        height = width * 2.5f;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return ((Photo) items.get(position)).getType();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == FOOTER)
            return new FooterHolder(inflater.inflate(R.layout.unsplash_photo_child_loading_footer, parent, false));
        return new ItemHolder(inflater.inflate(R.layout.template_photo_child, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Photo photo = (Photo) items.get(position);
        if (holder instanceof ItemHolder) {
            bindPhoto((ItemHolder) holder, photo, width, height);
            // The photo is captured at bind time, and the position check drops taps on a row that
            // is being removed.
            holder.itemView.setOnClickListener(v -> {
                if (holder.getBindingAdapterPosition() != RecyclerView.NO_POSITION)
                    listener.onPhotoClick(photo.getLinks().getDownloadLocation());
            });
        } else {
            FooterHolder footer = (FooterHolder) holder;
            StaggeredGridLayoutManager.LayoutParams params = (StaggeredGridLayoutManager.LayoutParams) footer.itemView.getLayoutParams();
            // The footer alone fills the screen; after photos it wraps, across every column.
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = position == 0 ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT;
            // bottomHeight becomes the footer's bottom margin; photo cells never get it.
            params.bottomMargin = bottomHeight;
            params.setFullSpan(true);
            // While loading, only the spinner shows. Otherwise the no-data text and the retry
            // button show. The message view is hidden in both states.
            footer.progressBar.setVisibility(photo.isLoading() ? View.VISIBLE : View.GONE);
            footer.message.setVisibility(View.GONE);
            footer.noData.setVisibility(photo.isLoading() ? View.GONE : View.VISIBLE);
            footer.retry.setVisibility(photo.isLoading() ? View.GONE : View.VISIBLE);
            footer.retry.setOnClickListener(v -> listener.onRefresh());
        }
    }

    /** Sizes the thumbnail to the photo's ratio within width x height, shows it and the author's name. */
    public static void bindPhoto(ItemHolder holder, Photo photo, float width, float height) {
        // With a zero or missing dimension the resize is skipped, so the view keeps the size it
        // already has, which may be a recycled row's.
        if (photo.getWidth() > 0 && photo.getHeight() > 0) {
            // The smaller ratio keeps the whole photo inside the box. A 4000 x 6000 photo in 518 x
            // 1295 gives min(0.1295, 0.216) = 0.1295, so 518 x 777. A 1000 x 4000 photo gives
            // 0.32375, so 323 x 1295.
            float scale = Math.min(width / photo.getWidth(), height / photo.getHeight());
            ViewGroup.LayoutParams params = holder.thumb.getLayoutParams();
            params.width = (int) (photo.getWidth() * scale);
            params.height = (int) (photo.getHeight() * scale);
            holder.thumb.setLayoutParams(params);
        }
        // Glide ties the request to the view, so loading into a recycled cell replaces that cell's
        // earlier request.
        Glide.with(holder.thumb).load(photo.getUrls().getThumb()).into(holder.thumb);
        // Falls back to a fixed string resource when the user or the name is missing.
        if (photo.getUser() != null && photo.getUser().getName() != null)
            holder.name.setText(photo.getUser().getName());
        else holder.name.setText(R.string.txt_unsplash_photo);
    }

    public interface PhotoAdapterListener {
        /** path is the photo's download_location link. */
        void onPhotoClick(String path);

        /** The footer's retry button. */
        void onRefresh();
    }

    public static class ItemHolder extends RecyclerView.ViewHolder {
        final ImageView thumb;
        final TextView name;

        public ItemHolder(View itemView) {
            super(itemView);
            // The shared cell layout's "more" button is hidden in these grids.
            itemView.findViewById(R.id.image_view_more).setVisibility(View.GONE);
            thumb = itemView.findViewById(R.id.image_view_thumb);
            name = itemView.findViewById(R.id.text_view);
        }
    }

    static class FooterHolder extends RecyclerView.ViewHolder {
        final View progressBar, message, noData, retry;

        FooterHolder(View itemView) {
            super(itemView);
            progressBar = itemView.findViewById(R.id.progress_bar_loading);
            message = itemView.findViewById(R.id.text_view);
            noData = itemView.findViewById(R.id.text_view_no_data);
            retry = itemView.findViewById(R.id.button_view_no_data);
        }
    }
}
