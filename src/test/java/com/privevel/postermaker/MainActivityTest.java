/*
 * Robolectric tests with native graphics that drive the poster editor, MainActivity, the way a
 * user would and check what it produces. design() writes a saved design to disk, and open() starts
 * the editor on it and waits until loading ends. Helpers then click, touch, drag seek bars and
 * answer dialogs, and each one idles the main looper so posted work runs before the assertions.
 * Results are read from the draw view's sticker list, the activity's fields, its result intent,
 * the template rows stored by the image loader, and files in the design folder or in the Gallery
 * provider. Tests that reopen a design need its row inserted before the first open, so that
 * leaving with back updates that row.
 */
package com.privevel.postermaker;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.view.ContextThemeWrapper;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.evrolix.mystickers.ADrawView;
import com.evrolix.mystickers.Sticker;
import com.evrolix.mystickers.TextSticker;
import com.google.android.gms.ads.MobileAds;
import com.privevel.postermaker.app.ApplicationClass;
import com.privevel.postermaker.artwork.ArtworkActivity;
import com.privevel.postermaker.font.FontStoreActivity2;
import com.privevel.postermaker.font.beans.FontBean;
import com.privevel.postermaker.preview.PreviewActivity;
import com.privevel.postermaker.settings.UpgradeToProActivity;
import com.privevel.postermaker.sticker.StickerActivity;
import com.privevel.postermaker.style.extensions.FileUtils2;
import com.privevel.postermaker.style.extensions.PurchaseStore;
import com.privevel.postermaker.style.views.WatermarkInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import common.StickerType;
import fontpicker.FontAdapter;
import pub.devrel.easypermissions.AppSettingsDialogHolderActivity;
import template.TemplateBean;

/** The editor's jobs, started as TemplateActivity starts it (extras "template" and "position"). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {

    /**
     * Writes a blank, fully transparent w by h PNG. The quality argument of 100 has no effect for
     * PNG, which is lossless.
     */
    static void png(File file, int w, int h) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * Polls the condition up to 250 times, sleeping 20 ms and idling the main looper each time,
     * which is about five seconds of wall time. The final assertion fails the test if the
     * condition never held.
     */
    static void waitFor(BooleanSupplier condition) throws Exception {
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            idle(0);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** A saved design: a 400x300 background and one logo item. */
    static TemplateBean design() throws Exception {
        // Seeds the image loader first, so its store exists before the editor or the test reads or
        // inserts template rows.
        Context context = RuntimeEnvironment.getApplication();
        ((ApplicationClass) context).getImageLoader().seedIfNeeded(context);
        // Every design lives in the folder "T1" under the template directory. Because of this,
        // tests that delete or crop files address that same folder through currentPath or
        // FileUtils2.
        File folder = new File(FileUtils2.getTemplateDir(context), "T1");
        folder.mkdirs();
        png(new File(folder, "bg.png"), 400, 300);
        png(new File(folder, "logo.png"), 40, 20);
        // The source view is themed and laid out at the background's 400x300 size so the logo is
        // placed on a canvas of the right size. Only its serialized items are kept.
        ADrawView source = new ADrawView(new ContextThemeWrapper(context, R.style.AppTheme));
        source.layout(0, 0, 400, 300);
        source.addSticker(new Sticker(source, context, "logo.png", Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888)).setType(StickerType.STICKER));
        // The 400 by 300 values here match the background PNG, and the test that opens the design
        // checks this ratio, 4/3, in the editor's canvas.
        TemplateBean template = new TemplateBean("My design", "T1", "bg.png", 400, 300, true, -1002);
        template.setBackground("bg.png");
        // The item JSON holds the single logo sticker, so every editor opened on this design
        // starts with exactly one item at index 0.
        template.setItemJson(source.saveStickers(new ArrayList()));
        template.setLayoutBackgroundColor("#000000");
        return template;
    }

    static MainActivity open(TemplateBean template) throws Exception {
        // Position 3 is carried through to the result intent, where the back-saves test expects it
        // unchanged.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("template", template).putExtra("position", 3);
        // setup() runs create, start and resume. Loading continues after that, so the method waits
        // for the loading layout to be gone before any test touches the views.
        MainActivity a = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        waitFor(() -> a.loadingLayout.getVisibility() == View.GONE);
        return a;
    }

    static void idle(long ms) {
        // Robolectric's main looper is paused, so posted runnables and delayed handlers run only
        // when this advances its clock. For example, idle(120) lets a hold-to-repeat control fire
        // for 120 ms of virtual time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static void click(Activity a, int id) {
        // performClick does not run work that the click handler posts, so each click is followed
        // by an idle.
        a.findViewById(id).performClick();
        idle(0);
    }

    static void touch(View view, int action, float x, float y) {
        // The down time and event time are the same moment with meta state 0. That is enough for
        // the views' touch handling, which reads only the action and coordinates.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    /** Some panels attach their list when the slide-in ends. */
    static void endAnimation(View panel) {
        // Only views that are still animating have an Animation. Without one, the helper just
        // idles.
        Animation animation = panel.getAnimation();
        if (animation != null) {
            long now = AnimationUtils.currentAnimationTimeMillis();
            // The first call starts the animation at now. The second call, 10 seconds later, is
            // past any slide-in's duration, so the animation ends and its end listener runs,
            // attaching the panel's list.
            animation.getTransformation(now, new Transformation());
            animation.getTransformation(now + 10_000, new Transformation());
        }
        idle(0);
    }

    static <T extends View> T laidOut(T view) {
        // Measures and lays out exactly at 480x800. A RecyclerView creates no view holders until
        // it is laid out, and findViewHolderForAdapterPosition would return null without this.
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 800);
        return view;
    }

    static void pick(Activity a, int listId, int position) {
        // Taps the whole row view at the adapter position, as a user choosing an entry would.
        laidOut((RecyclerView) a.findViewById(listId)).findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    static void userSets(Activity a, int seekBarId, int progress) {
        SeekBar bar = a.findViewById(seekBarId);
        // setProgress alone reports the change with fromUser false. The listener is then called
        // again with fromUser true, so handlers that react only to user changes still apply the
        // value.
        bar.setProgress(progress);
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, progress, true);
    }

    static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
    }

    static Dialog typeText(String text) {
        // Fills the text entry dialog and presses its done view. The dialog is returned so callers
        // can check whether it closed.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.etEntry)).setText(text);
        dialog.findViewById(R.id.tvDone).performClick();
        return dialog;
    }

    static Sticker selectLogo(MainActivity a) {
        // The design's logo is always the first item. Making it the handling bean selects it
        // directly, without going through touch hit-testing.
        Sticker logo = (Sticker) a.drawView.getStickerList().get(0);
        a.drawView.setHandlingBean(logo);
        return logo;
    }

    static TextSticker addText(MainActivity a, String text) {
        // Adding text opens the entry dialog, and after done the new TextSticker is left as the
        // selected item.
        click(a, R.id.tool_btn_add_text);
        typeText(text);
        return (TextSticker) a.drawView.getHandlingBean();
    }

    static Intent nextForResult(Activity a, Class<?> screen) {
        // Takes the next activity started for result off the queue, so a later call sees the one
        // after it, and checks which screen it targets.
        Intent intent = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void opensTheDesignWithItsBackgroundSizeAndItems() throws Exception {
        // The editor rebuilds the one saved item. The canvas keeps the background's 4:3 shape
        // within 0.02, and the image view can render a capture.
        MainActivity a = open(design());
        assertEquals(1, a.drawView.getStickerList().size());
        assertEquals(4.0 / 3.0, a.canvasWidth / a.canvasHeight, 0.02);
        assertNotNull(a.gpuImageView.capture());
    }

    @Test
    public void tabsShowTheirOwnToolsAndTheArtworkTabOpensArtworks() throws Exception {
        MainActivity a = open(design());
        // The text tab shows only its own tools. The adjust tool is hidden while the add-text tool
        // is visible.
        click(a, R.id.tab_text);
        assertTrue(a.findViewById(R.id.tab_text).isSelected());
        assertEquals(View.VISIBLE, a.findViewById(R.id.tool_btn_add_text).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.tool_btn_adjust).getVisibility());
        // Selecting the artwork tab itself starts the artwork screen for result; no further tool
        // click happens before the check.
        click(a, R.id.tab_artwork);
        assertEquals(View.VISIBLE, a.findViewById(R.id.tool_btn_add_artwork).getVisibility());
        nextForResult(a, ArtworkActivity.class);
    }

    @Test
    public void moveControlsNudgeWhileHeldAndCentre() throws Exception {
        MainActivity a = open(design());
        Sticker logo = selectLogo(a);
        // The move control works on whichever item is selected, which is why the logo is selected
        // first.
        click(a, R.id.edit_btn_move);
        float x = logo.getPivot().x;
        // Holding the right arrow for 120 ms of looper time, between down and up, must move the
        // pivot to the right at least once.
        touch(a.findViewById(R.id.img_move_right), MotionEvent.ACTION_DOWN, 1, 1);
        idle(120);
        touch(a.findViewById(R.id.img_move_right), MotionEvent.ACTION_UP, 1, 1);
        assertTrue(logo.getPivot().x > x);
        // Centring happens on the down event alone and puts the pivot at half the draw view's
        // width and height, within half a pixel.
        touch(a.findViewById(R.id.img_move_center), MotionEvent.ACTION_DOWN, 1, 1);
        assertEquals(a.drawView.getWidth() / 2f, logo.getPivot().x, 0.5f);
        assertEquals(a.drawView.getHeight() / 2f, logo.getPivot().y, 0.5f);
    }

    @Test
    public void rulersTurnAndScaleTheItem() throws Exception {
        MainActivity a = open(design());
        Sticker logo = selectLogo(a);
        float width = logo.getScaledWidth();
        click(a, R.id.edit_btn_rotate);
        // The rotation ruler and the zoom indicator are laid out before their buttons are pressed,
        // so the controls have a size to work with.
        laidOut(a.findViewById(R.id.rv_rotation));
        // One press of rotate-left sets the rotation to 1 degree, and the active label shows "1°".
        click(a, R.id.img_rotate_left);
        assertEquals(1f, logo.getRotation(), 0.01f);
        assertEquals("1\u00b0", ((TextView) a.findViewById(R.id.edit_tv_active)).getText().toString());
        click(a, R.id.edit_btn_zoom);
        laidOut(a.findViewById(R.id.circleHomeBottomIndicator));
        // One press of plus scales the item by 1 percent, so the scaled width becomes width times
        // 1.01.
        click(a, R.id.ivTextSizePlus);
        assertEquals(width * 1.01f, logo.getScaledWidth(), 0.01f);
    }

    @Test
    public void layerListSelectsAndDeletes() throws Exception {
        MainActivity a = open(design());
        // Nothing is selected at the start, so the selection checked after the row tap can only
        // come from the layer list.
        a.drawView.clearSelection();
        for (int step = 0; step < 2; step++) {
            // The panel is opened again on each pass, because tapping a row in the first pass
            // removes it from the hierarchy.
            click(a, R.id.btn_style);
            endAnimation(a.findViewById(R.id.panel_layers));
            View row = laidOut((RecyclerView) a.findViewById(R.id.rv_layers)).findViewHolderForAdapterPosition(0).itemView;
            if (step == 0) {
                row.findViewById(R.id.card_view).performClick();
                assertSame(a.drawView.getStickerList().get(0), a.drawView.getHandlingBean());
                // After a row tap the panel view is gone, and findViewById returns null.
                assertNull(a.findViewById(R.id.panel_layers));
            } else {
                row.findViewById(R.id.menuButton).performClick();
                // The row menu is a PopupWindow, so the delete entry is found through the
                // application shadow's latest popup, not through the activity's views.
                shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.delete).performClick();
                confirm();
                // Deleting the only item after confirming leaves an empty sticker list.
                assertTrue(a.drawView.getStickerList().isEmpty());
            }
        }
    }

    @Test
    public void layerListDragByTheHandleReordersTheItems() throws Exception {
        MainActivity a = open(design());
        TextSticker text = addText(a, "Sale");
        click(a, R.id.btn_style);
        endAnimation(a.findViewById(R.id.panel_layers));
        RecyclerView list = laidOut((RecyclerView) a.findViewById(R.id.rv_layers));
        // Only the handle view starts a drag, so the touch is placed at the handle's centre, in
        // coordinates relative to the list.
        View handle = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.favoriteBtn);
        int[] at = new int[2], origin = new int[2];
        handle.getLocationInWindow(at);
        list.getLocationInWindow(origin);
        float x = at[0] - origin[0] + handle.getWidth() / 2f, y = at[1] - origin[1] + handle.getHeight() / 2f;
        // One row height is the step. Four moves of a third of a row, each after 20 ms of looper
        // time, travel 4/3 of a row, past the neighbouring row.
        int step = list.getChildAt(0).getHeight();
        touch(list, MotionEvent.ACTION_DOWN, x, y);
        for (int i = 1; i <= 4; i++) {
            idle(20);
            touch(list, MotionEvent.ACTION_MOVE, x, y - i * step / 3f);
        }
        touch(list, MotionEvent.ACTION_UP, x, y - 4 * step / 3f);
        // After the drop, the text is the first item in the draw view's list, so the drag
        // reordered the stickers as well as the rows.
        assertSame(text, a.drawView.getStickerList().get(0));
        // The 500 ms idle lets the list settle after the drop, before its row at position 0 is
        // used to delete the text.
        idle(500);
        laidOut(list).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.menuButton).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.delete).performClick();
        confirm();
        assertFalse(a.drawView.getStickerList().contains(text));
    }

    @Test
    public void actionButtonsDuplicateFlipAndRemoveAfterConfirming() throws Exception {
        MainActivity a = open(design());
        Sticker logo = selectLogo(a);
        // Duplicating adds a second item and moves the selection to the copy, not to the original
        // logo.
        a.copyButton.performClick();
        assertEquals(2, a.drawView.getStickerList().size());
        assertNotSame(logo, a.drawView.getHandlingBean());
        a.flipButton.performClick();
        float[] m = new float[9];
        ((Sticker) a.drawView.getHandlingBean()).getMatrix().getValues(m);
        // Index 0 of the 3x3 matrix values is the x scale, which turns negative once the item is
        // mirrored horizontally.
        assertTrue(m[0] < 0);
        // Deleting after confirmation removes the selected copy and leaves the original as the
        // only item.
        a.deleteButton.performClick();
        confirm();
        assertEquals(1, a.drawView.getStickerList().size());
        assertSame(logo, a.drawView.getStickerList().get(0));
    }

    @Test
    public void touchSelectsAnItemSwitchesToItsTabAndDrags() throws Exception {
        MainActivity a = open(design());
        a.drawView.clearSelection();
        Sticker logo = (Sticker) a.drawView.getStickerList().get(0);
        float x = logo.getPivot().x, y = logo.getPivot().y;
        // A press at the pivot, a 10 by 5 pixel move and a release select the item. The pivot
        // follows the move exactly, within 0.01.
        touch(a.drawView, MotionEvent.ACTION_DOWN, x, y);
        touch(a.drawView, MotionEvent.ACTION_MOVE, x + 10, y + 5);
        touch(a.drawView, MotionEvent.ACTION_UP, x + 10, y + 5);
        assertSame(logo, a.drawView.getHandlingBean());
        // Touching a sticker-type item switches to the sticker tab and shows the action buttons.
        assertTrue(a.findViewById(R.id.tab_sticker).isSelected());
        assertEquals(View.VISIBLE, a.deleteButton.getVisibility());
        assertEquals(x + 10, logo.getPivot().x, 0.01f);
        assertEquals(y + 5, logo.getPivot().y, 0.01f);
    }

    @Test
    public void backSavesTheTemplateWithThumbnailAndLeaves() throws Exception {
        TemplateBean template = design();
        ApplicationClass app = (ApplicationClass) RuntimeEnvironment.getApplication();
        // The row is inserted first, so the back press updates this row and loadTemplates returns
        // it at index 0.
        template.setTemplateId((int) app.getImageLoader().insertTemplate(template));
        MainActivity a = open(template);
        // The lock is set after opening, so the saved JSON must carry "is_locked":1 from the live
        // item.
        selectLogo(a).setLocked(true);
        a.getOnBackPressedDispatcher().onBackPressed();
        // Back does not finish at once; the save runs first, and the test waits until the activity
        // finishes.
        waitFor(a::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        TemplateBean saved = (TemplateBean) shadowOf(a).getResultIntent().getSerializableExtra("template");
        assertEquals(3, shadowOf(a).getResultIntent().getIntExtra("position", -1));
        ArrayList rows = new ArrayList();
        app.getImageLoader().loadTemplates(rows);
        TemplateBean row = (TemplateBean) rows.get(0);
        assertEquals(saved.getThumb(), row.getThumb());
        assertTrue(row.getItemJson().contains("\"is_locked\":1"));
        // The thumbnail named in both the result and the row is a non-empty file in the design
        // folder.
        assertTrue(new File(a.currentPath, row.getThumb()).length() > 0);
    }

    @Test
    public void backSavesAndLeavesAlsoWhenTheBackgroundFileIsGone() throws Exception {
        TemplateBean template = design();
        File background = new File(FileUtils2.getTemplateDir(RuntimeEnvironment.getApplication()), "T1/bg.png");
        // Deleting the background before opening makes the editor start without it.
        background.delete();
        MainActivity a = open(template);
        // reading the missing file here leaves an empty one behind
        background.delete();
        a.getOnBackPressedDispatcher().onBackPressed();
        // The 300 ms idle gives the back press time to start saving before waiting for the finish.
        idle(300);
        waitFor(a::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
    }

    @Test
    public void addsTextSkipsBlankTextAndEditsTextTappedAgain() throws Exception {
        MainActivity a = open(design());
        click(a, R.id.tool_btn_add_text);
        // Blank text closes the dialog without adding an item, so the count stays at the design's
        // one logo.
        assertFalse(typeText("  ").isShowing());
        assertEquals(1, a.drawView.getStickerList().size());
        TextSticker text = addText(a, "Sale");
        assertEquals("Sale", text.getText());
        // The draw view is drawn once before the tap, which the text's hit test here relies on.
        a.drawView.draw(new Canvas(Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888)));
        // A tap on the already selected text, down and up with no move, reopens the entry dialog
        // with the current text, and done then replaces that text.
        touch(a.drawView, MotionEvent.ACTION_DOWN, text.getCenterX(), text.getCenterY());
        touch(a.drawView, MotionEvent.ACTION_UP, text.getCenterX(), text.getCenterY());
        assertEquals("Sale", ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.etEntry)).getText().toString());
        typeText("Big sale");
        assertEquals("Big sale", text.getText());
    }

    @Test
    public void textStylePanelsSetColourOpacityStrokeShadowAndAlignment() throws Exception {
        MainActivity a = open(design());
        TextSticker text = addText(a, "Sale");
        click(a, R.id.text_btn_color);
        // Picking colour entry 3 stores that index as the text's colour position.
        pick(a, R.id.rvBorderColor, 3);
        assertEquals(3, text.getTextColorPosition());
        // The tests expect each user slider value to map to a fixed property value: opacity 55
        // gives alpha 200, stroke 50 gives width 40, shadow 100 gives y offset 10, line spacing 75
        // gives 50, and letter spacing 50 gives 0.35.
        userSets(a, R.id.seekbar_opacity, 55);
        assertEquals(200, text.getAlpha());
        click(a, R.id.edit_btn_stroke);
        userSets(a, R.id.strokeSizeSeekBar, 50);
        assertEquals(40f, text.getStrokeWidth(), 0.01f);
        click(a, R.id.edit_btn_shadow);
        userSets(a, R.id.shadowSizeSeekBar, 100);
        assertEquals(10f, text.getShadowY(), 0.01f);
        click(a, R.id.edit_btn_text_property);
        // Left alignment is stored as 0.
        click(a, R.id.ivLeftAlign);
        assertEquals(0, text.getTextAlign());
        userSets(a, R.id.sbLineSpace, 75);
        assertEquals(50f, text.getLineSpacing(), 0.01f);
        userSets(a, R.id.sbLetterSpace, 50);
        assertEquals(0.35f, text.getLetterSpacing(), 0.001f);
    }

    @Test
    public void fontPanelSetsTheFontAndTheStoreReopensIt() throws Exception {
        MainActivity a = open(design());
        TextSticker text = addText(a, "Sale");
        String before = text.getFontName();
        click(a, R.id.edit_btn_fonts);
        endAnimation(a.findViewById(R.id.panel_font));
        // a first run lists each seeded font once
        ArrayList fonts = ((FontAdapter) ((RecyclerView) a.findViewById(R.id.rv_font_list)).getAdapter()).fonts;
        // Counting distinct font names against the list size checks that no seeded font appears
        // twice.
        assertEquals(fonts.size(), fonts.stream().map(f -> ((FontBean) f).getFontName()).distinct().count());
        // Entry 1 gives a font different from the one new text starts with.
        pick(a, R.id.rv_font_list, 1);
        assertNotEquals(before, text.getFontName());
        // The more button closes the font panel and starts the font store for result.
        click(a, R.id.iv_more);
        // closing the panel trims the typefaces it previewed, but not the one the text uses
        assertSame(text.getTypeface(), a.fontLoader.load(a, "fonts/" + text.getFontName()));
        Intent store = nextForResult(a, FontStoreActivity2.class);
        waitFor(() -> a.findViewById(R.id.panel_font) == null);
        // Any OK result from the store, even with no extras, brings the font panel back.
        shadowOf(a).receiveResult(store, Activity.RESULT_OK, new Intent());
        assertNotNull(a.findViewById(R.id.panel_font));
    }

    @Test
    public void fontChosenInTheStoreGoesToTheText() throws Exception {
        MainActivity a = open(design());
        TextSticker text = addText(a, "Sale");
        click(a, R.id.edit_btn_fonts);
        click(a, R.id.iv_more);
        Intent store = nextForResult(a, FontStoreActivity2.class);
        // The store result carries name, position, path and a custom flag. The text takes the
        // name, and the font panel is shown again.
        shadowOf(a).receiveResult(store, Activity.RESULT_OK, new Intent().putExtra("name", "Amadeus.ttf").putExtra("position", 3)
                .putExtra("path", "fonts/").putExtra("is_custom", false));
        assertEquals("Amadeus.ttf", text.getFontName());
        assertNotNull(a.findViewById(R.id.panel_font));
    }

    @Test
    public void libraryStickerIsCopiedIntoTheDesignAndAdded() throws Exception {
        MainActivity a = open(design());
        File picked = new File(a.getCacheDir(), "star.png");
        png(picked, 30, 30);
        click(a, R.id.tool_btn_add_sticker);
        Intent library = nextForResult(a, StickerActivity.class);
        // The library result gives a file path outside the design. The new item's file must exist
        // under currentPath, so the sticker was copied in.
        shadowOf(a).receiveResult(library, Activity.RESULT_OK, new Intent().putExtra("selected_sticker_position", 4).putExtra("image_path", picked.getPath()));
        Sticker star = (Sticker) a.drawView.getStickerList().get(1);
        assertEquals(StickerType.STICKER, star.getType());
        assertTrue(new File(a.currentPath, star.getFilePath()).exists());
        click(a, R.id.tool_btn_add_sticker);
        // The position returned by the library, 4, is sent back as "templatePosition" the next
        // time the library opens.
        assertEquals(4, nextForResult(a, StickerActivity.class).getIntExtra("templatePosition", -1));
    }

    /** Picks a photo with the tool button, then returns the crop screen's result: the cropped file. */
    static void pickAndCrop(MainActivity a, int button, File cropped, int size) throws Exception {
        // With the permission already granted, the tool button goes straight to the picker and no
        // permission request comes first.
        shadowOf(a.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        click(a, button);
        Intent picker = shadowOf(a).getNextStartedActivityForResult().intent;
        File photo = new File(a.getCacheDir(), "photo.png");
        png(photo, 300, 300);
        // Returning the photo makes the editor start the crop screen, possibly after some
        // background work, so the next started activity is awaited.
        shadowOf(a).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        waitFor(() -> shadowOf(a).peekNextStartedActivityForResult() != null);
        // The cropped file is written only now, so its content is the size passed in, which
        // decides the canvas shape for backgrounds.
        png(cropped, size, size);
        // The output URI is returned under uCrop's output extra key, which the editor reads to get
        // the cropped file.
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("com.yalantis.ucrop.OutputUri", Uri.fromFile(cropped)));
    }

    @Test
    public void logoIsCroppedIntoAStickerItem() throws Exception {
        MainActivity a = open(design());
        pickAndCrop(a, R.id.tool_btn_add_logo, new File(a.currentPath, "logo2.png"), 50);
        // The cropped logo becomes a second item of sticker type, and the loading layout is hidden
        // again afterwards.
        assertEquals(StickerType.STICKER, ((Sticker) a.drawView.getStickerList().get(1)).getType());
        assertEquals(View.GONE, a.loadingLayout.getVisibility());
    }

    @Test
    public void galleryBackgroundIsCroppedInAndResetsFiltersThenRecropsIt() throws Exception {
        MainActivity a = open(design());
        // A filter index is set first so the test can see that a new background resets it to -1.
        a.selectedFilterPosition = 2;
        pickAndCrop(a, R.id.tool_btn_background_pick, new File(a.currentPath, "cropped.png"), 200);
        waitFor(() -> a.loadingLayout.getVisibility() == View.GONE);
        // A 200x200 crop makes the canvas square, within 1 pixel.
        assertEquals(a.canvasWidth, a.canvasHeight, 1);
        assertEquals(-1, a.selectedFilterPosition);
        // The crop button starts the crop screen again for the current background.
        click(a, R.id.edit_btn_crop);
        assertNotNull(shadowOf(a).getNextStartedActivityForResult());
    }

    /** The design with its own saved row, opened in the editor. */
    static MainActivity openSaved() throws Exception {
        TemplateBean template = design();
        // The inserted row id goes into the bean, so the back press updates this row instead of
        // adding another.
        template.setTemplateId((int) ((ApplicationClass) RuntimeEnvironment.getApplication()).getImageLoader().insertTemplate(template));
        return open(template);
    }

    /** Leaves with back (closing an open panel first), which saves, and opens the design again from its saved row. */
    static MainActivity saveAndReopen(MainActivity a) throws Exception {
        // Each back press is followed by 300 ms of looper time. An open panel takes a press, and
        // the loop stops once the loading layout shows that the save has begun, with at most 5
        // presses.
        for (int i = 0; i < 5 && a.loadingLayout.getVisibility() != View.VISIBLE; i++) {
            a.getOnBackPressedDispatcher().onBackPressed();
            idle(300);
        }
        waitFor(a::isFinishing);
        ArrayList rows = new ArrayList();
        ((ApplicationClass) RuntimeEnvironment.getApplication()).getImageLoader().loadTemplates(rows);
        // The first loaded row is opened, so only one row may exist when this is called.
        MainActivity b = open((TemplateBean) rows.get(0));
        idle(0);
        return b;
    }

    @Test
    public void backgroundSettingsApplyAndSurviveSaveAndReopen() throws Exception {
        MainActivity a = openSaved();
        click(a, R.id.tool_btn_adjust);
        pick(a, R.id.rv_category_list, 1);
        pick(a, R.id.rvFilterList, 2);
        click(a, R.id.tool_btn_overlay);
        pick(a, R.id.rv_textures, 1);
        userSets(a, R.id.seekbar_texture_strength, 6);
        click(a, R.id.tool_btn_overlay_tint);
        pick(a, R.id.rv_overlay_colors, 2);
        userSets(a, R.id.seekbar_overlay_opacity, 4);
        click(a, R.id.edit_btn_blur);
        userSets(a, R.id.seekbar, 3);
        click(a, R.id.tool_btn_layout);
        pick(a, R.id.rvStroke, 2);
        // Border size 40 changes the frame's height, which is recorded so the reopened editor can
        // be checked against it.
        userSets(a, R.id.seekbar_size, 40);
        int frameHeight = a.findViewById(R.id.ll_draw).getLayoutParams().height;
        click(a, R.id.tool_btn_layout_color);
        pick(a, R.id.rvRadius, 3);
        String colour = a.backgroundColor;
        MainActivity b = saveAndReopen(a);
        // Expected values follow the restored array's order: category, filter, texture, texture
        // strength, overlay colour, overlay opacity, blur intensity, layout mode, border size,
        // frame height and border colour.
        int[] expected = {1, 2, 1, 6, 2, 4, 3, 2, 40, frameHeight, 3};
        int[] restored = {b.categoryAdapter.getSelectedPosition(), b.filterAdapter.getSelectedPosition(), b.textureAdapter.getSelectedPosition(),
                b.textureStrength, b.overlayAdapter.getSelectedPosition(), b.overlayOpacity, b.intensityValue, b.layoutMode, b.borderSize,
                b.findViewById(R.id.ll_draw).getLayoutParams().height, b.borderColor};
        assertArrayEquals(expected, restored);
        assertEquals(colour, b.backgroundColor);
    }

    @Test
    public void savedFilterIsTheAppliedOneNotTheCategoryLastBrowsed() throws Exception {
        MainActivity a = openSaved();
        click(a, R.id.tool_btn_adjust);
        pick(a, R.id.rv_category_list, 1);
        pick(a, R.id.rvFilterList, 2);
        // Browsing category 3 after applying filter 2 from category 1 must not change what is
        // saved; reopening shows category 1 and filter 2.
        pick(a, R.id.rv_category_list, 3);
        MainActivity b = saveAndReopen(a);
        assertEquals(1, b.categoryAdapter.getSelectedPosition());
        assertEquals(2, b.filterAdapter.getSelectedPosition());
    }

    @Test
    public void newBackgroundDropsTheBlurAlsoFromTheSavedDesign() throws Exception {
        MainActivity a = openSaved();
        click(a, R.id.edit_btn_blur);
        userSets(a, R.id.seekbar, 3);
        pickAndCrop(a, R.id.tool_btn_background_pick, new File(a.currentPath, "cropped.png"), 200);
        waitFor(() -> a.loadingLayout.getVisibility() == View.GONE);
        // Blur was 3 before the new background, and the reopened design reads 0.
        assertEquals(0, saveAndReopen(a).intensityValue);
    }

    /** Stands in for the gallery (MediaStore) so an export can be read back. */
    public static class Gallery extends ContentProvider {
        /**
         * Exports are written to and read back from this one file in the system temp directory, so
         * each export replaces the last.
         */
        static final File FILE = new File(System.getProperty("java.io.tmpdir"), "editor-export.png");
        public boolean onCreate() { return true; }
        /**
         * Every insert returns the same content URI, so the editor then opens FILE for writing.
         */
        public Uri insert(Uri uri, ContentValues values) { return Uri.parse("content://media/export/1"); }
        /**
         * The file is opened with the mode the caller asked for. Any failure returns null instead
         * of throwing.
         */
        public ParcelFileDescriptor openFile(Uri uri, String mode) { try { return ParcelFileDescriptor.open(FILE, ParcelFileDescriptor.parseMode(mode)); } catch (Exception e) { return null; } }
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        public String getType(Uri uri) { return "image/png"; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    /** The watermark lays itself out on its first draw. */
    static WatermarkInfo drawWatermark(MainActivity a) {
        // Drawing once on a 400x300 canvas, followed by a 2 second idle, gives the watermark its
        // bounds before they are read.
        a.watermarkView.draw(new Canvas(Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888)));
        idle(2000);
        return a.watermarkView.getWatermark();
    }

    static Intent export(MainActivity a, int size) throws Exception {
        // The done button offers export sizes in a list dialog, and clicking item size picks that
        // entry.
        click(a, R.id.img_fill_done);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, size, size);
        waitFor(() -> shadowOf(a).peekNextStartedActivityForResult() != null);
        return nextForResult(a, PreviewActivity.class);
    }

    @Test
    public void exportSavesTheChosenSizeWithTheWatermarkWhileShownAndThePreviewShares() throws Exception {
        // Registering the provider for the "media" authority routes the export's inserts and file
        // opens to Gallery.
        Robolectric.setupContentProvider(Gallery.class, "media");
        // Test fill is on only while the editor opens, so an interstitial is loaded then and none
        // is loaded later.
        MobileAds.setTestFill(true, 0);
        MainActivity a = open(design());
        MobileAds.setTestFill(false, 0);
        assertNotNull(a.interstitialAd);
        drawWatermark(a);
        // Size entry 1 exports at the design's full 400x300, and the first export uses up the
        // interstitial.
        Intent preview = export(a, 1);
        assertEquals(400, preview.getIntExtra("width", 0));
        assertEquals(300, preview.getIntExtra("height", 0));
        Bitmap marked = BitmapFactory.decodeFile(Gallery.FILE.getPath());
        assertNull(a.interstitialAd);
        a.watermarkView.setVisibility(View.GONE);
        export(a, 1);
        // With the watermark hidden, the new export's pixels differ from the marked one.
        assertFalse(marked.sameAs(BitmapFactory.decodeFile(Gallery.FILE.getPath())));
        // Size entry 0 exports narrower than 400.
        assertTrue(export(a, 0).getIntExtra("width", 0) < 400);
        // The preview is started with the first export's intent, and its share button opens a
        // chooser.
        PreviewActivity p = Robolectric.buildActivity(PreviewActivity.class, preview).setup().get();
        click(p, R.id.preview_share);
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(p).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void watermarkTapOffersTheUpgradeAndGoesOnceAdFree() throws Exception {
        MainActivity a = open(design());
        assertEquals(View.VISIBLE, a.watermarkView.getVisibility());
        WatermarkInfo mark = drawWatermark(a);
        float x = (mark.getLeft() + mark.getRight()) / 2, y = (mark.getTop() + mark.getBottom()) / 2;
        a.drawView.clearSelection();
        // A down event inside the watermark's bounds, with nothing selected, starts the upgrade
        // screen within 200 ms.
        touch(a.drawView, MotionEvent.ACTION_DOWN, x, y);
        idle(200);
        Intent upgrade = nextForResult(a, UpgradeToProActivity.class);
        assertEquals("sku_remove_ads", upgrade.getStringExtra("item_sku"));
        // The grant comes before the result is delivered, so the editor sees ad-free status when
        // it handles the result and hides the watermark. A newly opened editor then starts with it
        // hidden.
        PurchaseStore.grantAdFreeAndShare(a);
        shadowOf(a).receiveResult(upgrade, Activity.RESULT_OK, null);
        assertEquals(View.GONE, a.watermarkView.getVisibility());
        assertEquals(View.GONE, open(design()).watermarkView.getVisibility());
    }

    @Test
    public void deniedStoragePermissionOffersSettingsAndAGrantRunsThePick() throws Exception {
        MainActivity a = open(design());
        click(a, R.id.tool_btn_background_pick);
        String[] perms = {Manifest.permission.READ_MEDIA_IMAGES};
        // Request code 1 with a denied result opens the permission settings dialog activity.
        a.onRequestPermissionsResult(1, perms, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(AppSettingsDialogHolderActivity.class.getName(), shadowOf(a).getNextStartedActivityForResult().intent.getComponent().getClassName());
        shadowOf(a.getApplication()).grantPermissions(perms);
        // After a real grant, the same callback runs the pending pick and starts an activity.
        a.onRequestPermissionsResult(1, perms, new int[]{PackageManager.PERMISSION_GRANTED});
        assertNotNull(shadowOf(a).getNextStartedActivityForResult());
    }

    @Test
    public void aCancelledPressStopsTheMoveControl() throws Exception {
        MainActivity a = open(design());
        Sticker logo = selectLogo(a);
        click(a, R.id.edit_btn_move);
        touch(a.findViewById(R.id.img_move_right), MotionEvent.ACTION_DOWN, 1, 1);
        idle(120);
        // A cancel must stop the repeat just as a release does, so the pivot stays fixed through a
        // further 200 ms.
        touch(a.findViewById(R.id.img_move_right), MotionEvent.ACTION_CANCEL, 1, 1);
        float x = logo.getPivot().x;
        idle(200);
        assertEquals(x, logo.getPivot().x, 0.01f);
    }

    /** Draws the text alone and looks for its black shadow (grey over the white letters; the handles are coloured). */
    static boolean shadowed(TextSticker text) {
        Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        text.draw(new Canvas(bitmap));
        for (int x = 0; x < 400; x++) {
            for (int y = 0; y < 300; y++) {
                int pixel = bitmap.getPixel(x, y);
                // A pixel counts as shadow when its alpha is over 64 and its red channel is under
                // 128 and equal to blue. Grey from a black shadow over white text passes, while
                // coloured handle pixels fail the equal-channel test.
                if (Color.alpha(pixel) > 64 && Color.red(pixel) < 128 && Color.red(pixel) == Color.blue(pixel)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void aDuplicateKeepsTheTextShadowAndABlurOfZeroRemovesIt() throws Exception {
        MainActivity a = open(design());
        addText(a, "Sale");
        // The draw view is drawn once before the shadow panel is used.
        a.drawView.draw(new Canvas(Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888)));
        click(a, R.id.edit_btn_shadow);
        // Shadow alpha 40 gives visible shadow pixels on the copy, so duplicating kept the shadow.
        userSets(a, R.id.shadowAlphaSeekBar, 40);
        a.copyButton.performClick();
        TextSticker copy = (TextSticker) a.drawView.getHandlingBean();
        assertTrue(shadowed(copy));
        // The copy stays selected, so setting 0 applies to it and removes its shadow.
        userSets(a, R.id.shadowAlphaSeekBar, 0);
        assertFalse(shadowed(copy));
    }
}
