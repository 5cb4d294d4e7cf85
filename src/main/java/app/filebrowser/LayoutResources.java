package app.filebrowser;

import com.privevel.postermaker.R;

public abstract class LayoutResources {
    /**
     * These are compile-time constants, so callers inline them; changing a value needs those
     * callers recompiled.
     */
    public static final int fileItemLayoutId = R.layout.item_file;
    public static final int goBackLayoutId = R.layout.item_go_back;
}
