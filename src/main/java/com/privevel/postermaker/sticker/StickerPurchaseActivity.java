package com.privevel.postermaker.sticker;

import com.privevel.postermaker.app.BaseActivity;

/**
 * Declares no members; all behaviour comes from BaseActivity.
 */
public class StickerPurchaseActivity extends BaseActivity {
}
