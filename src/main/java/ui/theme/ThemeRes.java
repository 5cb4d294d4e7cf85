package ui.theme;

public abstract class ThemeRes {
    /**
     * Compile-time constant, so code using it inlines the value at build time.
     */
    public static final int themeId = 2131886121;
}
