/*
 * Holds the fixed values of one bottom-sheet entry for SheetMenuAdapter, which shows the title and
 * icon and hands packageName and component to its listener on a tap. All fields are final and set
 * once in the constructor. Nothing here checks them for null.
 */
package com.photo.multi.picker.media;

import android.content.ComponentName;
import android.graphics.drawable.Drawable;

/** An entry of the picker's bottom sheet: a place of its own (no component) or another app's picker. */
public class PickerFolder {
    private final String packageName;
    private final String title;
    private final ComponentName component;
    private final Drawable icon;

    public PickerFolder(String packageName, String title, ComponentName component, Drawable icon) {
        this.packageName = packageName;
        this.title = title;
        this.component = component;
        this.icon = icon;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getTitle() {
        return title;
    }

    public ComponentName getComponent() {
        return component;
    }

    public Drawable getIcon() {
        return icon;
    }
}
