/*
 * Shows search results as always-badged poster cells, doing its own binding instead of the
 * parent's. A tap does not use a fragment transaction: it starts the Home activity with
 * ACTION_OPEN_MOVIE and the movie's nid. A long press still shows the title and vibrates. The
 * context, list and manager are stored again here because the parent keeps its copies private.
 */
package com.welrotix.adapters;

import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;

import com.welrotix.WelroTixApplication;
import com.welrotix.Home;
import com.welrotix.R;
import com.welrotix.service.Movie;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class SearchAdapter extends MovieListAdapter{
    private Context context;
    private ArrayList<Movie> Movies;
    private FragmentManager manager;
    public SearchAdapter(Context c, ArrayList<Movie> m, FragmentManager p){
        super(c,m,p,true);
        this.context = c;
        this.Movies = m;
        this.manager = p;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // Options and the loader are fetched on each bind, and the loader is initialised if
        // nothing else has done so yet.
        DisplayImageOptions options = WelroTixApplication.GetImageOptions();
        ImageLoader imageLoader = ImageLoader.getInstance();
        if(!imageLoader.isInited())
            imageLoader.init(WelroTixApplication.GetImageLoaderConfiguration(this.context));
        if (view == null) {
            LayoutInflater vi = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Always the badged layout, so the label view looked up below exists.
            view = vi.inflate(R.layout.gridview_layout, null);
        }
        ImageView img                   = (ImageView) view.findViewById(R.id.cover);
        ImageView label                 = (ImageView) view.findViewById(R.id.label);
        if(Movies.get(i).isPremium)
            imageLoader.displayImage("drawable://"+R.drawable.movie_premium,label,options);
        else
            imageLoader.displayImage("drawable://"+R.drawable.movie_subscribe,label,options);
        img.setTag(this.Movies.get(i));
        img.setLongClickable(true);
        img.setAdjustViewBounds(true);
        img.setScaleType(ImageView.ScaleType.FIT_XY);
        imageLoader.displayImage(this.Movies.get(i).file_path, img, options);
        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Movie tag = (Movie)view.getTag();
                Intent intent = new Intent(SearchAdapter.this.context, Home.class);
                // Starting an activity from a context that may not be an Activity requires
                // FLAG_ACTIVITY_NEW_TASK.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setAction(Home.ACTION_OPEN_MOVIE);
                // The id comes from the bound position i captured by the listener, not from the
                // tag.
                intent.putExtra("movie_nid", Movies.get(i).nid);
                SearchAdapter.this.context.startActivity(intent);
            }
        });

        img.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                Movie tag = (Movie)view.getTag();
                // The title comes from the image tag, which is set on every bind.
                Toast toast = Toast.makeText(SearchAdapter.this.context,tag.title,Toast.LENGTH_SHORT);
                Vibrator v = (Vibrator) SearchAdapter.this.context.getSystemService(Context.VIBRATOR_SERVICE);
                v.vibrate(50);
                toast.show();
                return true;
            }
        });

        return view;
    }
}
