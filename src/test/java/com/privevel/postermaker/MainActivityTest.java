package com.privevel.postermaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.ContextThemeWrapper;
import android.view.View;

import android.Manifest;
import android.app.Activity;
import android.net.Uri;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.evrolix.mystickers.ADrawView;
import com.evrolix.mystickers.Sticker;
import com.evrolix.mystickers.TextSticker;
import com.privevel.postermaker.font.FontStoreActivity2;
import com.privevel.postermaker.sticker.StickerActivity;
import com.privevel.postermaker.app.ApplicationClass;
import com.privevel.postermaker.artwork.ArtworkActivity;
import com.privevel.postermaker.style.extensions.FileUtils2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import common.StickerType;
import template.TemplateBean;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {

    static void png(File file, int w, int h) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    static void waitFor(BooleanSupplier condition) throws Exception {
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /** A saved design as TemplateActivity passes it: a 400x300 background and one logo item. */
    static TemplateBean design() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ((ApplicationClass) context).getImageLoader().seedIfNeeded(context);
        File folder = new File(FileUtils2.getTemplateDir(context), "T1");
        folder.mkdirs();
        png(new File(folder, "bg.png"), 400, 300);
        png(new File(folder, "logo.png"), 40, 20);
        ADrawView source = new ADrawView(new ContextThemeWrapper(context, R.style.AppTheme));
        source.layout(0, 0, 400, 300);
        source.addSticker(new Sticker(source, context, "logo.png", Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888)).setType(StickerType.STICKER));
        TemplateBean template = new TemplateBean("My design", "T1", "bg.png", 400, 300, true, -1002);
        template.setBackground("bg.png");
        template.setItemJson(source.saveStickers(new ArrayList()));
        template.setLayoutBackgroundColor("#000000");
        return template;
    }

    static MainActivity open(TemplateBean template) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("template", template).putExtra("position", 3);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        waitFor(() -> activity.loadingLayout.getVisibility() == View.GONE);
        return activity;
    }

    @Test
    public void opensTheDesignWithItsBackgroundSizeAndItems() throws Exception {
        MainActivity activity = open(design());
        assertEquals(1, activity.drawView.getStickerList().size());
        assertEquals(4.0 / 3.0, activity.canvasWidth / activity.canvasHeight, 0.02);
        assertEquals((int) activity.canvasWidth, activity.drawView.getLayoutParams().width);
        assertNotNull(activity.gpuImageView.capture());
    }

    static void touch(View view, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    /** Ends a panel's slide-in animation, which is when some panels attach their list adapter. */
    static void endAnimation(View panel) {
        Animation animation = panel.getAnimation();
        animation.getTransformation(AnimationUtils_now(), new Transformation());
        animation.getTransformation(AnimationUtils_now() + 10_000, new Transformation());
        shadowOf(Looper.getMainLooper()).idle();
    }

    static long AnimationUtils_now() {
        return android.view.animation.AnimationUtils.currentAnimationTimeMillis();
    }

    static <T extends View> T laidOut(T view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 800);
        return view;
    }

    static Sticker selectLogo(MainActivity activity) {
        Sticker logo = (Sticker) activity.drawView.getStickerList().get(0);
        activity.drawView.setHandlingBean(logo);
        return logo;
    }

    @Test
    public void tabsShowTheirOwnToolsAndTheArtworkTabOpensArtworks() throws Exception {
        MainActivity activity = open(design());
        activity.findViewById(R.id.tab_text).performClick();
        assertTrue(activity.findViewById(R.id.tab_text).isSelected());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tool_btn_add_text).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.tool_btn_adjust).getVisibility());
        activity.findViewById(R.id.tab_artwork).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tool_btn_add_artwork).getVisibility());
        assertEquals(ArtworkActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void moveControlsNudgeWhileHeldAndCentre() throws Exception {
        MainActivity activity = open(design());
        Sticker logo = selectLogo(activity);
        activity.findViewById(R.id.edit_btn_move).performClick();
        float x = logo.getPivot().x, y = logo.getPivot().y;
        View right = activity.findViewById(R.id.img_move_right);
        touch(right, MotionEvent.ACTION_DOWN, 1, 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(120));
        touch(right, MotionEvent.ACTION_UP, 1, 1);
        assertTrue(logo.getPivot().x > x);
        assertEquals(y, logo.getPivot().y, 0.01f);
        touch(activity.findViewById(R.id.img_move_center), MotionEvent.ACTION_DOWN, 1, 1);
        assertEquals(activity.drawView.getWidth() / 2f, logo.getPivot().x, 0.5f);
        assertEquals(activity.drawView.getHeight() / 2f, logo.getPivot().y, 0.5f);
    }

    @Test
    public void rotationRulerTurnsTheItemAndShowsItsAngle() throws Exception {
        MainActivity activity = open(design());
        Sticker logo = selectLogo(activity);
        activity.findViewById(R.id.edit_btn_rotate).performClick();
        laidOut(activity.findViewById(R.id.rv_rotation));
        activity.findViewById(R.id.img_rotate_left).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1f, logo.getRotation(), 0.01f);
        assertEquals("1\u00b0", ((TextView) activity.findViewById(R.id.edit_tv_active)).getText().toString());
    }

    @Test
    public void sizeRulerScalesTheItem() throws Exception {
        MainActivity activity = open(design());
        Sticker logo = selectLogo(activity);
        float width = logo.getScaledWidth();
        activity.findViewById(R.id.edit_btn_zoom).performClick();
        laidOut(activity.findViewById(R.id.circleHomeBottomIndicator));
        activity.findViewById(R.id.ivTextSizePlus).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(width * 1.01f, logo.getScaledWidth(), 0.01f);
    }

    @Test
    public void layerListSelectsLocksAndDeletes() throws Exception {
        MainActivity activity = open(design());
        activity.drawView.clearSelection();
        activity.findViewById(R.id.btn_style).performClick();
        View panel = activity.findViewById(R.id.panel_layers);
        endAnimation(panel);
        RecyclerView list = laidOut(panel.findViewById(R.id.rv_layers));
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        row.findViewById(R.id.card_view).performClick();
        assertSame(activity.drawView.getStickerList().get(0), activity.drawView.getHandlingBean());
        assertNull(activity.findViewById(R.id.panel_layers));

        activity.findViewById(R.id.btn_style).performClick();
        panel = activity.findViewById(R.id.panel_layers);
        endAnimation(panel);
        list = laidOut(panel.findViewById(R.id.rv_layers));
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.menuButton).performClick();
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        popup.findViewById(R.id.delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.drawView.getStickerList().isEmpty());
    }

    @Test
    public void actionButtonsDuplicateFlipAndRemoveAfterConfirming() throws Exception {
        MainActivity activity = open(design());
        Sticker logo = selectLogo(activity);
        activity.firstActionButton.performClick();
        assertEquals(2, activity.drawView.getStickerList().size());
        assertNotSame(logo, activity.drawView.getHandlingBean());
        activity.removeButton.performClick();
        float[] m = new float[9];
        ((Sticker) activity.drawView.getHandlingBean()).getMatrix().getValues(m);
        assertTrue(m[0] < 0);
        activity.doneButton.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, activity.drawView.getStickerList().size());
        assertSame(logo, activity.drawView.getStickerList().get(0));
    }

    @Test
    public void touchSelectsAnItemSwitchesToItsTabAndDrags() throws Exception {
        MainActivity activity = open(design());
        activity.drawView.clearSelection();
        Sticker logo = (Sticker) activity.drawView.getStickerList().get(0);
        float x = logo.getPivot().x, y = logo.getPivot().y;
        touch(activity.drawView, MotionEvent.ACTION_DOWN, x, y);
        touch(activity.drawView, MotionEvent.ACTION_MOVE, x + 10, y + 5);
        touch(activity.drawView, MotionEvent.ACTION_UP, x + 10, y + 5);
        assertSame(logo, activity.drawView.getHandlingBean());
        assertTrue(activity.findViewById(R.id.tab_sticker).isSelected());
        assertEquals(View.VISIBLE, activity.doneButton.getVisibility());
        assertEquals(x + 10, logo.getPivot().x, 0.01f);
        assertEquals(y + 5, logo.getPivot().y, 0.01f);
    }

    @Test
    public void backSavesTheTemplateWithThumbnailAndLeaves() throws Exception {
        TemplateBean template = design();
        ApplicationClass app = (ApplicationClass) RuntimeEnvironment.getApplication();
        template.setTemplateId((int) app.getImageLoader().insertTemplate(template));
        MainActivity activity = open(template);
        selectLogo(activity).setLocked(true);
        activity.getOnBackPressedDispatcher().onBackPressed();
        waitFor(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        TemplateBean saved = (TemplateBean) shadowOf(activity).getResultIntent().getSerializableExtra("template");
        assertEquals(3, shadowOf(activity).getResultIntent().getIntExtra("position", -1));
        ArrayList rows = new ArrayList();
        app.getImageLoader().loadTemplates(rows);
        TemplateBean row = (TemplateBean) rows.get(0);
        assertEquals(saved.getThumb(), row.getThumb());
        assertTrue(row.getItemJson().contains("\"is_locked\":1"));
        assertTrue(new File(activity.currentPath, row.getThumb()).length() > 0);
        assertTrue(new File(activity.currentPath, row.getBackground()).exists());
    }

    static android.app.Dialog typeText(MainActivity activity, String text) {
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.etEntry)).setText(text);
        dialog.findViewById(R.id.tvDone).performClick();
        return dialog;
    }

    static void userSets(View panel, int seekBarId, int progress) {
        SeekBar bar = panel.findViewById(seekBarId);
        bar.setProgress(progress);
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, progress, true);
    }

    @Test
    public void addsTextSkipsBlankTextAndEditsTextTappedAgain() throws Exception {
        MainActivity activity = open(design());
        activity.findViewById(R.id.tool_btn_add_text).performClick();
        assertFalse(typeText(activity, "  ").isShowing());
        assertEquals(1, activity.drawView.getStickerList().size());
        activity.findViewById(R.id.tool_btn_add_text).performClick();
        typeText(activity, "Sale");
        TextSticker text = (TextSticker) activity.drawView.getStickerList().get(1);
        assertEquals("Sale", text.getText());
        activity.drawView.draw(new android.graphics.Canvas(Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888)));
        touch(activity.drawView, MotionEvent.ACTION_DOWN, text.getCenterX(), text.getCenterY());
        touch(activity.drawView, MotionEvent.ACTION_UP, text.getCenterX(), text.getCenterY());
        assertEquals("Sale", ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.etEntry)).getText().toString());
        typeText(activity, "Big sale");
        assertEquals("Big sale", text.getText());
    }

    @Test
    public void textStylePanelsSetColourOpacityStrokeShadowAndAlignment() throws Exception {
        MainActivity activity = open(design());
        activity.findViewById(R.id.tool_btn_add_text).performClick();
        typeText(activity, "Sale");
        TextSticker text = (TextSticker) activity.drawView.getHandlingBean();
        View root = activity.findViewById(R.id.main);
        activity.findViewById(R.id.text_btn_color).performClick();
        laidOut((RecyclerView) activity.findViewById(R.id.rvBorderColor)).findViewHolderForAdapterPosition(3).itemView.performClick();
        assertEquals(3, text.getTextColorPosition());
        userSets(root, R.id.seekbar_opacity, 55);
        assertEquals(200, text.getAlpha());
        activity.findViewById(R.id.edit_btn_stroke).performClick();
        userSets(root, R.id.strokeSizeSeekBar, 50);
        assertEquals(40f, text.getStrokeWidth(), 0.01f);
        activity.findViewById(R.id.edit_btn_shadow).performClick();
        userSets(root, R.id.shadowSizeSeekBar, 100);
        assertEquals(10f, text.getShadowY(), 0.01f);
        activity.findViewById(R.id.edit_btn_text_property).performClick();
        activity.findViewById(R.id.ivLeftAlign).performClick();
        assertEquals(0, text.getTextAlign());
        assertTrue(activity.findViewById(R.id.ivLeftAlign).isSelected());
        userSets(root, R.id.sbLineSpace, 75);
        assertEquals(50f, text.getLineSpacing(), 0.01f);
    }

    @Test
    public void fontPanelSetsTheFontAndTheStoreReopensIt() throws Exception {
        MainActivity activity = open(design());
        activity.findViewById(R.id.tool_btn_add_text).performClick();
        typeText(activity, "Sale");
        TextSticker text = (TextSticker) activity.drawView.getHandlingBean();
        activity.findViewById(R.id.edit_btn_fonts).performClick();
        endAnimation(activity.findViewById(R.id.panel_font));
        laidOut((RecyclerView) activity.findViewById(R.id.rv_font_list)).findViewHolderForAdapterPosition(1).itemView.performClick();
        String font = text.getFontName();
        activity.findViewById(R.id.iv_more).performClick();
        Intent store = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(FontStoreActivity2.class.getName(), store.getComponent().getClassName());
        waitFor(() -> activity.findViewById(R.id.panel_font) == null);
        shadowOf(activity).receiveResult(store, Activity.RESULT_OK, new Intent());
        assertNotNull(activity.findViewById(R.id.panel_font));
        assertEquals(font, text.getFontName());
        assertNotSame("", font);
    }

    @Test
    public void libraryStickerIsCopiedIntoTheDesignAndAdded() throws Exception {
        MainActivity activity = open(design());
        File picked = new File(activity.getCacheDir(), "star.png");
        png(picked, 30, 30);
        activity.findViewById(R.id.tool_btn_add_sticker).performClick();
        Intent library = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(StickerActivity.class.getName(), library.getComponent().getClassName());
        shadowOf(activity).receiveResult(library, Activity.RESULT_OK, new Intent().putExtra("selected_sticker_position", 4).putExtra("image_path", picked.getPath()));
        Sticker star = (Sticker) activity.drawView.getStickerList().get(1);
        assertEquals(StickerType.STICKER, star.getType());
        assertTrue(new File(activity.currentPath, star.getFilePath()).exists());
        activity.findViewById(R.id.tool_btn_add_sticker).performClick();
        assertEquals(4, shadowOf(activity).getNextStartedActivityForResult().intent.getIntExtra("position", -1));
    }

    static void pick(View panel, int listId, int position) {
        laidOut((RecyclerView) panel.findViewById(listId)).findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    @Test
    public void galleryBackgroundIsCroppedInAndResetsFiltersThenRecropsIt() throws Exception {
        MainActivity activity = open(design());
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        activity.selectedFilterPosition = 2;
        activity.findViewById(R.id.tool_btn_background_pick).performClick();
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        File photo = new File(activity.getCacheDir(), "photo.png");
        png(photo, 300, 300);
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        Intent crop = shadowOf(activity).getNextStartedActivityForResult().intent;
        File cropped = new File(activity.currentPath, "cropped.png");
        png(cropped, 200, 200);
        shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("com.yalantis.ucrop.OutputUri", Uri.fromFile(cropped)));
        waitFor(() -> activity.loadingLayout.getVisibility() == View.GONE);
        assertEquals(activity.canvasWidth, activity.canvasHeight, 1);
        assertEquals(-1, activity.selectedFilterPosition);
        activity.findViewById(R.id.edit_btn_crop).performClick();
        assertNotNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void backgroundSettingsApplyAndSurviveSaveAndReopen() throws Exception {
        MainActivity activity = open(design());
        View root = activity.findViewById(R.id.main);
        activity.findViewById(R.id.tool_btn_adjust).performClick();
        pick(root, R.id.rv_category_list, 1);
        pick(root, R.id.rvFilterList, 2);
        activity.findViewById(R.id.tool_btn_overlay).performClick();
        pick(root, R.id.rv_textures, 1);
        userSets(root, R.id.seekbar_texture_strength, 6);
        activity.findViewById(R.id.tool_btn_overlay_tint).performClick();
        pick(root, R.id.rv_overlay_colors, 2);
        userSets(root, R.id.seekbar_overlay_opacity, 4);
        activity.findViewById(R.id.edit_btn_blur).performClick();
        userSets(root, R.id.seekbar, 3);
        activity.findViewById(R.id.tool_btn_layout).performClick();
        pick(root, R.id.rvStroke, 2);
        userSets(root, R.id.seekbar_size, 40);
        int frameHeight = activity.findViewById(R.id.ll_draw).getLayoutParams().height;
        activity.findViewById(R.id.tool_btn_layout_color).performClick();
        pick(root, R.id.rvRadius, 3);
        String colour = activity.backgroundColor;
        for (int i = 0; i < 5 && activity.loadingLayout.getVisibility() != View.VISIBLE; i++) {
            activity.getOnBackPressedDispatcher().onBackPressed();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        }
        waitFor(activity::isFinishing);
        MainActivity reopened = open((TemplateBean) shadowOf(activity).getResultIntent().getSerializableExtra("template"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, reopened.categoryAdapter.getSelectedPosition());
        assertEquals(2, reopened.filterAdapter.getSelectedPosition());
        assertEquals(1, reopened.textureAdapter.getSelectedPosition());
        assertEquals(6, reopened.filterValue);
        assertEquals(2, reopened.alignSelector.getSelectedPosition());
        assertEquals(4, reopened.contrast);
        assertEquals(3, reopened.intensityValue);
        assertEquals(2, reopened.layoutMode);
        assertEquals(40, reopened.saturation);
        assertEquals(frameHeight, reopened.findViewById(R.id.ll_draw).getLayoutParams().height);
        assertEquals(3, reopened.borderColor);
        assertEquals(colour, reopened.backgroundColor);
    }
}
