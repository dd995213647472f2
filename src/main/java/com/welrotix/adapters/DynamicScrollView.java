/*
 * Shows movie poster tiles in batches, adding each tile to the LinearLayout passed in: the first
 * six at construction, then up to nine more each time scrolling settles. Lifting a finger starts a
 * polling task that reads the scroll offset every checkScroll milliseconds. When two reads match,
 * the stopped listener fires, and init sets that listener to call loadNext. The loadedTo counter
 * is shared by init and loadNext and marks how far tiles have been built. Tapping a tile opens
 * MovieDetails over the container and hides the given fragment; a long press shows the title and
 * vibrates briefly.
 */
package com.welrotix.adapters;

import android.content.Context;
import android.os.Vibrator;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.welrotix.WelroTixApplication;
import com.welrotix.R;
import com.welrotix.fragments.MovieDetails;
import com.welrotix.service.Movie;
import com.welrotix.web.WebService;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;

public class DynamicScrollView extends HorizontalScrollView {
    private LinearLayout Parent;
    private ArrayList<Movie> movies;
    private Context context;

    ImageLoader imageLoader = ImageLoader.getInstance();
    public ImageLoaderConfiguration config;
    private DisplayImageOptions options = WelroTixApplication.GetImageOptions();
    private static WebService service;
    private Fragment prev;
    private FragmentManager manager;
    /**
     * Index of the next movie without a tile; it only grows, so no movie gets a second tile.
     */
    private int loadedTo =0;
    /**
     * Static, so it counts tiles built by every instance in the process, not just this one.
     */
    private static int AllLoadedImages;
    private int initialPosition;
    /**
     * Polling interval in milliseconds between two scroll offset reads.
     */
    private int checkScroll = 100;
    private OnScrollStoppedListener onScrollStoppedListener;

    private Runnable scrollerTask = new Runnable() {
        @Override
        public void run() {
            int newPosition = getScrollX();
            // Equal offsets mean the view did not move during the last interval, so scrolling has
            // settled. Otherwise the new offset is stored and the check runs again one interval
            // later, until two reads agree.
            if (initialPosition - newPosition == 0) { //has stopped
                if (onScrollStoppedListener != null) {
                    onScrollStoppedListener.onScrollStopped();
                }

            } else {
                initialPosition = getScrollX();
                DynamicScrollView.this.postDelayed(scrollerTask, checkScroll);
            }
        }
    };

    public void startScrollerTask(){
        initialPosition = getScrollX();
        // Cancels any pending poll first, so repeated finger lifts keep only one polling chain
        // alive.
        removeCallbacks(scrollerTask);
        postDelayed(scrollerTask,checkScroll);
    }

    public static interface OnScrollStoppedListener{
        void onScrollStopped();
    }

    public DynamicScrollView(Context c, LinearLayout l, ArrayList<Movie> m, FragmentManager p, Fragment x){
        super(c);
        this.context = c;
        this.prev = x;
        this.manager = p;
        this.movies = m;
        this.Parent = l;
        // Create global configuration and initialize ImageLoader with this configuration
        if(!this.imageLoader.isInited())
            this.imageLoader.init(WelroTixApplication.GetImageLoaderConfiguration(this.context));
        // Runs after every field is set, because init reads movies and context to build the first
        // tiles.
        init();
    }

    private void init(){
        ImageLoader loader = ImageLoader.getInstance();
        if(!loader.isInited())
            loader.init(WelroTixApplication.GetImageLoaderConfiguration(this.context));
        setOnScrollStoppedListener(new DynamicScrollView.OnScrollStoppedListener(){
            public void onScrollStopped(){
                loadNext();
            }
        });
        // Builds tiles for at most the first six movies; with four movies, all four are built and
        // loadedTo ends at 4.
        for(Movie m : this.movies){
            if(loadedTo<6) {
                setupImage(m);
                loadedTo++;
            }
        }

    }

    private void setupImage(Movie m){
        AllLoadedImages++;
        LinearLayout lay = new LinearLayout(this.context);
        lay.setOrientation(LinearLayout.VERTICAL);
        ImageView label = new ImageView(this.context);
        ImageView img = new ImageView(this.context);
        img.setTag(m);
        img.setScaleType(ImageView.ScaleType.FIT_XY);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                40,
                40
        );
        lp.gravity = Gravity.CENTER;
        label.setLayoutParams(lp);
        FrameLayout.LayoutParams lp2 = new FrameLayout.LayoutParams(
                350,
                450
        );
        img.setLayoutParams(lp2);
        img.setAdjustViewBounds(true);
        img.setLongClickable(true);
        // The cover loads asynchronously into img from the movie's file_path; the label gets a
        // premium or subscription badge drawable.
        imageLoader.displayImage(m.file_path, img, this.options);
        if(m.isPremium)
            imageLoader.displayImage("drawable://"+R.drawable.movie_premium,label,this.options);
        else
            imageLoader.displayImage("drawable://"+R.drawable.movie_subscribe,label,this.options);
        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The Movie comes from the tag set on the image, so the handler does not depend on
                // loop variables.
                Movie tag = (Movie)view.getTag();
                // Adds the details screen on top of the container and hides prev; the back stack
                // entry reverses both on back.
                manager.beginTransaction()
                        .add(R.id.container, MovieDetails.newInstance(tag.getBundle()),"DETAILS")
                        .hide(prev)
                        .addToBackStack("Browse Page")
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

        lay.addView(img);
        lay.addView(label);
        img.setPadding(15,15,15,15);
        this.Parent.addView(lay);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev){

        switch(ev.getAction()){
            case MotionEvent.ACTION_UP:
                // Polling starts only when the finger lifts, so a fling that keeps moving is
                // followed until it stops.
                DynamicScrollView.this.startScrollerTask();
                break;
        }
        super.onTouchEvent(ev);
        // Returns true whatever the superclass returns, so this view consumes every touch it
        // receives.
        return true;
    }

    private void loadNext(){
        int i=0;
        for(int x = loadedTo; x<this.movies.size(); x++){
            i++;
            // i starts at 1, so each call adds at most nine tiles. With loadedTo 6 and 30 movies,
            // movies 6 to 14 are added, loadedTo becomes 15, and the call returns when i reaches
            // 10.
            if(i<10) {
                setupImage(this.movies.get(loadedTo));
                loadedTo++;
            }
            else
                return;
        }
    }

    public void setOnScrollStoppedListener(DynamicScrollView.OnScrollStoppedListener listener){
        onScrollStoppedListener = listener;
    }
}
