/*
 * An empty activity that takes all its behavior from BaseActivity.
 */
package com.privevel.postermaker.sticker;

import app.common.BaseActivity;

public class StickerPurchaseActivity extends BaseActivity {
}
