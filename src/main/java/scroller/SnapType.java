/*
 * Three alignment choices for a scroll target: its start, its centre or its end.
 */
package scroller;

/** Where a smooth scroll leaves the target item in the list. */
public enum SnapType {
    START, CENTER, END
}
