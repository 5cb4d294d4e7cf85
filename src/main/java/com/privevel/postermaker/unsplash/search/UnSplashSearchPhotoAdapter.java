/*
 * Feeds a staggered-grid RecyclerView from one list of SearchQueryResponse rows, where each row's
 * itemType selects a photo cell or a full-width marker row (loading footer, no-result message or
 * error message). Callers append pages with addListToAdapter, add and later drop the loading
 * footer with addFooter and removeFooter, or append a message row. Each change mutates the list
 * passed to the constructor and then sends the matching notify call. Binding sizes each photo cell
 * from a width and height bound computed once at construction. A tap hands the photo's download
 * location to the listener.
 */
package com.privevel.postermaker.unsplash.search;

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
import com.privevel.postermaker.app.UnitUtils;
import com.privevel.postermaker.app.ImageSizeUtils;

import d.d.a.b.c_2;
import d.d.a.b.d_2;

import java.util.List;

public class UnSplashSearchPhotoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View-type codes stored in SearchQueryResponse.itemType. getItemViewType returns that field
     * directly, so these values must match the model's default of 2 for photos.
     */
    private static final int FOOTER = 1;
    private static final int ERROR = 5;
    private static final int ITEM = 2;
    private static final int NO_RESULT = 3;
    private LayoutInflater inflater;
    /**
     * The same list object the constructor received; every add, remove and clear below changes it
     * for the caller as well.
     */
    private List<SearchQueryResponse> list;
    private c_2 options;
    /**
     * Index of the footer row added by addFooter. removeFooter sets it to RecyclerView.NO_POSITION
     * (-1) so a repeated call removes nothing.
     */
    private int footerPosition = 0;
    /**
     * Cell bounds passed to ImageSizeUtils for every photo; both are fixed in the constructor.
     */
    private float width;
    private float height;
    private Typeface typeface;
    private OnUnSplashSearchItemListener onUnSplashSearchItemListener;

    //===================ClASSES===================//
    class FooterHolder extends RecyclerView.ViewHolder {
        LinearLayout linearLayout;
        ProgressBar progressBar;
        TextView textView;
        Button buttonRetry;

        /**
         * The footer layout starts with its retry button hidden; onBindViewHolder shows it only
         * for rows whose retry flag is set.
         */
        FooterHolder(View itemView) {
            super(itemView);
            this.linearLayout = (LinearLayout) itemView.findViewById(R.id.linear_layout);
            this.progressBar = (ProgressBar) itemView.findViewById(R.id.progress_bar_loading);
            this.textView = (TextView) itemView.findViewById(R.id.text_view_no_data);
            buttonRetry = (Button) itemView.findViewById(R.id.button_view_no_data);
            buttonRetry.setVisibility(View.GONE);
        }
    }

    class ErrorHolder extends RecyclerView.ViewHolder {

        LinearLayout linearLayout;
        ProgressBar progressBar;
        TextView textView;

        /**
         * Reuses the footer layout but hides its progress bar and writes into R.id.text_view, so
         * only the message shows.
         */
        ErrorHolder(View itemView) {
            super(itemView);
            linearLayout = (LinearLayout) itemView.findViewById(R.id.linear_layout);
            progressBar = (ProgressBar) itemView.findViewById(R.id.progress_bar_loading);
            progressBar.setVisibility(View.GONE);
            textView = (TextView) itemView.findViewById(R.id.text_view);
        }
    }

    class ItemHolder extends RecyclerView.ViewHolder {
        final TextView textView;
        final ImageView imageViewThumb;

        ItemHolder(View itemView) {
            super(itemView);
            // The shared photo-cell layout has a "more" image, which this grid hides.
            itemView.findViewById(R.id.image_view_more).setVisibility(View.GONE);
            this.textView = (TextView) itemView.findViewById(R.id.text_view);
            this.imageViewThumb = (ImageView) itemView.findViewById(R.id.image_view_thumb);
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

    //============ADAPTER===============//

    public UnSplashSearchPhotoAdapter(Context context, c_2 options, List<SearchQueryResponse> list, Typeface typeface, OnUnSplashSearchItemListener onUnSplashSearchItemListener) {
        this.inflater = LayoutInflater.from(context);
        this.list = list;
        this.options = options;
        this.typeface = typeface;
        this.onUnSplashSearchItemListener = onUnSplashSearchItemListener;
        // calculate width and height
        int scale = UnitUtils.getScale(context);
        // Cell width is the screen width minus an 8 dp margin times the scale, divided by the
        // scale. For a 1080-pixel screen, a dpToPx result of 24 and a scale of 2, this gives (1080
        // − 48) / 2 = 516.
        this.width = ((context.getResources().getDisplayMetrics()).widthPixels - UnitUtils.dpToPx(context, 8.0F) * scale) / scale;
        // The height bound ends at twice the width, so the 516 from the example becomes 1032.
        this.height = width * 1f;
        height = height * 2f;
    }

    private void dispatchItemClick(ItemHolder holder, View v) {
        // The position is read at tap time, not taken from bind, because later inserts and
        // removals shift rows. NO_POSITION means the holder no longer maps to a row, and the tap
        // is ignored.
        int position = holder.getAdapterPosition();
        if (position != RecyclerView.NO_POSITION && onUnSplashSearchItemListener != null) {
            // Hands the listener the download_location from the tapped photo's links object.
            onUnSplashSearchItemListener.onUnSplashSearchItemClicked(list.get(position).getLinksBean().getDownload_location());
        }
    }

    public void addFooter() {
        // Appends a FOOTER marker and records its index for removeFooter. Any exception is caught
        // and discarded, leaving whatever steps had already completed.
        try {
            SearchQueryResponse photoObj = new SearchQueryResponse();
            photoObj.setItemType(FOOTER);
            list.add(photoObj);
            notifyItemInserted(footerPosition = list.size() - 1);
        } catch (Exception e) {
        }
    }

    public void addListToAdapter(List<SearchQueryResponse> result) {
        try {
            // Only the appended range is reported. With 20 rows and 10 new results, rows 20 to 29
            // are announced as inserted.
            int startPosition = list.size();
            list.addAll(result);
            int endPosition = list.size();
            notifyItemRangeInserted(startPosition, endPosition - startPosition);
        } catch (Exception e) {
        }
    }

    public void clearData() {
        try {
            // Removes photo and marker rows alike and asks the view to rebind everything.
            list.clear();
            notifyDataSetChanged();
        } catch (Exception e) {
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The stored itemType is the view type, so parsed photos (default 2) bind as ItemHolder
        // and marker rows as their own holders.
        return list.get(position).getItemType();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder rawHolder, int position) {
        if (rawHolder instanceof ItemHolder) {
            final ItemHolder holder = (ItemHolder) rawHolder;


            // Both getters box primitive ints, so this check always passes. The next check resizes
            // when either dimension is positive; otherwise the layout's own size stays.
            if (list.get(position).getWidth() != null && list.get(position).getHeight() != null) {
                if (list.get(position).getWidth() > 0 || list.get(position).getHeight() > 0) {
                    // ImageSizeUtils fits the photo's dimensions into the cell bounds; entries 0
                    // and 1 become the thumbnail's pixel width and height, truncated to int.
                    double[] size = ImageSizeUtils.calculateScaledSize(width, height, list.get(position).getWidth(), list.get(position).getHeight());

                    ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) holder.imageViewThumb.getLayoutParams();
                    params.width = (int) size[0];
                    params.height = (int) size[1];

                    holder.imageViewThumb.setLayoutParams(params);
                }
            }
            // The caption is the photographer's name when both the user object and its name exist,
            // otherwise the fixed text "Unsplash Photo".
            if (list.get(position).getUserBean() != null && list.get(position).getUserBean().getName() != null) {
                holder.textView.setText(list.get(position).getUserBean().getName());
            } else {
                holder.textView.setText("Unsplash Photo");

            }

            holder.textView.setTypeface(typeface);
            // The lambda captures the holder rather than the bound position, so dispatchItemClick
            // looks up whichever row the holder shows when tapped.
            holder.itemView.setOnClickListener(v -> dispatchItemClick(holder, v));

            d_2.i().d(list.get(position).getUrlsBean().getThumb(), holder.imageViewThumb, options);
        } else if (rawHolder instanceof FooterHolder) {
            FooterHolder holder = (FooterHolder) rawHolder;

            // set full width to checking view
            StaggeredGridLayoutManager.LayoutParams params = (StaggeredGridLayoutManager.LayoutParams) holder.linearLayout.getLayoutParams();
            // Marker rows span every grid column. As row 0, with no photos before them, they take
            // the RecyclerView's full height; after photos, they only wrap their content.
            params.height = (position == 0 ? ViewGroup.LayoutParams.FILL_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT);
            params.width = StaggeredGridLayoutManager.LayoutParams.MATCH_PARENT;
            params.setFullSpan(true);
            // For marker rows the color field holds the message text, set by setNoResultFound or
            // showErrorResultItem. A footer from addFooter keeps the default empty string.
            if (list.get(position).getColor() != null) {
                holder.textView.setText(list.get(position).getColor());
            } else {
                holder.textView.setText("");
            }

            // A retry footer shows the message and button and hides the progress bar; otherwise
            // only the progress bar shows.
            holder.buttonRetry.setVisibility(list.get(position).isRetry() ? View.VISIBLE : View.GONE);
            holder.textView.setVisibility(list.get(position).isRetry() ? View.VISIBLE : View.GONE);
            holder.progressBar.setVisibility(list.get(position).isRetry() ? View.GONE : View.VISIBLE);

        } else if (rawHolder instanceof NoResultHolder) {
            NoResultHolder holder = (NoResultHolder) rawHolder;

            // set full width to checking view
            StaggeredGridLayoutManager.LayoutParams params = (StaggeredGridLayoutManager.LayoutParams) holder.linearLayout.getLayoutParams();
            // Uses the same full-span and height rule as the footer, so a no-result row shown on
            // an empty list fills the view.
            params.height = (position == 0 ? ViewGroup.LayoutParams.FILL_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT);
            params.width = StaggeredGridLayoutManager.LayoutParams.MATCH_PARENT;
            params.setFullSpan(true);
            if (list.get(position).getColor() != null) {
                holder.textView.setText(list.get(position).getColor());
            } else {
                holder.textView.setText("");
            }

        } else if (rawHolder instanceof ErrorHolder) {
            ErrorHolder holder = (ErrorHolder) rawHolder;

            // set full width to checking view
            StaggeredGridLayoutManager.LayoutParams params = (StaggeredGridLayoutManager.LayoutParams) holder.linearLayout.getLayoutParams();
            params.height = (position == 0 ? ViewGroup.LayoutParams.FILL_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT);
            params.width = StaggeredGridLayoutManager.LayoutParams.MATCH_PARENT;
            params.setFullSpan(true);
            if (list.get(position).getColor() != null) {
                holder.textView.setText(list.get(position).getColor());
            } else {
                holder.textView.setText("");
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each view type maps to a layout. FOOTER and ERROR share the loading-footer layout and
        // differ only in which holder reads it. Any other code falls back to a photo cell.
        if (viewType == ITEM) {
            return new ItemHolder(inflater.inflate(R.layout.template_photo_child, parent, false));
        } else if (viewType == FOOTER) {
            return new FooterHolder(inflater.inflate(R.layout.unsplash_photo_child_loading_footer, parent, false));
        } else if (viewType == NO_RESULT) {
            return new NoResultHolder(inflater.inflate(R.layout.unsplash_photo_child_no_result, parent, false));
        } else if (viewType == ERROR) {
            return new ErrorHolder(inflater.inflate(R.layout.unsplash_photo_child_loading_footer, parent, false));
        }
        return new ItemHolder(inflater.inflate(R.layout.template_photo_child, parent, false));
    }

    public void removeFooter() {
        try {
            // After one removal footerPosition is -1, so this guard skips until addFooter records
            // a new index.
            if (footerPosition >= 0) {
                list.remove(footerPosition);
                notifyItemRemoved(footerPosition);

                footerPosition = RecyclerView.NO_POSITION;
            }
        } catch (Exception e) {
        }
    }

    public void setNoResultFound(String s) {
        try {
            // Builds a NO_RESULT marker with the message in its color field and appends it. On an
            // empty list, as after clearData, it becomes row 0.
            SearchQueryResponse photoObj = new SearchQueryResponse();
            photoObj.setItemType(NO_RESULT);
            photoObj.setColor(s);
            list.add(photoObj);
            notifyItemInserted(0);
        } catch (Exception e) {
        }
    }

    public void showErrorResultItem(String s) {
        try {
            // Appends an ERROR marker carrying the message in its color field and announces the
            // new last index.
            SearchQueryResponse photoObj = new SearchQueryResponse();
            photoObj.setItemType(ERROR);
            photoObj.setColor(s);
            list.add(photoObj);
            notifyItemInserted(list.size() - 1);
        } catch (Exception e) {
        }
    }


    /**
     * Implemented by whoever builds the adapter; receives the download location of the tapped
     * photo.
     */
    public interface OnUnSplashSearchItemListener {
        void onUnSplashSearchItemClicked(String download_location);
    }
}
