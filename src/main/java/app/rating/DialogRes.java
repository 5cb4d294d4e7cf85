/*
 * Holds the layout resource ids for the rating dialog and the store chooser sheet.
 */
package app.rating;

import com.privevel.postermaker.R;

public abstract class DialogRes {
    public static final int layoutId = R.layout.rating_dialog;
    public static final int storeChooserLayoutId = R.layout.store_chooser;
}
