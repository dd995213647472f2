/*
 * Binds a list of Movie objects to poster grid cells. The badge flag given at construction picks a
 * layout with or without a premium or subscription label. Each bind loads the cover through the
 * process-wide ImageLoader and stores the Movie in the image tag. A tap then adds MovieDetails
 * over the container, and a long press shows the title with a short vibration.
 */
package com.welrotix.adapters;

import android.content.Context;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;

import com.welrotix.WelroTixApplication;
import com.welrotix.R;
import com.welrotix.fragments.MovieDetails;
import com.welrotix.service.Movie;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class MovieListAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<Movie> Movies;
    private ImageLoader imageLoader;
    private DisplayImageOptions options;
    private FragmentManager manager;
    /**
     * Fixed for the adapter's life, so every recycled view already has the layout this flag
     * selects.
     */
    private boolean badge;
    public MovieListAdapter(Context c, ArrayList<Movie> m, FragmentManager p, boolean b){
        this.context = c;
        this.Movies = m;
        this.manager = p;
        this.badge = b;
        // Create global configuration and initialize ImageLoader with this configuration
        options = WelroTixApplication.GetImageOptions();
        imageLoader = ImageLoader.getInstance();
        // The loader is a singleton, so it is configured only on first use by whichever component
        // reaches it first.
        if(!imageLoader.isInited())
            imageLoader.init(WelroTixApplication.GetImageLoaderConfiguration(this.context));
    }

    @Override
    public int getCount() {
        return this.Movies.size();
    }

    @Override
    public Object getItem(int i) {
        return this.Movies.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if (view == null) {
            LayoutInflater vi = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if(!this.badge){
                view = vi.inflate(R.layout.gridview_layout_nobadge, null);
            }else
                view = vi.inflate(R.layout.gridview_layout, null);
        }
        ImageView img                   = (ImageView) view.findViewById(R.id.cover);

        // The label view is looked up only in badged mode, because the no-badge layout is used
        // otherwise.
        if(this.badge) {
            ImageView label             = (ImageView) view.findViewById(R.id.label);
            if(this.Movies.get(i).isPremium)
                imageLoader.displayImage("drawable://"+R.drawable.movie_premium, label, this.options);
            else
                imageLoader.displayImage("drawable://"+R.drawable.movie_subscribe, label, this.options);
        }
        // The tag is reset on every bind, so a recycled cell's listeners act on its current movie,
        // not the one it showed before.
        img.setTag(this.Movies.get(i));
        img.setLongClickable(true);
        img.setAdjustViewBounds(true);
        img.setScaleType(ImageView.ScaleType.FIT_XY);
        imageLoader.displayImage(this.Movies.get(i).file_path, img, this.options);
        // New listeners are set on every bind, replacing those from the cell's previous position.
        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Movie tag = (Movie)view.getTag();
                // Unlike the scrolling tile view, this hides no fragment; details are simply
                // stacked, and back removes them.
                manager.beginTransaction()
                        .add(R.id.container, MovieDetails.newInstance(tag.getBundle()),"DETAILS")
                        .addToBackStack("Channel Page")
                        .commit();
            }
        });

        img.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                Movie tag = (Movie)view.getTag();
                Toast toast = Toast.makeText(context,tag.title,Toast.LENGTH_SHORT);
                Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                v.vibrate(50);
                toast.show();
                return true;
            }
        });

        return view;
    }
}
