/*
 * A callback contract from the layer list to its host. A chosen item arrives typed as either a
 * text sticker or an image sticker, while a deleted one arrives as their common base type.
 */
package helper;

import androidx.recyclerview.widget.RecyclerView;

import com.evrolix.mystickers.Sticker;
import com.evrolix.mystickers.AbstractSticker;
import com.evrolix.mystickers.TextSticker;

/**
 * What the layer list (StickerAdapter) reports: a drag handle pressed, an item chosen, an item deleted.
 */
public interface StickerListener {

    void onStartDrag(RecyclerView.ViewHolder viewHolder, int position);

    void onTextStickerChosen(int position, TextSticker textSticker);

    void onImageStickerChosen(int position, Sticker sticker);

    void onStickerDeleted(int position, AbstractSticker sticker);
}
