package app.filebrowser;

/**
 * Declaration order fixes ordinal(): PENDING 0, RUNNING 1, FINISHED 2. Reordering changes any
 * ordinal-based comparison or storage.
 */
public enum TaskState {
    PENDING,
    RUNNING,
    FINISHED
}
