/*
 * A cursor-backed suggestion list that loads image columns through the shared ImageLoader in place
 * of SimpleCursorAdapter's default image binding.
 */
package com.welrotix.adapters;

import android.content.Context;
import android.database.Cursor;
import android.widget.ImageView;

import androidx.cursoradapter.widget.SimpleCursorAdapter;

import com.welrotix.WelroTixApplication;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class SuggestionsAdapter extends SimpleCursorAdapter {
    Context mContext;
    public SuggestionsAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags) {
        super(context, layout, c, from, to, flags);
        this.mContext = context;
    }

    @Override
    public void setViewImage(ImageView v, String value) {
        DisplayImageOptions options = WelroTixApplication.GetImageOptions();
        ImageLoader imageLoader = ImageLoader.getInstance();
        if(!imageLoader.isInited())
            imageLoader.init(WelroTixApplication.GetImageLoaderConfiguration(this.mContext));
        imageLoader.displayImage(value,v,options);
    }
}
