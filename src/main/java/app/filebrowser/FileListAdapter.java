/*
 * Shows one directory's entries in a RecyclerView and forwards taps to a FileActionListener.
 * setDirectory replaces the list with the sorted children of a directory. A null, unreadable or
 * empty directory instead gives a list holding a single null entry. For that lone null,
 * getItemViewType returns 0, so onCreateViewHolder builds a full-size go-back button instead of
 * file rows. Each file row gets an icon chosen by file type and a click handler that calls exactly
 * one listener method. A null listener turns every tap into a no-op.
 */
package app.filebrowser;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.databinding.ItemFileBinding;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.color.MaterialColors;
import com.privevel.postermaker.style.AppDrawables;
import com.privevel.postermaker.style.AppFonts;
import com.privevel.postermaker.style.AppStrings;

import java.io.File;
import java.util.ArrayList;

import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;

public final class FileListAdapter extends RecyclerView.Adapter {
    private final FileActionListener listener;
    /**
     * Holds File entries with a raw type, so onBindViewHolder casts each element back to File;
     * setDirectory either refills it or swaps in a new one-element list.
     */
    private ArrayList files;


    /**
     * Keeps the inflated item_file binding so each bind can reach the row's button directly.
     */
    public final class FileViewHolder extends RecyclerView.ViewHolder    {
        private final ItemFileBinding binding;

        public FileViewHolder(ItemFileBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }

        public final ItemFileBinding getBinding() {
            return binding;
        }
    }
    /**
     * Builds the go-back row in code instead of inflating a layout: a themed MaterialButton with
     * its icon above the text, centred in a frame.
     */
    public final class ButtonViewHolder extends RecyclerView.ViewHolder {
        public ButtonViewHolder(FrameLayout frameLayout) {
            super(frameLayout);
            // The go-back row fills the whole list area.
            frameLayout.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            MaterialButton materialButton = new MaterialButton(frameLayout.getContext());
            materialButton.setElevation(0.0f);
            // MaterialColors resolves the theme attribute from the button's context and falls back
            // to gray when the theme lacks it.
            materialButton.setBackgroundColor(MaterialColors.getColor(materialButton, com.privevel.postermaker.R.attr.colorSurface, Color.GRAY));
            materialButton.setTypeface(ResourcesCompat.getFont(this.itemView.getContext(), AppFonts.app_font));
            materialButton.setText(AppStrings.go_back);
            materialButton.setIconResource(AppDrawables.ic_back);
            // In sp, so the text size follows the user's font scale.
            materialButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0f);
            materialButton.setTextColor(MaterialColors.getColor(materialButton, com.privevel.postermaker.R.attr.colorOnSurface, Color.GRAY));
            materialButton.setGravity(Gravity.CENTER);
            materialButton.setIconGravity(MaterialButton.ICON_GRAVITY_TOP);
            // 56 dp goes through FileUtils2, which scales by the screen's horizontal xdpi.
            materialButton.setIconSize(FileUtils2.viewDpToPx(materialButton, 56));
            materialButton.setIconTint(ColorStateList.valueOf(MaterialColors.getColor(materialButton, com.privevel.postermaker.R.attr.colorOnSurface, Color.DKGRAY)));

            materialButton.setOnClickListener(v -> {
                onButtonClick(FileListAdapter.this, v);
            });

            // Centres the button in the full-size frame.
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.CENTER;
            frameLayout.addView(materialButton, layoutParams);
        }

        /**
         * Reads the adapter's listener at tap time, so a null listener leaves the tap with no
         * effect.
         */
        private static final void onButtonClick(FileListAdapter fileListAdapter, View view) {
            FileActionListener fileActionListener = fileListAdapter.listener;
            if (fileActionListener != null) {
                fileActionListener.onBackClick();
            }
        }
    }

    public FileListAdapter(FileActionListener listener) {
        this.listener = listener;
        this.files = new ArrayList();
    }

    /**
     * Checks run in the order directory, font, zip, anything else, and each branch returns, so one
     * tap reaches one listener method; a directory named fonts.zip still goes to onDirectoryClick.
     * Taps are dropped when the holder no longer has an adapter position, such as during a
     * refresh, or when there is no listener.
     */
    private static final void onItemClick(RecyclerView.ViewHolder holder, FileListAdapter fileListAdapter, File file, View view) {
        if (holder.getAdapterPosition() != RecyclerView.NO_POSITION && fileListAdapter.listener != null){
            if (file.isDirectory()) {
                // The adapter passes null as the Parcelable argument.
                fileListAdapter.listener.onDirectoryClick(file, null);
                return;
            }
            if (FileUtils2.isFontFile(file)) {
                fileListAdapter.listener.onFontClick(file);
                return;
            }
            if (FileUtils2.isZipFile(file)) {
                fileListAdapter.listener.onZipClick(file);
                return;
            }
            fileListAdapter.listener.onFileClick(file);
        }

    }

    /**
     * For a null directory, or one whose listFiles returns null because it is not a directory or
     * cannot be read, the list becomes [null]. An empty directory ends the same way after the size
     * check.
     */
    public final void setDirectory(File file) {
        File[] listFiles;
        if (file == null || (listFiles = file.listFiles()) == null) {
            this.files = CollectionsKt.arrayListOf((File) null);
        } else {
            this.files.clear();
            // File's natural order compares abstract pathnames; on a case-sensitive file system
            // the children c, B.zip and a.ttf sort as B.zip, a.ttf, c, because uppercase letters
            // sort before lowercase.
            this.files.addAll(ArraysKt.sorted((Comparable[]) listFiles));
            if (this.files.size() == 0) {
                this.files = CollectionsKt.arrayListOf((File) null);
            }
        }
        // A full refresh is needed because both the row count and the view type can change at
        // once.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return files.size();
    }

    // A single null entry stands for an empty or unreadable directory and is shown as a button
    @Override
    public int getItemViewType(int i) {
        // Type 0 only when the list is exactly [null]; with two or more files every position gets
        // type 1. The position argument is not consulted, so all rows share one type.
        return (files.size() != 1 || files.get(0) != null) ? 1 : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        // Go-back holders need no binding; only file rows are filled in here.
        if (holder instanceof FileViewHolder) {
            File file = (File) files.get(i);
            if (file != null) {
                if (file.isDirectory()) {
                    FileViewHolder fileViewHolder = (FileViewHolder) holder;
                    // Alpha is set in every branch because holders are recycled; a row that last
                    // showed a dimmed plain file would otherwise stay at 0.65.
                    fileViewHolder.getBinding().getRoot().setAlpha(1.0f);
                    fileViewHolder.getBinding().button.setIconResource(AppDrawables.ic_folder);
                    fileViewHolder.getBinding().button.setText(file.getName());
                } else {
                    FileViewHolder fileViewHolder2 = (FileViewHolder) holder;
                    fileViewHolder2.getBinding().button.setText(file.getName());
                    if (FileUtils2.isZipFile(file)) {
                        fileViewHolder2.getBinding().getRoot().setAlpha(1.0f);
                        fileViewHolder2.getBinding().button.setIconResource(AppDrawables.ic_zip);
                    } else {
                        // OTF is tested before TTF, and each has its own icon; files of any other
                        // type fall through to the dimmed generic file icon.
                        if (FileUtils2.isOtfFile(file)) {
                            fileViewHolder2.getBinding().getRoot().setAlpha(1.0f);
                            fileViewHolder2.getBinding().button.setIconResource(AppDrawables.ic_otf);
                        } else if (FileUtils2.isTtfFile(file)) {
                            fileViewHolder2.getBinding().getRoot().setAlpha(1.0f);
                            fileViewHolder2.getBinding().button.setIconResource(AppDrawables.ic_ttf);
                        } else {
                            fileViewHolder2.getBinding().getRoot().setAlpha(0.65f);
                            fileViewHolder2.getBinding().button.setIconResource(AppDrawables.ic_file);
                        }

                    }
                }
                // The listener is set again on each bind, so a recycled row reports the file it
                // now shows.
                holder.itemView.setOnClickListener(v -> onItemClick(holder, this, file, v));
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Type 0 is the go-back row. Any other type inflates item_file without attaching it to the
        // parent, because the RecyclerView attaches the row itself.
        if (i == 0) {
            Context context = viewGroup.getContext();
            return new ButtonViewHolder(new FrameLayout(context));
        } else {
            ItemFileBinding binding = ItemFileBinding.inflate(LayoutInflater.from(viewGroup.getContext()), viewGroup, false);
            return new FileViewHolder(binding);
        }
    }
}
