package templates;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.privevel.postermaker.R;
import com.privevel.postermaker.style.extensions.FileUtils2;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import template.TemplateBean;

/**
 * The home screen's grid: either the server's templates or the saved designs. Saved designs have
 * an options button; server items carry their thumbnail's URL.
 */
public class TemplateAdapter extends RecyclerView.Adapter<TemplateAdapter.ViewHolder> {
    private final Context context;
    private final TemplateClickListener listener;
    private final ArrayList<TemplateBean> items = new ArrayList<>();
    /**
     * One flag for the whole list. updateItem also sets it, but redraws only its own row.
     */
    private boolean isServer;

    public TemplateAdapter(Context context, TemplateClickListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void setItems(List list, boolean isServer) {
        this.isServer = isServer;
        items.clear();
        // Copies the elements, so later changes to the caller's list do not reach the adapter.
        items.addAll(list);
        notifyDataSetChanged();
    }

    public List getItems() {
        // Returns the internal list itself, so changes made through it skip the notify calls.
        return items;
    }

    public boolean isEmpty() {
        return items.isEmpty();
    }

    public void removeItem(int position) {
        // The position must be in range, or ArrayList throws IndexOutOfBoundsException.
        items.remove(position);
        notifyItemRemoved(position);
    }

    public void insertItem(int position, TemplateBean template) {
        items.add(position, template);
        notifyItemInserted(position);
    }

    public void updateItem(int position, TemplateBean template, boolean isServer) {
        this.isServer = isServer;
        items.set(position, template);
        notifyItemChanged(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_template, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        TemplateBean template = items.get(position);
        holder.title.setText(template.getTitle());
        String thumb = isServer
                ? template.getThumb()
                : "file://" + new File(new File(FileUtils2.getTemplateDir(context), template.getFolder()), template.getThumb()).getAbsolutePath();
        ImageLoader.getInstance().displayImage(thumb, holder.image);
        holder.options.setVisibility(isServer ? View.GONE : View.VISIBLE);
        // The position is read at tap time and can be NO_POSITION (-1) while the row is being
        // removed.
        holder.itemView.setOnClickListener(v -> listener.onItemClick(holder.getBindingAdapterPosition(), template, isServer));
        holder.options.setOnClickListener(v -> listener.onItemOptions(holder.getBindingAdapterPosition(), template));
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView title;
        final View options;

        ViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.template_image);
            title = itemView.findViewById(R.id.template_title);
            options = itemView.findViewById(R.id.template_options);
        }
    }
}
