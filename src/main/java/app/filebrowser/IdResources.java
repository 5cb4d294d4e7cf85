package app.filebrowser;

public abstract class IdResources {
    /**
     * These are compile-time constants, so callers inline them; changing a value needs those
     * callers recompiled.
     */
    public static final int primaryId = 2131296355;
    public static final int secondaryId = 2131296887;
    public static final int tertiaryId = 2131297110;
}
