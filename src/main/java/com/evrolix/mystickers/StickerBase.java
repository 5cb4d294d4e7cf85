/*
 * Declares an abstract class with no members and no behavior.
 */
package com.evrolix.mystickers;

public abstract class StickerBase {

}
