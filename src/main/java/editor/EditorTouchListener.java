/*
 * Defines the callbacks from the editor canvas to its host, one method per touch, selection or
 * gesture event. An implementer must provide all of them.
 */
package editor;

import com.evrolix.mystickers.Sticker;
import com.evrolix.mystickers.TextSticker;

/**
 * What the editor canvas (ADrawView) reports about touches, selection and gestures on its items.
 */
public interface EditorTouchListener {

    void onStickerReleased(Sticker sticker);

    void onStickerSelected(Sticker sticker);

    void onTextTouched(TextSticker textSticker);

    void onTextEditRequested(TextSticker textSticker);

    void onSelectionCleared();

    void onWatermarkTouched(float x, float y);

    void onRotationChanged(float angle);

    void onZoomChanged(double zoomLevel);

    void onTextSelected(TextSticker textSticker);

    /**
     * Angle and zoom arrive together here as floats, while onZoomChanged reports zoom alone as a
     * double.
     */
    void onGestureUpdate(float angle, float zoomLevel);
}
