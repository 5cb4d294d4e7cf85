/*
 * Abstract class with no members, so it holds no state or behavior.
 */
package com.privevel.postermaker.style.extensions;

public abstract class PlaceholderTwo {
}
