/*
 * Holds only the palette row's ViewHolder, which ColorPaletteAdapter creates and binds.
 */
package palette;

import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.privevel.postermaker.R;

/** One palette swatch: a colour circle, and on the first item the custom-colour picker icon. */
public abstract class ColorItemAdapter {
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final View swatch;
        public final AppCompatImageView icon;

        /**
         * Both views are looked up once per inflated row, so binding only restyles them. An id
         * missing from the row layout leaves its field null.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            swatch = itemView.findViewById(R.id.color_swatch);
            icon = itemView.findViewById(R.id.color_icon);
        }
    }
}
