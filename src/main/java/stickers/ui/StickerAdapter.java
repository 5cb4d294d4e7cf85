/*
 * Turns a list of stickers into RecyclerView cards and routes card taps, popup menu choices,
 * delete confirmations and drag starts to a StickerListener. Each bind captures the sticker and
 * its position in click and touch lambdas, and the popup, dialog and listener calls all act on
 * that captured position. The favorite flag is the sticker's locked state: locked stickers show a
 * filled star and a reduced menu, and a tap on a locked card opens the menu instead of choosing
 * the sticker. setStickerListener must be called before any tap or drag, because the handlers call
 * the listener without a null check.
 */
package stickers.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.evrolix.mystickers.R;
import com.evrolix.mystickers.Sticker;
import com.evrolix.mystickers.AbstractSticker;
import com.evrolix.mystickers.TextSticker;

import java.util.ArrayList;
import java.util.Collections;

import helper.ItemTouchHelperAdapter;
import helper.ItemTouchHelperViewHolder;
import helper.StickerListener;

/**
 * Binds AbstractSticker items, either text or image, to cards with a popup menu, a favorite star and drag
 * support. The list is the caller's own: onItemMove reorders it in place.
 */
public class StickerAdapter extends RecyclerView.Adapter implements ItemTouchHelperAdapter {
    /**
     * getItemCount and every bind read this list directly, so changes the caller makes show up
     * only after a notify call.
     */
    private final ArrayList stickers;
    private final Activity activity;
    /**
     * Null until setStickerListener is called; card taps, popup removals, deletions and drag
     * starts dereference it.
     */
    private StickerListener stickerListener;
    private final int width;
    private final int height;

    /**
     * width and height become the target size for scaled image bitmaps.
     */
    public StickerAdapter(Activity activity, int width, int height, ArrayList stickers) {
        this.activity = activity;
        this.width = width;
        this.height = height;
        this.stickers = stickers;
    }

    /**
     * Ignores taps on a row with no adapter position, such as one being removed. Otherwise it
     * opens the menu at the tapped button, using the position captured at bind time.
     */
    private void onStickerClicked(StickerViewHolder h, AbstractSticker currentSticker, int pos, View v) {
        if (h.getAdapterPosition() == RecyclerView.NO_POSITION) {
            return;
        }

        showPopupMenu(v, currentSticker, pos);

    }

    /**
     * An unlocked sticker goes to the listener by its concrete type; a sticker of neither type is
     * ignored. A locked sticker opens the menu anchored at the row's menu button instead.
     */
    private void onStickerSelected(AbstractSticker currentSticker, int pos, StickerViewHolder h, View v) {
        if (!currentSticker.isLocked()) {
            if (currentSticker instanceof TextSticker) {
                stickerListener.onTextStickerChosen(pos, (TextSticker) currentSticker);
            } else if (currentSticker instanceof Sticker) {
                stickerListener.onImageStickerChosen(pos, (Sticker) currentSticker);
            }
        } else {
            showPopupMenu(StickerViewHolder.getMenuButton(h), currentSticker, pos);
        }
    }

    /**
     * Only ACTION_DOWN starts a drag, so pressing the star begins the drag at once. Returning
     * false leaves the event unconsumed, so the button still gets its normal touch handling.
     */
    private boolean onStickerTouch(StickerViewHolder h, int pos, View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            stickerListener.onStartDrag(h, pos);
        }
        return false;
    }

    /**
     * Closes the menu first, then passes the sticker to the same chosen callbacks that a tap on an
     * unlocked card uses.
     */
    private void onPopupRemove(PopupWindow window, AbstractSticker sticker, int pos, View v) {
        window.dismiss();
        if (sticker instanceof TextSticker) {
            stickerListener.onTextStickerChosen(pos, (TextSticker) sticker);
        } else if (sticker instanceof Sticker) {
            stickerListener.onImageStickerChosen(pos, (Sticker) sticker);
        }

    }

    /**
     * Example with 3 stickers: id 4 fails this check and shows the toast. id 3 passes it, but the
     * loop below finds no index 3, so it still ends in the toast.
     */
    private void onDeleteConfirmed(int id, PopupWindow window, DialogInterface dialog, int which) {
        dialog.dismiss();

        if (id > stickers.size()) {
            Toast.makeText(activity, R.string.sticker_not_exists, Toast.LENGTH_SHORT).show();
            return;
        }

        // The scan finds a match exactly when 0 <= id < size, so a negative id also falls through
        // to the toast.
        int currentPosition = -1;
        for (int i = 0; i < stickers.size(); i++) {
            if (i == id) {
                currentPosition = i;
                break;
            }
        }

        if (currentPosition != -1) {
            window.dismiss();
            // The listener gets the sticker read from the list at id before the row removal is
            // announced, and the popup is closed only on this path.
            stickerListener.onStickerDeleted(id, (AbstractSticker) stickers.get(id));
            onItemDismiss(currentPosition);
        } else {
            Toast.makeText(activity, R.string.sticker_not_exists, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Deletion happens only through the positive button; the negative button closes just the
     * dialog and leaves the popup open.
     */
    private void showDeleteDialog(int id, PopupWindow window, View v) {
        new MaterialAlertDialogBuilder(activity)
                .setTitle(R.string.delete_sticker)
                .setMessage(R.string.confirm_sticker_deletion)
                .setNegativeButton(R.string.dialog_no, (dialog, which) -> {
                    dialog.dismiss();
                })
                .setPositiveButton(R.string.dialog_yes, (dialog, which) -> onDeleteConfirmed(id, window, dialog, which))
                .show();
    }

    /**
     * Favoriting sets the locked flag, and notifyItemChanged rebinds the row so its star switches
     * to the filled icon.
     */
    private void onMarkFavorite(AbstractSticker currentSticker, int pos, PopupWindow window, View v) {
        currentSticker.setLocked(true);
        notifyItemChanged(pos);
        window.dismiss();
    }

    private void onUnmarkFavorite(AbstractSticker currentSticker, int pos, PopupWindow window, View v) {
        currentSticker.setLocked(false);
        notifyItemChanged(pos);
        window.dismiss();
    }

    /**
     * The menu's contents follow the locked flag. An unlocked sticker shows remove, delete, mark
     * favorite and both shadow views. A locked sticker shows only unmark favorite.
     */
    private void showPopupMenu(View v, AbstractSticker sticker, int pos) {
        final PopupWindow pw = new PopupWindow(activity);
        LayoutInflater inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View view = inflater.inflate(R.layout.sticker_context_menu,
                null);

        final Button remove = view.findViewById(R.id.remove);
        final Button favorite = view.findViewById(R.id.mark_favorite);
        final Button unMarkFavorite = view.findViewById(R.id.unmark_favorite);
        final Button delete = view.findViewById(R.id.delete);

        remove.setVisibility(sticker.isLocked() ? View.GONE : View.VISIBLE);
        delete.setVisibility(sticker.isLocked() ? View.GONE : View.VISIBLE);
        favorite.setVisibility(sticker.isLocked() ? View.GONE : View.VISIBLE);
        unMarkFavorite.setVisibility(sticker.isLocked() ? View.VISIBLE : View.GONE);

        view.findViewById(R.id.shadow1).setVisibility(sticker.isLocked() ? View.GONE : View.VISIBLE);
        view.findViewById(R.id.shadow2).setVisibility(!sticker.isLocked() ? View.VISIBLE : View.GONE);

        // Each button's lambda keeps this popup so that its handler can dismiss it.
        remove.setOnClickListener(view1 -> onPopupRemove(pw, sticker, pos, view1));

        delete.setOnClickListener(view12 -> showDeleteDialog(pos, pw, view12));

        favorite.setOnClickListener(view13 -> onMarkFavorite(sticker, pos, pw, view13));

        unMarkFavorite.setOnClickListener(view13 -> onUnmarkFavorite(sticker, pos, pw, view13));

        pw.setFocusable(true);
        pw.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        pw.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        pw.setContentView(view);
        pw.showAsDropDown(v, 0, (int) (v.getY() - v.getHeight() - v.getHeight()), Gravity.CENTER);
        pw.showAsDropDown(v, (int) v.getX(), (int) (v.getPivotY() - v.getHeight() - v.getHeight()),
                Gravity.TOP);
    }

    @Override
    public void onItemDismiss(int position) {
        notifyItemRemoved(position);
    }

    /**
     * Swaps the two entries in the shared list and animates the move. The positions captured in
     * row lambdas stay stale until onItemClear rebinds every row.
     */
    @Override
    public void onItemMove(int fromPos, int toPos) {
        Collections.swap(stickers, fromPos, toPos);
        notifyItemMoved(fromPos, toPos);
    }

    @Override
    public int getItemCount() {
        return stickers.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        bindSticker((StickerViewHolder) holder, i);
    }

    /**
     * Sets every listener again on each bind, because recycled views still hold lambdas for
     * another row's sticker and position.
     */
    public void bindSticker(StickerViewHolder holder, int position) {
        final int pos = position;
        final AbstractSticker currentSticker = (AbstractSticker) stickers.get(pos);

        StickerViewHolder.getFavoriteButton(holder).setIconResource(currentSticker.isLocked() ? R.drawable.ic_star_filled : R.drawable.ic_star_border);

        StickerViewHolder.getMenuButton(holder).setOnClickListener(v -> onStickerClicked(holder, currentSticker, pos, v));

        // Bind model to view
        if (currentSticker instanceof TextSticker) {
            // A text sticker hides the image and shows its text with its color and typeface.
            // Color.parseColor throws on a string it cannot parse, such as an empty one.
            StickerViewHolder.getImageView(holder).setVisibility(View.GONE);

            StickerViewHolder.getTitleView(holder).setVisibility(View.VISIBLE);
            TextSticker textSticker = (TextSticker) currentSticker;
            StickerViewHolder.getTitleView(holder).setText(textSticker.getText());
            StickerViewHolder.getTitleView(holder).setTextColor(Color.parseColor(textSticker.getTextColor()));
            StickerViewHolder.getTitleView(holder).setTypeface(textSticker.getTypeface());
        } else if (currentSticker instanceof Sticker) {
            StickerViewHolder.getTitleView(holder).setVisibility(View.GONE);

            StickerViewHolder.getImageView(holder).setVisibility(View.VISIBLE);
            Sticker imageSticker = (Sticker) currentSticker;
            // Loads a bitmap scaled to the adapter's width and height and skips Glide's memory
            // cache. Any exception is printed, and binding continues with the steps below.
            try {
                Glide.with(StickerViewHolder.getImageView(holder))
                        .load(imageSticker.getScaledBitmap(width, height))
                        .skipMemoryCache(true)
                        .into(StickerViewHolder.getImageView(holder));

            } catch (Exception e) {
                e.printStackTrace();
            }
            StickerViewHolder.getImageView(holder).setScaleType(ImageView.ScaleType.FIT_CENTER);
            // A colorPosition above 0 tints the image with the sticker's color. 0 or less clears
            // any tint a recycled view still carries.
            if (imageSticker.getColorPosition() > 0) {
                StickerViewHolder.getImageView(holder).setColorFilter(Color.parseColor(imageSticker.getTextColor()), PorterDuff.Mode.SRC_ATOP);
            } else {
                StickerViewHolder.getImageView(holder).clearColorFilter();
            }
        }

        StickerViewHolder.getCardView(holder).setOnClickListener(v -> onStickerSelected(currentSticker, pos, holder, v));

        // The drag handle is the favorite button; touches anywhere else on the card do not start a
        // drag.
        StickerViewHolder.getFavoriteButton(holder).setOnTouchListener((v, event) -> onStickerTouch(holder, pos, v, event));
    }

    @Override
    public StickerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with the parent for layout params but leaves the view unattached, since
        // RecyclerView attaches rows itself.
        View cardView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_sticker,
                parent, false);

        return new StickerViewHolder(cardView);

    }

    public void setStickerListener(StickerListener listener) {
        stickerListener = listener;
    }

    /**
     * An inner class, so it can read activity and call the adapter's notifyDataSetChanged.
     */
    class StickerViewHolder extends RecyclerView.ViewHolder implements ItemTouchHelperViewHolder {
        private final TextView titleView;
        private final MaterialCardView cardView;
        private final ImageView imageView;
        private final MaterialButton favoriteButton;
        private final MaterialButton menuButton;

        StickerViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.title);
            cardView = itemView.findViewById(R.id.card_view);
            imageView = itemView.findViewById(R.id.image);
            favoriteButton = itemView.findViewById(R.id.favoriteBtn);
            menuButton = itemView.findViewById(R.id.menuButton);
        }

        static MaterialButton getMenuButton(StickerViewHolder holder) {
            return holder.menuButton;
        }

        static MaterialCardView getCardView(StickerViewHolder holder) {
            return holder.cardView;
        }

        static MaterialButton getFavoriteButton(StickerViewHolder holder) {
            return holder.favoriteButton;
        }

        static ImageView getImageView(StickerViewHolder holder) {
            return holder.imageView;
        }

        static TextView getTitleView(StickerViewHolder holder) {
            return holder.titleView;
        }

        /**
         * Highlights the row while it is dragged; an exception while setting the color is printed
         * and ignored.
         */
        @Override
        public void onItemSelected() {
            try {
                itemView.setBackgroundColor(ContextCompat.getColor(activity.getApplicationContext(), R.color.rowSelected));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onItemClear() {
            // Restores the normal row color when the drag ends.
            itemView.setBackgroundColor(ContextCompat.getColor(activity.getApplicationContext(), R.color.rowNormal));
            // Rows keep the positions they were bound with: rebinding after a drop points them at their new places.
            notifyDataSetChanged();
        }
    }
}
