package app.filebrowser;

public abstract class LayoutResources {
    /**
     * These are compile-time constants, so callers inline them; changing a value needs those
     * callers recompiled.
     */
    public static final int fileItemLayoutId = 2131492893;
    public static final int buttonLayoutId = 2131492914;
}
