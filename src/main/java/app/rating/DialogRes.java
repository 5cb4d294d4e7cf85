package app.rating;

public abstract class DialogRes {
    /**
     * Compile-time constants, so code using them inlines the values at build time.
     */
    public static final int layoutId = 2131492947;
    public static final int styleId = 2131492908;
}
