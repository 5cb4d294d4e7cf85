/*
 * Gathers the resource ids the photo picker uses into Kotlin objects, one per resource type, so
 * picker code names AnimRes.fade_in or StringRes.photo_picker_title instead of using R directly.
 * Most entries point at the app's R class, and a few point at platform android.R resources. Each
 * entry is a plain val rather than a const, so Java callers read it through the object's INSTANCE
 * and a getter, for example AnimRes.INSTANCE.getFade_in().
 */
package com.photo.multi.picker

import com.privevel.postermaker.R

// Resource ids of the photo picker; its resources live in the app's res (values/camera.xml and friends).

object AnimRes {
    /**
     * Both animations are the platform's own, so they need no entry in the app's resources.
     */
    val fade_in = android.R.anim.fade_in
    val fade_out = android.R.anim.fade_out
}

object ColorRes {
    val photo_picker_primary = R.color.photo_picker_primary
    val photo_picker_secondary = R.color.photo_picker_secondary
    val photo_picker_accent = R.color.photo_picker_accent
}

object DrawableRes {
    /**
     * This is a platform menu icon, while the other drawables come from the app.
     */
    val ic_recent = android.R.drawable.ic_menu_recent_history
    val ic_folder = R.drawable.ic_folder
    /**
     * The key's name differs from the resource it points at, ic_back.
     */
    val ic_arrow_back = R.drawable.ic_back
    val placeholder_light = R.drawable.photo_picker_placeholder_light
    val placeholder_dark = R.drawable.photo_picker_placeholder_dark
}

object IdRes {
    val recycler_view_bottom_menu = R.id.recycler_view_bottom_menu
    val sort_date_newest = R.id.sort_date_newest
    val sort_date_oldest = R.id.sort_date_oldest
    val sort_name_asc = R.id.sort_name_asc
    val sort_name_desc = R.id.sort_name_desc
    val sort_size_largest = R.id.sort_size_largest
}

object LayoutRes {
    val photo_picker_bottom_sheet = R.layout.photo_picker_bottom_sheet
}

object MenuRes {
    val photo_picker_menu = R.menu.photo_picker_menu
}

object StringRes {
    val photo_picker_title = R.string.photo_picker_title
    val photo_picker_recent = R.string.photo_picker_recent
    val photo_picker_recent_photos = R.string.photo_picker_recent_photos
    val photo_picker_folder = R.string.photo_picker_folder
    val photo_picker_folder_storage = R.string.photo_picker_folder_storage
    val photo_picker_choose_app = R.string.photo_picker_choose_app
    val photo_picker_permission_status = R.string.photo_picker_permission_status
    val photo_picker_permission_granted = R.string.photo_picker_permission_granted
    val photo_picker_permission_denied = R.string.photo_picker_permission_denied
    val photo_picker_error_pick_image = R.string.photo_picker_error_pick_image
    val photo_picker_storage_rationale = R.string.photo_picker_storage_rationale
}

object StyleRes {
    val PhotoPickerLightTheme = R.style.PhotoPickerLightTheme
    val PhotoPickerDialogTheme = R.style.PhotoPickerDialogTheme
}
