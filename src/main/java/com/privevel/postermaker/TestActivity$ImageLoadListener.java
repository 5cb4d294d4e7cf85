package com.privevel.postermaker;

import W4.c_2;

import Q4.b_2;

import stickers.StickerType;

import android.graphics.Bitmap;
import android.view.View;

import com.evrolix.mystickers.Sticker;

public final class TestActivity$ImageLoadListener extends c_2 {
    final TestActivity activity;

    TestActivity$ImageLoadListener(TestActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void b(String imageUri, View view, Bitmap bitmap) {
        super.b(imageUri, view, bitmap);
        // A null bitmap adds nothing.
        if(bitmap != null) {
            TestActivity.bindingOf(this.activity).drawView.addSticker(new Sticker(TestActivity.bindingOf(this.activity).drawView, this.activity.getApplicationContext(), imageUri, bitmap).setActive(true).setStickerType(StickerType.LOGO));
        }
    }

    @Override
    public void c(String imageUri, View view, b_2 failReason) {
        super.c(imageUri, view, failReason);
        // Prints only when both failReason and failReason.a() are non-null.
        if(failReason != null && failReason.a() != null) {
            failReason.a().printStackTrace();
        }
    }
}
