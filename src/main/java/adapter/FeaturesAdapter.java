/*
 * Shows a fixed list of string resources as coloured text cards: FEATURES gives each card's text,
 * COLORS its background, matched by position, and the item count comes from FEATURES alone.
 */
package adapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.privevel.postermaker.R;

/** The PRO features shown as a row of cards on the upgrade screen. */
public class FeaturesAdapter extends RecyclerView.Adapter<FeaturesAdapter.FeatureHolder> {
    private static final int[] FEATURES = {R.string.feature_artwork, R.string.feature_stickers,
            R.string.feature_fonts, R.string.feature_no_ads};
    /**
     * Background of each card, indexed like FEATURES; onBindViewHolder reads COLORS[position] for
     * every position below FEATURES.length, so the two arrays must stay the same length.
     */
    private static final int[] COLORS = {0xFF3F51B5, 0xFF009688, 0xFF9C27B0, 0xFFF44336};

    @Override
    public FeatureHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FeatureHolder((TextView) LayoutInflater.from(parent.getContext()).inflate(R.layout.item_pro_feature, parent, false));
    }

    @Override
    public void onBindViewHolder(FeatureHolder holder, int position) {
        holder.text.setText(FEATURES[position]);
        holder.text.setBackgroundColor(COLORS[position]);
    }

    @Override
    public int getItemCount() {
        return FEATURES.length;
    }

    static class FeatureHolder extends RecyclerView.ViewHolder {
        final TextView text;

        FeatureHolder(TextView text) {
            super(text);
            this.text = text;
        }
    }
}
