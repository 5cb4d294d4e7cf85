/*
 * Owns its own list of Photo rows and gives a search screen commands to clear it, add a page of
 * results, and show or hide a status row. Photo cells reuse PhotoAdapter's holder and bindPhoto
 * with the same cell-box arithmetic. Status rows span every column and show the shared message
 * text. Every command except clear notifies the exact insertion or removal, so the grid can
 * animate the change.
 */
package search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.privevel.postermaker.R;
import com.privevel.postermaker.style.extensions.AppUtils;

import java.util.ArrayList;
import java.util.List;

import photos.Photo;
import photos.PhotoAdapter;

/**
 * Search results in a staggered grid. Besides photos (type 0) the list holds at most one trailing
 * row: loading (1), no result (3) or error (5), the last two showing message.
 */
public class SearchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Type codes kept in each row's Photo.type. Parsed photos default to 0, so a page of results
     * needs no setup.
     */
    private static final int ITEM = 0, LOADING = 1, NO_RESULT = 3, ERROR = 5;
    private final List<Photo> items = new ArrayList<>();
    private final SearchAdapterListener listener;
    private final float width, height;
    /**
     * One message shared by all status rows, so the latest text from showEmpty or showError wins.
     */
    private String message = "";

    public SearchAdapter(Context context, SearchAdapterListener listener) {
        this.listener = listener;
        int columns = AppUtils.columnCount(context);
        width = (context.getResources().getDisplayMetrics().widthPixels - AppUtils.dpToPx(context, 8.0F) * columns) / (float) columns;
        height = width * 2.5f;
    }

    /** The caller notifies the change. */
    public void clear() {
        // Nothing is notified here, so the caller must signal a full data change before the next
        // layout.
        items.clear();
    }

    public void showLoading() {
        addRow(LOADING);
    }

    public void hideLoading() {
        int last = items.size() - 1;
        // Removes only a trailing loading row. With an empty list, or any other row last, nothing
        // happens.
        if (last >= 0 && items.get(last).getType() == LOADING) {
            items.remove(last);
            notifyItemRemoved(last);
        }
    }

    public void showEmpty(String text) {
        message = text;
        addRow(NO_RESULT);
    }

    public void showError(String text) {
        message = text;
        addRow(ERROR);
    }

    public void addResults(List results) {
        int start = items.size();
        items.addAll(results);
        // The old size is the first new position: with 20 rows, a page of 10 is inserted at
        // positions 20 to 29.
        notifyItemRangeInserted(start, results.size());
    }

    /**
     * Appends without removing an existing status row, so keeping to a single row depends on
     * calling hideLoading first.
     */
    private void addRow(int type) {
        Photo row = new Photo();
        row.setType(type);
        items.add(row);
        notifyItemInserted(items.size() - 1);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).getType();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == ITEM) return new PhotoAdapter.ItemHolder(inflater.inflate(R.layout.template_photo_child, parent, false));
        // LOADING and ERROR share the footer layout and differ only in which views binding shows.
        int layout = viewType == NO_RESULT ? R.layout.unsplash_photo_child_no_result : R.layout.unsplash_photo_child_loading_footer;
        return new RowHolder(inflater.inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Photo photo = items.get(position);
        if (photo.getType() == ITEM) {
            PhotoAdapter.bindPhoto((PhotoAdapter.ItemHolder) holder, photo, width, height);
            // The photo is captured at bind time, and taps on a row that is being removed are
            // dropped.
            holder.itemView.setOnClickListener(v -> {
                if (holder.getBindingAdapterPosition() != RecyclerView.NO_POSITION)
                    listener.onSearchPhotoClick(photo.getLinks().getDownloadLocation());
            });
            return;
        }
        // A row alone fills the screen; after photos it wraps, across every column.
        StaggeredGridLayoutManager.LayoutParams params = (StaggeredGridLayoutManager.LayoutParams) holder.itemView.getLayoutParams();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = position == 0 ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT;
        params.setFullSpan(true);
        TextView text = holder.itemView.findViewById(R.id.text_view);
        text.setText(message);
        // The no-result layout is left as inflated apart from its text. The other two types toggle
        // the spinner and the text, and they always hide the no-data text and button.
        if (photo.getType() != NO_RESULT) {
            holder.itemView.findViewById(R.id.progress_bar_loading).setVisibility(photo.getType() == LOADING ? View.VISIBLE : View.GONE);
            text.setVisibility(photo.getType() == ERROR ? View.VISIBLE : View.GONE);
            holder.itemView.findViewById(R.id.text_view_no_data).setVisibility(View.GONE);
            holder.itemView.findViewById(R.id.button_view_no_data).setVisibility(View.GONE);
        }
    }

    public interface SearchAdapterListener {
        /** path is the photo's download_location link. */
        void onSearchPhotoClick(String path);
    }

    static class RowHolder extends RecyclerView.ViewHolder {
        RowHolder(View itemView) {
            super(itemView);
        }
    }
}
