/*
 * Lists PickerFolder entries in a bottom sheet. Each row is a single TextView with its icon drawn
 * at the start and sized in code. Rows at positions below folderCount get their icons tinted with
 * the text colour, while later rows keep their own icon colours. A tap passes the entry's package
 * name and component to SheetMenuListener.
 */
package com.photo.multi.picker.adapter;

import android.content.ComponentName;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.photo.multi.picker.media.PickerFolder;

import java.util.ArrayList;

/** The bottom sheet's rows: the picker's own places first (folderCount of them, icons tinted), then other apps. */
public class SheetMenuAdapter extends RecyclerView.Adapter<SheetMenuAdapter.Holder> {
    public interface SheetMenuListener {
        void onMenuItemSelected(String packageName, ComponentName componentName);
    }

    private final Context context;
    /**
     * The caller's list is kept as given, not copied, and the adapter has no setter, so the caller
     * must notify the adapter after changing the list.
     */
    private final ArrayList<PickerFolder> folders;
    private final int folderCount;
    private final int color;
    private final SheetMenuListener listener;

    public SheetMenuAdapter(Context context, ArrayList<PickerFolder> folders, int folderCount, int color, SheetMenuListener listener) {
        this.context = context;
        this.folders = folders;
        this.folderCount = folderCount;
        this.color = color;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return folders.size();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        float density = context.getResources().getDisplayMetrics().density;
        TextView row = new TextView(context);
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Math.round(56 * density)));
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setPadding(Math.round(16 * density), 0, Math.round(16 * density), 0);
        row.setCompoundDrawablePadding(Math.round(24 * density));
        row.setTextColor(color);
        return new Holder(row);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        PickerFolder folder = folders.get(position);
        TextView row = (TextView) holder.itemView;
        row.setText(folder.getTitle());
        Drawable icon = folder.getIcon();
        if (icon != null) {
            // mutate gives this drawable its own state, so the tint and bounds set here do not
            // spread to other drawables from the same resource.
            icon = icon.mutate();
            int size = Math.round(24 * context.getResources().getDisplayMetrics().density);
            // setCompoundDrawablesRelative draws with the drawable's existing bounds, so the
            // bounds are set to 24dp square first.
            icon.setBounds(0, 0, size, size);
            // With folderCount 2, rows 0 and 1 are tinted and rows from 2 onward get a null
            // filter, which clears any earlier tint.
            icon.setColorFilter(position < folderCount ? new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN) : null);
        }
        // A null icon leaves the row with no drawable, which also removes an icon left on a
        // recycled row.
        row.setCompoundDrawablesRelative(icon, null, null, null);
        row.setOnClickListener(v -> listener.onMenuItemSelected(folder.getPackageName(), folder.getComponent()));
    }

    static class Holder extends RecyclerView.ViewHolder {
        Holder(TextView row) {
            super(row);
        }
    }
}
