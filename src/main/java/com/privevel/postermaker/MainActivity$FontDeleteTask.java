package com.privevel.postermaker;

import android.view.View;
import android.view.animation.AnimationUtils;

import androidx.recyclerview.widget.RecyclerView;

import com.privevel.postermaker.font.beans.FontBean;

import adapters.FontListAdapter;

import java.util.ArrayList;

import tasks.BackgroundTask;

/**
 * Deletes the fonts listed in the adapter, then resets the adapter, reloads the list and removes
 * the given overlay view.
 */
class MainActivity$FontDeleteTask extends BackgroundTask {
        final FontListAdapter adapter;
        final RecyclerView recyclerView;
        final View view;
        final MainActivity activity;

        MainActivity$FontDeleteTask(MainActivity activity, RecyclerView recyclerView, FontListAdapter adapter, View view) {
            super();
            this.activity = activity;
            this.recyclerView = recyclerView;
            this.adapter = adapter;
            this.view = view;
        }

        @Override
        protected Object doInBackground(Object params) {
            return this.deleteFonts(((Void)params));
        }

        @Override
        protected void onPostExecute(Object result) {
            this.onFontsDeleted(((Void)result));
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            this.recyclerView.K1();
        }

        protected Void deleteFonts(Void unused) {
            // Works on a copy, so later changes to adapter.fonts do not affect this loop.
            ArrayList fonts = new ArrayList(this.adapter.fonts);
            ArrayList fontPaths = new ArrayList();
            // If the paths load, a font is deleted only when its folder plus name is absent from
            // fontPaths. For example, "/fonts/" + "A.ttf" is checked as "/fonts/A.ttf". If loading
            // fails, every listed font is deleted.
            if(this.activity.fontManager.loadFontPaths(fontPaths)) {
                for(Object item: fonts) {
                    FontBean font = (FontBean)item;
                    if(!fontPaths.contains(font.getFontPath() + font.getFontName())) {
                        this.activity.editorController.deleteFont(font.getFontPath() + font.getFontName());
                    }
                }
            }
            else {
                for(Object item: fonts) {
                    FontBean font = (FontBean)item;
                    this.activity.editorController.deleteFont(font.getFontPath() + font.getFontName());
                }
            }
            fonts.clear();
            fontPaths.clear();
            return null;
        }

        protected void onFontsDeleted(Void unused) {
            super.onPostExecute(unused);
            this.view.startAnimation(AnimationUtils.loadAnimation(this.activity.getApplicationContext(), 2130772018));
            // The adapter is reset before updateFontList so that the list is rebuilt from the new
            // state.
            this.adapter.reset();
            MainActivity.updateFontList(this.activity, this.recyclerView);
            this.activity.overlayContainer.removeView(this.view);
        }
    }
