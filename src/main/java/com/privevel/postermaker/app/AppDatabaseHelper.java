/*
 * Keeps the app's saved templates, artwork packs, sticker packs, installed fonts and font-store
 * catalog in one SQLite database, and seeds the catalog tables. onCreate builds six tables;
 * seedIfNeeded must then be called to fill whichever catalog tables are still empty, from inline
 * SQL and from a bundled JSON asset, with PurchaseStore flags deciding one-time font changes. Read
 * methods run one query and map each cursor row into a bean placed in an untyped ArrayList. Write
 * methods change status, purchase, order or download columns, keyed by sku or by a table's
 * template_id row id. Raising the schema version drops every table, including user templates, and
 * recreates them empty.
 */
package com.privevel.postermaker.app;

import artwork.ArtworkBean;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.Gson;
import com.privevel.postermaker.font.beans.FontBean;
import com.privevel.postermaker.font.beans.FontItem;
import com.privevel.postermaker.font.beans.FontOrder;
import com.privevel.postermaker.font.beans.FontStore;
import com.privevel.postermaker.sticker.StickerBean;
import com.privevel.postermaker.style.extensions.ItemState;
import com.privevel.postermaker.style.extensions.PurchaseStore;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.ref.SoftReference;
import java.util.ArrayList;

import template.TemplateBean;

/**
 * Every table uses an autoincrement column named template_id as its row id, even the non-template
 * tables, and the id-keyed updates and lookups below match on that column.
 */
public class AppDatabaseHelper extends SQLiteOpenHelper {

    /**
     * Opens the database file watermark.db at schema version 7. SQLiteOpenHelper runs onCreate on
     * first open and onUpgrade when the stored version is lower, so changing this number discards
     * all stored rows.
     */
    AppDatabaseHelper(Context context) {
        super(context, "watermark.db", null, 7);
    }

    /**
     * Fills artwork_master with one multi-row INSERT. Free packs get is_paid 0, status 'Free' and
     * price 'DOWNLOAD'; paid packs get is_paid 1, status 'Paid' and price '$1'. Names are inlined
     * between single quotes, so a name must not contain one; the apostrophe-style names use a
     * backtick instead.
     */
    private void seedArtworks(SQLiteDatabase db) {
        String sql = "INSERT INTO artwork_master(" +
                "name,sku,count,is_paid,status,price) " +
                "VALUES ('Basic Line', 'sku_basic_line', 52, 0, 'Free', 'DOWNLOAD')," +
                "('Basic Shape', 'sku_basic_shape', 46, 0, 'Free', 'DOWNLOAD')," +
                "('Botanic', 'sku_botanic', 41, 1, 'Paid', '$1')," +
                "('Christmas Special', 'sku_christmas_special', 58, 1, 'Paid', '$1')," +
                "('Border', 'sku_border', 30, 1, 'Paid', '$1')," +
                "('Autumn', 'sku_autumn', 42, 1, 'Paid', '$1')," +
                "('Autumn Clipart', 'sku_autumn_clipart', 62, 1, 'Paid', '$1')," +
                "('Watercolor Animals', 'sku_watercolor_animals', 22, 1, 'Paid', '$1')," +
                "('Floral Numbers', 'sku_floral_numbers', 30, 1, 'Paid', '$1')," +
                "('Paint Streaks', 'sku_paint_streaks', 34, 1, 'Paid', '$1')," +
                "('Design Elements', 'sku_design_elements', 51, 1, 'Paid', '$1')," +
                "('Hipster Special', 'sku_hipster_special', 66, 1, 'Paid', '$1')," +
                "('Animal Vector', 'sku_animal_vector', 16, 1, 'Paid', '$1')," +
                "('Birthday', 'sku_birthday', 27, 1, 'Paid', '$1')," +
                "('Love Special', 'sku_love_special', 32, 1, 'Paid', '$1')," +
                "('City Skyline', 'sku_city_skyline', 17, 1, 'Paid', '$1')," +
                "('Valentine`s Day', 'sku_valentines_day', 54, 1, 'Paid', '$1')," +
                "('Mother`s Day', 'sku_mothers_day', 24, 1, 'Paid', '$1')," +
                "('Hipster Geometry', 'sku_hipster_geometry', 46, 1, 'Paid', '$1')," +
                "('Geometry', 'sku_geometry', 50, 1, 'Paid', '$1')," +
                "('Sacred Geometry', 'sku_sacred_geometry', 40, 1, 'Paid', '$1')," +
                "('Summer', 'sku_summer', 48, 1, 'Paid', '$1')," +
                "('Spring Special', 'sku_spring_special', 24, 1, 'Paid', '$1')," +
                "('Tea Coffee', 'sku_tea_coffee', 50, 1, 'Paid', '$1')," +
                "('Winter', 'sku_winter', 14, 1, 'Paid', '$1')," +
                "('Vintage Label', 'sku_vintage_label', 68, 1, 'Paid', '$1')," +
                "('Halloween', 'sku_halloween', 52, 1, 'Paid', '$1')," +
                "('Typework', 'sku_typework', 36, 1, 'Paid', '$1')," +
                "('Quote Frames', 'sku_quote_frames', 57, 1, 'Paid', '$1')," +
                "('Decorative Lines', 'sku_decorative_lines', 63, 1, 'Paid', '$1')," +
                "('Stationery', 'sku_stationery', 25, 1, 'Paid', '$1')," +
                "('Business Icon', 'sku_business_icon', 34, 1, 'Paid', '$1')," +
                "('Doodle Icon', 'sku_doodle_icon', 77, 1, 'Paid', '$1')," +
                "('Meme', 'sku_meme', 85, 1, 'Paid', '$1')," +
                "('Face Off', 'sku_face_off', 62, 1, 'Paid', '$1')," +
                "('Sticky Papers', 'sku_sticky_papers', 48, 1, 'Paid', '$1')," +
                "('Color Splash', 'sku_color_splash', 42, 1, 'Paid', '$1')," +
                "('Special Words', 'sku_special_words', 64, 1, 'Paid', '$1')";
        // A single statement inserts every pack, so a SQL error adds none of them and propagates
        // to seedIfNeeded.
        db.execSQL(sql);
    }

    /**
     * Inserts the store row first so its new row id can be written into each item's store_id; that
     * id is the link getFontStoreItems later filters on.
     */
    private void insertFontStore(SQLiteDatabase db, FontStore store) {
        long storeId = insertFontStoreRow(db, store.getName(), store.getCoverImage(), store.getFolderName(), store.getIsPro(), store.getCount());
        for (FontItem item : store.getItems()) {
            insertFontStoreItem(db, storeId, item.getFontname(), item.getFontImage(), item.getFontFolder());
        }
    }

    /**
     * Reads json/font_store.json from the app assets and writes each store with its items. Any
     * exception is printed and swallowed, so seedIfNeeded carries on; stores inserted before a
     * failure stay, and font_store is then no longer empty, so later calls do not retry.
     */
    private void seedFontStoresFromAssets(SQLiteDatabase db, Context context) {
        try {
            InputStream stream = context.getAssets().open("json/font_store.json");
            Reader read = new InputStreamReader(stream);
            // Gson maps the top-level JSON array onto FontStore objects; each object's getItems()
            // must be non-null or the loop throws.
            for (FontStore store : new Gson().fromJson(read, FontStore[].class)) {
                insertFontStore(db, store);
            }
            stream.close();
            read.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * New stores always start unpurchased (is_purchased 0) with an empty order_id; the purchase
     * methods below set is_purchased later.
     */
    private long insertFontStoreRow(SQLiteDatabase db, String name, String coverImage, String folderName, int isPro, int count) {
        ContentValues cv = new ContentValues();
        cv.put("name", name);
        cv.put("cover_image", coverImage);
        cv.put("folder_name", folderName);
        cv.put("is_pro", isPro);
        cv.put("is_purchased", 0);
        cv.put("count", count);
        cv.put("order_id", "");
        // SQLiteDatabase.insert returns the new row id, or -1 on failure; a -1 here would be
        // written as store_id on every item of this store.
        long storeId = db.insert("font_store", null, cv);
        cv.clear();
        return storeId;
    }

    /**
     * Items start with no typeface path and is_downloaded 0; updateFontStoreItemDownload fills
     * both once the zip is fetched.
     */
    private void insertFontStoreItem(SQLiteDatabase db, long storeId, String name, String image, String zip) {
        ContentValues cv = new ContentValues();
        cv.put("store_id", storeId);
        cv.put("name", name);
        cv.put("image", image);
        cv.put("zip", zip);
        cv.put("font_typeface", "");
        cv.put("is_downloaded", 0);
        db.insert("font_store_item", null, cv);
        cv.clear();
    }

    /**
     * Deletes two retired font rows by exact file name and then sets the PurchaseStore flag so
     * seedIfNeeded does not call this again. If no row matches, the delete changes nothing and the
     * flag is still set.
     */
    private void removeOldFonts(Context context, SQLiteDatabase db) {
        db.execSQL("DELETE FROM fonts_master WHERE name IN ('Faith And Glory One.otf', 'Faith And Glory Two.otf')");
        PurchaseStore.markFontPaid(context);
    }

    /**
     * Builds one multi-row INSERT into fonts_master from the bundled font file list. Each row gets
     * font_store_item_id 0, the same creation and modification time, the file name as both display
     * name and name, path 'fonts/', item_type 0 (read back by getFonts as not custom), is_show 1,
     * and order_by equal to its list position. Exceptions are printed and swallowed.
     */
    private void seedFontsMaster(SQLiteDatabase db) {
        try {
            // The tail of this list is the same batch seedGelionFonts adds, which is why
            // seedIfNeeded sets the font-version flag after a full seed. Names are inlined between
            // single quotes, so none may contain one.
            String fonts[] = {"35BEBAS__.ttf", "AbrilFatface-Regular.otf", "Acknowledgement.otf", "Amadeus.ttf", "Amatic-Bold.ttf", "AmaticSC-Regular.ttf", "AppertoAlternateGoth3D.ttf", "BOYCOTT_.ttf", "BROKEN15.TTF", "BebasNeue Bold.ttf",
                    "BebasNeue Book.ttf", "BebasNeue Regular.otf", "BebasNeue.otf", "Bender TF Bold.ttf", "Bender TF Regular.ttf", "BrushUp.otf", "BrushUpToo.otf", "Brusher-Regular.otf", "BubblegumSans-Regular.otf", "Buffied.ttf", "BushMarket-Regular.ttf",
                    "CFMarieEve.ttf", "CFRebelle-Regular.ttf", "CabinSketch.ttf", "Cache-Oblique.ttf", "Cache-PressedRough.ttf", "Cache-Rough.ttf", "Capture_it.ttf", "Capture_it_0.ttf", "Chunkfive.otf", "Cursive Script.ttf",
                    "DISTGRG_.ttf", "Daidalos.otf", "DroidSerif.ttf", "Everlong-sharp.otf", "FancyPants.ttf", "Mark Sample - Asfalto.otf", "Flavors-Regular.ttf", "Forum-Regular.otf", "Gineva-Regular.ttf", "Gondola_SD-Swash.ttf",
                    "Gondola_SD.ttf", "GreatVibes-Regular.otf", "HVD_Bodedo.ttf", "HVD_Comic_Serif_Pro.otf", "HVD_Poster.ttf", "Harrlems Font.ttf", "Homestead-Display.ttf", "Julianne.ttf", "KOMIKAX_.ttf", "Komika_Hand_Italic.ttf",
                    "Komoda.otf", "Kristi.ttf", "Last Paradise.otf", "Anna Example - CharcuterieBlock-Bold.otf", "Anna Example - CharcuterieCursive.otf", "Anna Example - CharcuterieDeco.otf", "Anna Example - CharcuterieSans.otf", "Anna Example - CharcuterieSerif.otf", "LeagueGothic-Italic.otf", "LeagueGothic-Regular.otf",
                    "Lobster 1.4.otf", "Lucca-Regular.otf", "MADE GoodTime Script.otf", "Marana Alternates.otf", "Marana Black.otf", "Marana Regular.otf", "Matiz.ttf", "Monthoers.ttf", "NexaRustSans-Black03.otf", "NexaRustScriptH-02.otf",
                    "NexaRustSlab-BlackShadow03.otf", "Nickainley-Normal.otf", "Ornette.ttf", "Ostrich Rounded.ttf", "PermanentMarker.ttf", "PlayfairDisplay-Italic.otf", "PlayfairDisplaySC-Regular.ttf", "Quicksand-Bold.otf", "Quicksand-Light.otf", "Quicksand-Regular.otf",
                    "Quicksand_Dash.otf", "Rabusto.otf", "Redoura Alt 1.ttf", "Redoura Regular.ttf", "Redoura Rough.ttf", "Redoura Serif Rough.ttf", "Redoura Serif.ttf", "Remires Font.ttf", "Rocket Clouds.otf", "Rocket Clouds Alt.otf",
                    "Risoless Script.otf", "SFBalloons.ttf", "SF_Toontime_Bold.ttf", "Selfie_Black.otf", "Selfie_Light.otf", "Selfie_Regular.otf", "SpicyRice-Regular.otf", "Streetlight script - Bold.ttf", "Streetlight script - italic.ttf", "Streetlight script.ttf",
                    "TrashHand.ttf", "TungusFont_Tinet.ttf", "Uni Sans Heavy.otf", "UnitedStates.ttf", "VarelaRound-Regular.ttf", "Veneer_0.ttf", "WCManoNegraBoldBta.otf", "WCManoNegraBta.otf", "Waterfall.ttf", "Wildera-Regular_0.otf",
                    "Wildwest.ttf", "Windsong.ttf", "WorkSans-Bold.otf", "WorkSans-ExtraBold.otf", "WorkSans-ExtraLight.otf", "WorkSans-Hairline.otf", "WorkSans-Light.otf", "WorkSans-Regular.otf", "WorkSans-SemiBold.otf", "againts.ttf",
                    "comic_zine_ot.otf", "edo.ttf", "franklin-gothic-black.ttf", "gagalin.ttf", "garto16.ttf", "heart emboss.ttf", "midnight cali.otf", "olwas-Regular.otf", "pincoyablack.otf", "porter-sans-inline-block-webfont.ttf",
                    "sedgwick_co.ttf", "Gelion-Regular.ttf", "Gelion-RegularItalic.ttf", "Gelion-Thin.ttf", "Gelion-ThinItalic.ttf", "Gelion-Bold.ttf", "Gelion-BoldItalic.ttf", "Torino Display JF Italic.ttf", "The Luiston.ttf", "The Luiston Italic.ttf",
                    "havanasunsetsansfilled-havana.ttf", "havana-sunset-sans-outline.ttf", "havana-sunset-script.ttf", "Forest Dream.otf", "Travel Soulmates.otf"};

            StringBuilder builder = new StringBuilder();
            long timeMillis = System.currentTimeMillis();
            String prefix = "";
            // count and index start at 0 and step together, so order_by equals the array position:
            // the first font gets 0, the fourth gets 3.
            for (int count = 0, index = 0; count < fonts.length; count += 1, index++) {
                String font = fonts[count];
                // prefix is empty for the first tuple and a comma afterwards, so tuples are
                // comma-separated with no leading or trailing comma.
                builder.append(prefix);
                builder.append("(0,");
                builder.append(timeMillis);
                builder.append(",");
                builder.append(timeMillis);
                builder.append(",'");
                builder.append(font);
                builder.append("'");
                builder.append(",'");
                builder.append(font);
                builder.append("'");
                // For index 3 with file Amadeus.ttf the finished tuple reads
                // (0,t,t,'Amadeus.ttf','Amadeus.ttf', 'fonts/',0,3,1), matching the column order
                // in the INSERT below.
                builder.append(", 'fonts/',0,");
                builder.append(index);
                builder.append(",1)");
                prefix = ",";
            }
            String values = builder.toString();
            // All fonts go in one statement, so a SQL error inserts none of them and leaves
            // fonts_master empty for the next seedIfNeeded call.
            db.execSQL("INSERT INTO fonts_master(" +
                    "font_store_item_id,date_created,date_modified,f_display_name,name,f_font_path,item_type,order_by,is_show)  VALUES " + values);
            builder.setLength(0);
            System.gc();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds only the later batch of fonts to an existing fonts_master, with the same row layout as
     * seedFontsMaster. Used when the table already had rows but the font-version flag is unset.
     */
    private void seedGelionFonts(Context context, SQLiteDatabase db) {
        try {
            String fonts[] = {"Gelion-Regular.ttf", "Gelion-RegularItalic.ttf", "Gelion-Thin.ttf", "Gelion-ThinItalic.ttf", "Gelion-Bold.ttf", "Gelion-BoldItalic.ttf", "Torino Display JF Italic.ttf", "The Luiston.ttf", "The Luiston Italic.ttf",
                    "havanasunsetsansfilled-havana.ttf", "havana-sunset-sans-outline.ttf", "havana-sunset-script.ttf", "Forest Dream.otf", "Travel Soulmates.otf"};

            StringBuilder builder = new StringBuilder();
            long timeMillis = System.currentTimeMillis();
            String prefix = "";
            // order_by starts at 1000, so this batch sorts after the fonts seeded from index 0;
            // the first file gets 1000 and the last of the batch gets 1013.
            for (int count = 0, index = 1000; count < fonts.length; count += 1, index++) {
                String font = fonts[count];
                builder.append(prefix);
                builder.append("(0,");
                builder.append(timeMillis);
                builder.append(",");
                builder.append(timeMillis);
                builder.append(",'");
                builder.append(font);
                builder.append("','");
                builder.append(font);
                builder.append("'");
                builder.append(", 'fonts/',0,");
                builder.append(index);
                builder.append(",1)");
                prefix = ",";
            }
            String values = builder.toString();
            db.execSQL("INSERT INTO fonts_master(" +
                    "font_store_item_id,date_created,date_modified,f_display_name,name,f_font_path,item_type,order_by,is_show)  VALUES " + values);
            builder.setLength(0);
            // The flag is set only after the insert succeeds; if execSQL throws, the catch skips
            // it and the next seedIfNeeded call tries again.
            PurchaseStore.markFontVersion(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills sticker_master with one multi-row INSERT. Free packs use status 'Free'; the others use
     * is_paid 1 and status 'Facebook', which is the status unlockFacebookStickers and
     * unlockAllPurchases look for.
     */
    private void seedStickers(SQLiteDatabase db) {
        String sql = "INSERT INTO sticker_master(" +
                "name,sku,count,is_paid,status,price) " +
                "VALUES ('Go Green', 'go_green', 20, 0, 'Free', 'DOWNLOAD')," +
                "('Butterfly', 'butterfly', 29, 0, 'Free', 'DOWNLOAD')," +
                "('Animals', 'animals', 35, 0, 'Free', 'DOWNLOAD')," +
                "('Fruits and Vegetables', 'fruits_vegetables', 41, 0, 'Free', 'DOWNLOAD')," +
                "('Emoji', 'emoji', 47, 1, 'Facebook', 'Share to Facebook')," +
                "('Baby Stickers', 'baby_stickers', 26, 0, 'Free', 'DOWNLOAD')," +
                "('Speech Bubbles', 'speech_bubbles', 18, 1, 'Facebook', 'Share to Facebook')," +
                "('Eyes and Mouth', 'eyes_mouth', 30, 1, 'Facebook', 'Share to Facebook')," +
                "('Cheerful', 'cheerful', 33, 0, 'Free', 'DOWNLOAD')," +
                "('Floral', 'floral', 10, 1, 'Facebook', 'Share to Facebook')," +
                "('Mask', 'mask', 17, 1, 'Facebook', 'Share to Facebook')," +
                "('Hipster', 'hipster', 21, 0, 'Free', 'DOWNLOAD')";
        db.execSQL(sql);
    }

    /**
     * count(*) yields one row even on an empty table, so the result comes from the count; the
     * method also reports empty when the cursor is null or has no row.
     */
    private boolean isTableEmpty(SQLiteDatabase db, String name) {
        Cursor cursor = db.rawQuery("SELECT count(*) FROM " + name, null);
        boolean empty = true;
        if (cursor != null && cursor.moveToFirst()) {
            empty = cursor.getInt(0) == 0;
            cursor.close();
        }
        return empty;
    }

    /**
     * Returns every font_store row as a FontStore, in the database's natural order since the query
     * has no ORDER BY.
     */
    public ArrayList getFontStores() {
        ArrayList stores = new ArrayList();
        SQLiteDatabase sqLiteDatabase = this.getReadableDatabase();
        String selectQuery = "SELECT template_id,name,cover_image,folder_name,is_pro,is_purchased,count,order_id FROM font_store";
        Cursor cursor = sqLiteDatabase.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                // Column indexes follow the SELECT list: 0 is the row id, then name, cover image,
                // folder, is_pro, is_purchased, count and order_id.
                stores.add(new FontStore(cursor.getLong(0), cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getInt(4), cursor.getInt(5), cursor.getInt(6), cursor.getString(7)));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return stores;
    }

    /**
     * Returns the items whose store_id equals the given store row id; an id with no items gives an
     * empty list.
     */
    public ArrayList getFontStoreItems(long storeId) {
        ArrayList items = new ArrayList();
        SQLiteDatabase sqLiteDatabase = this.getReadableDatabase();
        String selectQuery = "SELECT template_id,store_id,name,image,zip,font_typeface,is_downloaded FROM font_store_item WHERE store_id=" + storeId;
        Cursor cursor = sqLiteDatabase.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                // Column 1 (store_id) is selected but not passed on, since every row here already
                // belongs to the requested store.
                items.add(new FontItem(cursor.getLong(0), cursor.getString(2), cursor.getString(3), cursor.getString(4), cursor.getString(5), cursor.getInt(6)));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return items;
    }

    /**
     * Call this after the helper is created and before reading the lists. The seed tables are
     * filled only while empty, so rows the user changed are never reseeded. The second and third
     * steps are gated only by PurchaseStore flags, not by table contents, and each sets its own
     * flag on success so it runs at most once; a full font seed sets the second step's flag too.
     */
    public void seedIfNeeded(Context context) {
        SQLiteDatabase db = getWritableDatabase();
        if (isTableEmpty(db, "fonts_master")) {
            seedFontsMaster(db);
            // The full list already holds the later batch, so it is not added again below.
            PurchaseStore.markFontVersion(context);
        }
        // This reads only the flag; it does not check whether fonts_master already holds these
        // names. The flag is set by a full seed above, or inside seedGelionFonts only after its
        // insert succeeds.
        if (!PurchaseStore.isFontVersion(context)) {
            seedGelionFonts(context, db);
        }
        if (!PurchaseStore.isFontPaid(context)) {
            removeOldFonts(context, db);
        }
        if (isTableEmpty(db, "sticker_master")) {
            seedStickers(db);
        }
        if (isTableEmpty(db, "artwork_master")) {
            seedArtworks(db);
        }
        if (isTableEmpty(db, "font_store")) {
            seedFontStoresFromAssets(db, context);
        }
    }

    /**
     * Switches every sticker pack whose status equals ItemState.Facebook's string form to the
     * Purchased string; rows with any other status are untouched.
     */
    public void unlockFacebookStickers() {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("status", ItemState.Purchased.toString());
        db.update("sticker_master", cv, "status=?", new String[]{ItemState.Facebook.toString()});
        cv.clear();
    }

    /**
     * MIN collapses the table to one row, so the loop runs once and returns the smallest order_by;
     * the -100 default is returned only if the cursor has no row at all.
     */
    public int getMinFontOrder() {
        int order = -100;
        SQLiteDatabase sqLiteDatabase = this.getReadableDatabase();
        String selectQuery = "SELECT MIN(order_by) FROM fonts_master ORDER BY order_by";
        Cursor cursor = sqLiteDatabase.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                order = cursor.getInt(0);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return order;
    }

    /** The number of fonts_master rows. */
    public int getInstalledFontCount() {
        return (int) DatabaseUtils.queryNumEntries(getReadableDatabase(), "fonts_master");
    }

    /**
     * Passing null as the WHERE clause updates every font_store row, marking all stores purchased
     * at once.
     */
    public void markFontStoresPurchased() {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("is_purchased", 1);
        db.update("font_store", cv, null, null);
        cv.clear();
    }

    /**
     * Returns every sticker_master row as a StickerBean, columns in SELECT order, with no ORDER
     * BY.
     */
    public ArrayList getStickers() {
        ArrayList stickers = new ArrayList();
        SQLiteDatabase sqLiteDatabase = this.getReadableDatabase();
        String selectQuery = "SELECT name,sku,count,is_paid,status,price FROM sticker_master";
        Cursor cursor = sqLiteDatabase.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                stickers.add(new StickerBean(cursor.getString(0), cursor.getString(1), cursor.getInt(2), cursor.getInt(3), cursor.getString(4), cursor.getString(5)));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return stickers;
    }

    /**
     * Appends every saved template to the caller's list rather than returning a new one, newest
     * first. date_update is a VARCHAR column, so DESC compares it as text.
     */
    public void loadTemplates(ArrayList templates) {
        SQLiteDatabase sqLiteDatabase = this.getReadableDatabase();
        sqLiteDatabase.acquireReference();
        String selectQuery = "SELECT template_id,title,folder,thumb,background,date_update,width,height,item_json,order_by," +
                "layout_position,layout_progress,layout_background_color,layout_background_color_position,filter_category_position," +
                "filter_position,overlay_position,overlay_progress,blur_progress,blur_color_position,blur_color_progress" +
                " FROM template_master ORDER BY date_update DESC";
        Cursor cursor = sqLiteDatabase.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                TemplateBean template = new TemplateBean();
                template.setItemType(-1002);
                template.setTemplateId(cursor.getInt(0));
                template.setTitle(cursor.getString(1));
                template.setFolder(cursor.getString(2));
                template.setThumb(cursor.getString(3));
                template.setBackground(cursor.getString(4));
                template.setDateUpdate(cursor.getString(5));
                // empty width/height are stored as -1
                if (cursor.getString(6) == null || cursor.getString(6).equals("") || cursor.getString(6).length() == 0) {
                    template.setWidth(-1);
                } else {
                    // A stored "1080" becomes 1080.0. A non-numeric value throws
                    // NumberFormatException out of this method, and templates already appended
                    // stay in the caller's list.
                    template.setWidth(Double.parseDouble(cursor.getString(6)));
                }
                if (cursor.getString(7) == null || cursor.getString(7).equals("") || cursor.getString(7).length() == 0) {
                    template.setHeight(-1);
                } else {
                    template.setHeight(Double.parseDouble(cursor.getString(7)));
                }
                template.setItemJson(cursor.getString(8));
                template.setOrderBy(cursor.getInt(9));

                template.setLayoutPosition(cursor.getInt(10));
                template.setLayoutProgress(cursor.getInt(11));
                template.setLayoutBackgroundColor(cursor.getString(12));
                template.setLayoutBackgroundColorPosition(cursor.getInt(13));
                template.setFilterCategoryPosition(cursor.getInt(14));
                template.setFilterPosition(cursor.getInt(15));

                template.setOverlayPosition(cursor.getInt(16));
                template.setOverlayProgress(cursor.getInt(17));

                template.setBlurProgress(cursor.getInt(18));
                template.setBlurColorPosition(cursor.getInt(19));
                template.setBlurColorProgress(cursor.getInt(20));

                templates.add(template);
            } while (cursor.moveToNext());
        }
        cursor.close();
    }

    /**
     * Grants everything at once: paid artworks, Facebook-gated and paid sticker packs all move to
     * the Purchased status string, and every font store gets is_purchased 1. Rows with status Free
     * or already Purchased keep their status.
     */
    public void unlockAllPurchases() {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("status", ItemState.Purchased.toString());
        db.update("artwork_master", cv, "status=?", new String[]{ItemState.Paid.toString()});

        cv = new ContentValues();
        cv.put("status", ItemState.Purchased.toString());
        db.update("sticker_master", cv, "status=?", new String[]{ItemState.Facebook.toString()});

        cv = new ContentValues();
        cv.put("status", ItemState.Purchased.toString());
        db.update("sticker_master", cv, "status=?", new String[]{ItemState.Paid.toString()});

        cv = new ContentValues();
        cv.put("is_purchased", 1);
        db.update("font_store", cv, null, null);
    }

    /**
     * Sets any status string on the artwork rows with the given sku; unlike markArtworkPurchased
     * it does not check the current status.
     */
    public void updateArtworkStatus(String sku, String status) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("status", status);
        db.update("artwork_master", cv, "sku=?", new String[]{sku});
        cv.clear();
    }

    /**
     * Changes the row only while its status is still the Paid string, so a free or already
     * purchased pack with this sku is left as is.
     */
    public void markArtworkPurchased(String sku) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("status", ItemState.Purchased.toString());
        db.update("artwork_master", cv, "sku=? AND status=?", new String[]{sku, ItemState.Paid.toString()});
        cv.clear();
    }

    /**
     * Each element must be a FontOrder, or the cast throws ClassCastException part-way, leaving
     * earlier rows already updated.
     */
    public void updateFontOrders(ArrayList orders) {
        SQLiteDatabase db = getWritableDatabase();
        for (Object object : orders) {
            FontOrder order = (FontOrder) object;
            ContentValues cv = new ContentValues();
            cv.put("order_by", order.getPosition());
            // ContentValues binds a boolean as 1 or 0, matching the is_show=1 test in getFonts.
            cv.put("is_show", order.isShown());
            db.update("fonts_master", cv, "template_id=" + order.getRefId(), null);
            cv.clear();
        }
        // Empties the caller's list after writing, so the same list cannot be applied twice by
        // accident.
        orders.clear();
    }

    /**
     * Records a store item's download result against its font_store_item row id; the typeface
     * string and flag overwrite the empty values set at seeding.
     */
    public void updateFontStoreItemDownload(long id, String typeface, int isDownload) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("is_downloaded", isDownload);
        cv.put("font_typeface", typeface);
        db.update("font_store_item", cv, "template_id=" + id, null);
        cv.clear();
    }

    /**
     * Sets any status string on the sticker rows with the given sku, with no check of the current
     * status.
     */
    public void updateStickerStatus(String sku, String status) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("status", status);
        db.update("sticker_master", cv, "sku=?", new String[]{sku});
        cv.clear();
    }

    /**
     * Overwrites every column except template_id on the row with the bean's id; an id with no row
     * updates nothing.
     */
    public void updateTemplate(TemplateBean template) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("title", template.getTitle());
        cv.put("folder", template.getFolder());
        cv.put("thumb", template.getThumb());
        cv.put("background", template.getBackground());
        cv.put("date_update", template.getDateUpdate());
        // Width and height land in VARCHAR columns; loadTemplates reads them back as strings and
        // parses them.
        cv.put("width", template.getWidth());
        cv.put("height", template.getHeight());
        cv.put("item_json", template.getItemJson());
        cv.put("order_by", template.getOrderBy());
        cv.put("layout_position", template.getLayoutPosition());
        cv.put("layout_progress", template.getLayoutProgress());
        cv.put("layout_background_color", template.getLayoutBackgroundColor());
        cv.put("layout_background_color_position", template.getLayoutBackgroundColorPosition());
        cv.put("filter_category_position", template.getFilterCategoryPosition());
        cv.put("filter_position", template.getFilterPosition());
        cv.put("overlay_position", template.getOverlayPosition());
        cv.put("overlay_progress", template.getOverlayProgress());
        cv.put("blur_progress", template.getBlurProgress());
        cv.put("blur_color_position", template.getBlurColorPosition());
        cv.put("blur_color_progress", template.getBlurColorProgress());
        db.update("template_master", cv, "template_id = ?", new String[]{template.getTemplateId() + ""});
    }

    /**
     * Changes only the title of one template, matched by its row id.
     */
    public void updateTemplateTitle(String title, int templateId) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("title", title);
        db.update("template_master", cv, "template_id=" + templateId, null);
        cv.clear();
    }

    /**
     * Deletes one template by row id; an id with no row deletes nothing.
     */
    public void deleteTemplate(int templateId) {
        SQLiteDatabase db = this.getWritableDatabase();
        String query = "DELETE FROM template_master WHERE template_id=" + templateId;
        db.execSQL(query);
    }

    /**
     * The caller must keep the FontBean strongly reachable for this call, since every field is
     * read through fontRef.get(). Returns the new fonts_master row id, or -1 if the insert fails.
     */
    public long insertFont(SoftReference fontRef) {
        ContentValues cv = new ContentValues();
        cv.put("date_created", ((FontBean) fontRef.get()).getDateCreate());
        cv.put("font_store_item_id", ((FontBean) fontRef.get()).getFontStoreItemId());
        cv.put("date_modified", ((FontBean) fontRef.get()).getDateModified());
        cv.put("f_display_name", ((FontBean) fontRef.get()).getDisplayName());
        cv.put("name", ((FontBean) fontRef.get()).getFontName());
        cv.put("f_font_path", ((FontBean) fontRef.get()).getFontPath());
        // isCustom() is stored as 1 or 0 in item_type, and getFonts turns 1 back into true.
        cv.put("item_type", ((FontBean) fontRef.get()).isCustom());
        cv.put("order_by", ((FontBean) fontRef.get()).getOrder());
        cv.put("is_show", ((FontBean) fontRef.get()).isShow());
        SQLiteDatabase db = getWritableDatabase();
        long fontId = db.insert("fonts_master", null, cv);
        cv.clear();
        // Clears the reference after the insert, so the same SoftReference cannot be passed in
        // again usefully.
        fontRef.clear();
        return fontId;
    }

    /**
     * Returns the new template's row id, which callers need for later updateTemplate,
     * updateTemplateTitle or deleteTemplate calls.
     */
    public long insertTemplate(TemplateBean template) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("title", template.getTitle());
        cv.put("folder", template.getFolder());
        cv.put("thumb", template.getThumb());
        cv.put("background", template.getBackground());
        cv.put("date_update", template.getDateUpdate());
        cv.put("width", template.getWidth());
        cv.put("height", template.getHeight());
        cv.put("item_json", template.getItemJson());
        cv.put("order_by", template.getOrderBy());
        cv.put("layout_position", template.getLayoutPosition());
        cv.put("layout_progress", template.getLayoutProgress());
        cv.put("layout_background_color", template.getLayoutBackgroundColor());
        cv.put("layout_background_color_position", template.getLayoutBackgroundColorPosition());
        cv.put("filter_category_position", template.getFilterCategoryPosition());
        cv.put("filter_position", template.getFilterPosition());
        cv.put("overlay_position", template.getOverlayPosition());
        cv.put("overlay_progress", template.getOverlayProgress());
        cv.put("blur_progress", template.getBlurProgress());
        cv.put("blur_color_position", template.getBlurColorPosition());
        cv.put("blur_color_progress", template.getBlurColorProgress());
        // With CONFLICT_ABORT a constraint violation cancels this insert and returns -1 instead of
        // replacing a row.
        long templateId = db.insertWithOnConflict("template_master", null, cv, SQLiteDatabase.CONFLICT_ABORT);
        cv.clear();
        return templateId;
    }

    /**
     * Returns every artwork_master row as an ArtworkBean, columns in SELECT order, with no ORDER
     * BY.
     */
    public ArrayList getArtworks() {
        ArrayList artworks = new ArrayList();
        SQLiteDatabase db = this.getReadableDatabase();
        String selectQuery = "SELECT name,sku,count,is_paid,status,price FROM artwork_master";
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                ArtworkBean artwork = new ArtworkBean(cursor.getString(0), cursor.getString(1), cursor.getInt(2), cursor.getInt(3), cursor.getString(4), cursor.getString(5));
                artworks.add(artwork);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return artworks;
    }

    public ArrayList getPendingArtworkSkus() {
        ArrayList artworks = new ArrayList();
        SQLiteDatabase db = this.getReadableDatabase();
        // Seeded paid packs carry status 'Paid', so this matches only paid rows whose status was
        // later set to an empty string, for instance through updateArtworkStatus.
        String selectQuery = "SELECT sku FROM artwork_master WHERE is_paid=1 AND status=''";
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                artworks.add(cursor.getString(0));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return artworks;
    }

    /**
     * Returns the sku of every artwork row, paid or free, in natural table order.
     */
    public ArrayList getArtworkSkus() {
        ArrayList artworks = new ArrayList();
        SQLiteDatabase db = this.getReadableDatabase();
        String selectQuery = "SELECT sku FROM artwork_master";
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                artworks.add(cursor.getString(0));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return artworks;
    }

    /**
     * Returns fonts sorted by order_by; with includeHidden false only rows with is_show 1 are
     * included.
     */
    public ArrayList getFonts(boolean includeHidden) {
        ArrayList fonts = new ArrayList();
        SQLiteDatabase db = this.getReadableDatabase();
        String selectQuery = "SELECT template_id,font_store_item_id,date_created,date_modified,f_display_name,name,f_font_path,item_type,order_by,is_show FROM " +
                "fonts_master ORDER BY order_by";
        if (!includeHidden) {
            selectQuery = "SELECT template_id,font_store_item_id,date_created,date_modified,f_display_name,name,f_font_path,item_type,order_by,is_show FROM " +
                    "fonts_master WHERE is_show=1 ORDER BY order_by";
        }
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    long rid = cursor.getLong(0);
                    int fontItemId = cursor.getInt(1);
                    long dateCreated = cursor.getLong(2);
                    long dateMod = cursor.getLong(3);
                    String fDisp = cursor.getString(4);
                    String fName = cursor.getString(5);
                    String fPath = cursor.getString(6);
                    // item_type and is_show are stored as 1 or 0, so any other value reads as
                    // false.
                    boolean custom = cursor.getInt(7) == 1;
                    int order = cursor.getInt(8);
                    boolean shown = cursor.getInt(9) == 1;
                    fonts.add(new FontBean(rid, fontItemId, dateCreated, dateMod, fDisp, fName, fPath, custom, order, shown));
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        return fonts;
    }

    /**
     * Creates the six tables on first open. Width and height in template_master are VARCHAR, which
     * is why loadTemplates parses them; font_store_item.store_id holds a font_store row id.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        String template = " CREATE TABLE template_master" +
                " (" +
                "            template_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "            title VARCHAR," +
                "            folder VARCHAR," +
                "            thumb VARCHAR," +
                "            background VARCHAR," +
                "            date_update VARCHAR," +
                "            width VARCHAR," +
                "            height VARCHAR," +
                "            item_json VARCHAR," +
                "            order_by INTEGER," +
                "            layout_position INTEGER," +
                "            layout_progress INTEGER," +
                "            layout_background_color VARCHAR," +
                "            layout_background_color_position INTEGER," +
                "            filter_category_position INTEGER," +
                "            filter_position INTEGER," +
                "            overlay_position INTEGER," +
                "            overlay_progress INTEGER," +
                "            blur_progress INTEGER," +
                "            blur_color_position INTEGER," +
                "            blur_color_progress INTEGER" +
                "     )";

        String artworks = " CREATE TABLE artwork_master" +
                " (" +
                " template_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                " name VARCHAR," +
                " sku VARCHAR," +
                " count INTEGER," +
                " is_paid INTEGER," +
                " status VARCHAR," +
                " price VARCHAR" +
                "  )";

        String stickers = " CREATE TABLE sticker_master" +
                " (" +
                " template_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                " name VARCHAR," +
                " sku VARCHAR," +
                " count INTEGER," +
                " is_paid INTEGER," +
                " status VARCHAR," +
                " price VARCHAR" +
                "  )";

        String fonts = "CREATE TABLE fonts_master" +
                "(" +
                "            template_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "            font_store_item_id INTEGER," +
                "            date_created LONG," +
                "            date_modified LONG," +
                "            f_display_name TEXT," +
                "            name VARCHAR," +
                "            f_font_path VARCHAR," +
                "            item_type INTEGER," +
                "            order_by INTEGER," +
                "             is_show INTEGER" +
                "     )";

        String fontStore = "CREATE TABLE font_store" +
                "(" +
                "            template_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "            name VARCHAR," +
                "            cover_image VARCHAR," +
                "            folder_name VARCHAR," +
                "            is_pro INTEGER," +
                "            is_purchased INTEGER," +
                "            count INTEGER," +
                "            order_id VARCHAR" +
                "     )";

        String fontItem = "CREATE TABLE font_store_item" +
                "(" +
                "            template_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "            store_id LONG," +
                "            name VARCHAR," +
                "            image VARCHAR," +
                "            zip VARCHAR," +
                "            font_typeface VARCHAR," +
                "            is_downloaded INTEGER" +
                "     )";

        // Only the schema is created here; no rows are added, so seedIfNeeded must run after
        // construction to fill the catalog tables.
        db.execSQL(template);
        db.execSQL(artworks);
        db.execSQL(stickers);
        db.execSQL(fonts);
        db.execSQL(fontStore);
        db.execSQL(fontItem);
    }

    /**
     * Any version increase drops all six tables and recreates them, so saved templates, installed
     * fonts and purchase statuses in the database are lost. The catalog tables come back empty and
     * are refilled by the next seedIfNeeded call, while the PurchaseStore flags are left as they
     * are.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The guard skips the drop when the versions are equal or the old one is higher.
        if (oldVersion < newVersion) {
            db.execSQL("DROP TABLE IF EXISTS artwork_master");
            db.execSQL("DROP TABLE IF EXISTS sticker_master");
            db.execSQL("DROP TABLE IF EXISTS fonts_master");
            db.execSQL("DROP TABLE IF EXISTS font_store");
            db.execSQL("DROP TABLE IF EXISTS font_store_item");
            db.execSQL("DROP TABLE IF EXISTS template_master");
            onCreate(db);
        }
    }
}
