/*
 * Shows Unsplash recent photos in a staggered grid, along with a loading or retry footer and a
 * no-result row. Each list entry carries its own view type, so the caller inserts and removes
 * marker entries to switch between these states. Photo thumbnails are scaled into a box computed
 * once from the screen width and column count, and loaded with Universal Image Loader. Photo taps
 * send the photo's download-location link to the listener, and retry taps ask the listener to
 * reload.
 */
package com.privevel.postermaker.unsplash.recent;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.privevel.postermaker.R;
import com.privevel.postermaker.app.AppUtils;
import com.privevel.postermaker.app.UnitUtils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class UnsplashRecentPhotoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * These view type values must match those stored in RecentQueryResponse.itemType.
     */
    public static final int FOOTER = 1;

    /**
     * Private, yet entries still need this value, 3, in itemType to get the no-result row.
     */
    private static final int NO_RESULT = 3;
    public static final int ITEM = 2;

    /**
     * Held by reference, not copied, so the caller's changes show up here once it notifies the
     * adapter.
     */
    private List<RecentQueryResponse> list;

    private OnUnsplashItemListener onUnsplashItemListener;

    private DisplayImageOptions options;

    private Typeface typeface;

    /**
     * Bottom margin applied to the footer and no-result rows, keeping them clear of whatever sits
     * below the list.
     */
    private int bottom_height;

    /**
     * Box that every thumbnail is fitted into: one column wide and 2.5 times as tall.
     */
    private float width, height;

    public UnsplashRecentPhotoAdapter(Context context, DisplayImageOptions options, List<RecentQueryResponse> list, Typeface typeface, int bottom_height, OnUnsplashItemListener onUnsplashItemListener) {
        this.list = list;
        this.options = options;
        this.typeface = typeface;
        this.onUnsplashItemListener = onUnsplashItemListener;
        this.bottom_height = bottom_height;
        int column_no = UnitUtils.getColumnCount(context);
        // Column width: screen width minus 8dp spacing per column
        width = (context.getResources().getDisplayMetrics().widthPixels - UnitUtils.dpToPx(context, 8.0F) * column_no) / column_no;
        height = width * 2.5f;
    }

    @Override
    public int getItemCount() {
        return this.list.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The type is read from the entry itself, so footer and no-result rows are entries in the
        // list, not extra positions.
        return this.list.get(position).getItemType();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof ItemHolder) {
            ItemHolder itemHolder = (ItemHolder) holder;

            // Only resized when the photo reports a size; otherwise the view keeps whatever layout
            // params it already has.
            if (list.get(position).getWidth() > 0 || list.get(position).getHeight() > 0) {
                // Element 0 is the fitted width and element 1 the fitted height; the casts below
                // truncate them to whole pixels.
                double[] createWidthHeightRatio = AppUtils.getFitSize(width, height, list.get(position).getWidth(), list.get(position).getHeight());
                ConstraintLayout.LayoutParams itemLayoutParams = (ConstraintLayout.LayoutParams) itemHolder.imageViewThumb.getLayoutParams();
                itemLayoutParams.width = (int) createWidthHeightRatio[0];
                itemLayoutParams.height = (int) createWidthHeightRatio[1];
                itemHolder.imageViewThumb.setLayoutParams(itemLayoutParams);

            }

            List<RecentQueryResponse> recentList = this.list;
            ImageLoader.getInstance().displayImage(recentList.get(position).getUrlsBean().getThumb(), itemHolder.imageViewThumb, options);

            // A photo whose user has no name falls back to a generic caption string.
            if (list.get(position).getUserBean().getName()!=null) itemHolder.textView.setText(list.get(position).getUserBean().getName());
            else itemHolder.textView.setText(R.string.txt_unsplash_photo);

            itemHolder.textView.setTypeface(this.typeface);
            // position is captured at bind time; dispatchItemClick checks that the holder still
            // has an adapter position before using it.
            itemHolder.itemView.setOnClickListener(v -> dispatchItemClick(itemHolder, position, v));
        } else if (holder instanceof FooterHolder) {
            FooterHolder footerHolder = (FooterHolder) holder;
            footerHolder.progressBar.setVisibility(list.get(position).isRetry()?View.GONE:View.VISIBLE);
            StaggeredGridLayoutManager.LayoutParams footerlayoutParams = (StaggeredGridLayoutManager.LayoutParams) footerHolder.linearLayout.getLayoutParams();
            // -1 is MATCH_PARENT and -2 WRAP_CONTENT; at position 0 (an otherwise empty list) the
            // footer fills the whole view, and after photos it wraps its content.
            footerlayoutParams.width = -1;
            footerlayoutParams.height = position != 0 ? -2 : -1;
            footerlayoutParams.bottomMargin = bottom_height;
            // A full-span row stretches across every column instead of sitting in one.
            footerlayoutParams.setFullSpan(true);
            footerHolder.progressBar.setVisibility(!list.get(position).isRetry()?View.VISIBLE:View.GONE);
            // In retry state the message and retry button show and the spinner hides; otherwise
            // only the spinner shows.
            footerHolder.textView.setVisibility(list.get(position).isRetry() ? View.VISIBLE:View.GONE);
            footerHolder.buttonRetry.setVisibility(!list.get(position).isRetry()? View.GONE:View.VISIBLE);
            footerHolder.buttonRetry.setOnClickListener(v -> dispatchRetryClick(v));
        } else if (holder instanceof NoResultHolder) {
            StaggeredGridLayoutManager.LayoutParams footerlayoutParams = (StaggeredGridLayoutManager.LayoutParams) ((NoResultHolder) holder).linearLayout.getLayoutParams();
            // The no-result row always fills the view and spans every column.
            footerlayoutParams.height = -1;
            footerlayoutParams.width = -1;
            footerlayoutParams.bottomMargin = bottom_height;
            footerlayoutParams.setFullSpan(true);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any unknown view type falls back to the photo item layout.
        if (viewType == ITEM) {
            return new ItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.template_photo_child, parent, false));
        } else if (viewType == FOOTER) {
            return new FooterHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.unsplash_photo_child_loading_footer, parent, false));
        } else if (viewType == NO_RESULT) {
            return new NoResultHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.unsplash_photo_child_no_result, parent, false));
        } else return new ItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.template_photo_child, parent, false));
    }

    private void dispatchRetryClick(View view) {
    OnUnsplashItemListener onUnsplashItemListener = this.onUnsplashItemListener;
        // Taps are dropped when no listener was given.
        if (onUnsplashItemListener != null) {
        onUnsplashItemListener.onUnsplashRecentRetry();
    }
    }

    private void dispatchItemClick(ItemHolder holder, int position, View view) {
        // -1 is RecyclerView.NO_POSITION, which a holder reports once it has been removed, so taps
        // on a row that is going away are ignored.
        if (holder.getAdapterPosition() != -1) {
            OnUnsplashItemListener onUnsplashItemListener = this.onUnsplashItemListener;
            if (onUnsplashItemListener==null) return;
            // Sends the photo's download-location link, not its image URL.
            onUnsplashItemListener.onUnsplashRecentItemClicked(this.list.get(position).getLinksBean().getDownload_location());
        }
    }

    class FooterHolder extends RecyclerView.ViewHolder {
         LinearLayout linearLayout;
         ProgressBar progressBar;
         TextView textView;
         Button buttonRetry;

        FooterHolder(View itemView) {
            super(itemView);
            this.linearLayout = (LinearLayout) itemView.findViewById(R.id.linear_layout);
            this.progressBar = (ProgressBar)itemView.findViewById(R.id.progress_bar_loading);
            this.textView = (TextView) itemView.findViewById(R.id.text_view_no_data);
            this.buttonRetry = (Button) itemView.findViewById(R.id.button_view_no_data);
        }
    }

    class NoResultHolder extends RecyclerView.ViewHolder {
         LinearLayout linearLayout;
         TextView textView;

        NoResultHolder(View itemView) {
            super(itemView);
            this.linearLayout = (LinearLayout) itemView.findViewById(R.id.linear_layout);
            this.textView = (TextView) itemView.findViewById(R.id.text_view);
        }
    }

    class ItemHolder extends RecyclerView.ViewHolder {
        final TextView textView;

        final ImageView imageViewThumb;

        ItemHolder(View itemView) {
            super(itemView);
            // The shared item layout has a "more" view that this list hides.
            itemView.findViewById(R.id.image_view_more).setVisibility(View.GONE);
            this.textView = (TextView) itemView.findViewById(R.id.text_view);
            this.imageViewThumb = (ImageView) itemView.findViewById(R.id.image_view_thumb);
        }
    }

    public interface OnUnsplashItemListener {
        void onUnsplashRecentItemClicked(String str);

        void onUnsplashRecentRetry();
    }
}
