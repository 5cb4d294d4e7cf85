package app.filebrowser;

import com.privevel.postermaker.R;

public abstract class IdResources {
    /**
     * These are compile-time constants, so callers inline them; changing a value needs those
     * callers recompiled.
     */
    public static final int appBarId = R.id.app_bar;
    public static final int recyclerViewId = R.id.recycler_view;
    public static final int toolbarId = R.id.toolbar;
}
