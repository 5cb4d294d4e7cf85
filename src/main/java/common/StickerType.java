/*
 * Constant names are saved in templates, so renaming one changes what stored items hold.
 */
package common;

/**
 * Kind of an item on the editor canvas. The name is what the template's item JSON stores under "type".
 */
public enum StickerType {
    TEXT, STICKER, ARTWORK, LOGO
}
