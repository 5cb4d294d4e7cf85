/*
 * Holds constants the screens share: a byte salt and the preset canvas sizes, each written as
 * "width x height x title x key". Example: "600 x 200 x Email Header x E" is 600 wide and 200
 * high, and its key E serves as its label, while "2480 x 3508 x A4 Poster x A4" is portrait since
 * its height exceeds its width. Fields are separated by " x ", so a title must not contain that
 * sequence.
 */
package com.privevel.postermaker.style.extensions;

/** Fixed data the screens share. */
public final class SizePresets {
    /** Salt of the licence check's obfuscator. */
    public static final byte[] encodedBytes = {
            -46, 65, 30, -128, -103, -57, 74, -64, 51, 88, -95, -45, 77, -117, -36, -113, -11, 32, -64, 89
    };

    /** "width x height x title x key": the key names the item's icon, or else is its label. */
    public static final String[] sizePresets = {
            "1080 x 1080 x Instagram Post x instagram",
            "1200 x 630 x Facebook Post x facebook",
            "820 x 312 x Facebook Cover x facebook",
            "1280 x 720 x YouTube Thumbnail x youtube",
            "2560 x 1440 x YouTube Channel Art x youtube",
            "1600 x 900 x Twitter Post x twitter",
            "1000 x 1500 x Pinterest Pin x pinterest",
            "1080 x 1920 x Snapchat Geofilter x snapchat",
            "1200 x 627 x LinkedIn Post x linkedin",
            "1200 x 900 x Google Business Post x google",
            "600 x 200 x Email Header x E",
            "1080 x 2340 x Phone Wallpaper x phone",
            "2480 x 3508 x A4 Poster x A4",
            "1800 x 2400 x Poster x Poster",
            "1650 x 1050 x Flyer x Flyer",
    };

    private SizePresets() {
    }
}
