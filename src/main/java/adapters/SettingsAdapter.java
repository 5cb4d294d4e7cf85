/*
 * Builds the settings list from the parallel arrays IDS and TITLES, indexed by position, and
 * reports the tapped row's id rather than its position to OnOptionSelectedListener. Purchase state
 * is read from PurchaseStore each time the upgrade row is bound, so a rebind shows a changed
 * purchase.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.privevel.postermaker.R;
import com.privevel.postermaker.style.extensions.PurchaseStore;

import layout.binding.TwoTextBinding;

/**
 * The settings rows. Each row reports its id (7 upgrade, 0 restore, 1 rate, 2 feedback, 3 more
 * apps, 4 Facebook, 5 Instagram, 6 privacy policy); rows tagged "0" start a group and get a
 * divider above them.
 */
public class SettingsAdapter extends RecyclerView.Adapter<SettingsAdapter.RowHolder> {
    /**
     * Order of the rows; TITLES must have the same length and order, since both are read at the
     * same position and the count comes from IDS.
     */
    private static final int[] IDS = {7, 0, 1, 2, 3, 4, 5, 6};
    private static final int[] TITLES = {R.string.upgrade, R.string.settings_restore, R.string.settings_rate,
            R.string.settings_feedback, R.string.settings_more_apps, R.string.settings_facebook,
            R.string.settings_instagram, R.string.settings_privacy};

    private final Context context;
    private final OnOptionSelectedListener listener;

    public SettingsAdapter(Context context, OnOptionSelectedListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public RowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RowHolder(TwoTextBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false));
    }

    @Override
    public void onBindViewHolder(RowHolder holder, int position) {
        int id = IDS[position];
        holder.binding.titleText.setText(TITLES[position]);
        // Only the upgrade row has a second line: what PRO gives, or that it is owned.
        if (id == 7) {
            holder.binding.subtitleText.setVisibility(View.VISIBLE);
            holder.binding.subtitleText.setText(PurchaseStore.isAllUnlocked(context)
                    ? R.string.activity_settings_label_purchased : R.string.alldisplaydes);
        } else {
            holder.binding.subtitleText.setVisibility(View.GONE);
        }
        // Ids 1, 3 and 6 are tagged "0"; with this order they sit at positions 2, 4 and 7, so
        // those three rows start groups, and every other row gets "1".
        holder.itemView.setTag(id == 1 || id == 3 || id == 6 ? "0" : "1");
        // The lambda captures the local id, so the value reported is fixed at bind time and is
        // replaced when a recycled holder is bound again.
        holder.itemView.setOnClickListener(v -> listener.onOptionSelected(id));
    }

    @Override
    public int getItemCount() {
        return IDS.length;
    }

    static class RowHolder extends RecyclerView.ViewHolder {
        final TwoTextBinding binding;

        RowHolder(TwoTextBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }

    public interface OnOptionSelectedListener {
        void onOptionSelected(int id);
    }
}
