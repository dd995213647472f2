package com.welrotix.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.welrotix.Home;
import com.welrotix.R;
import com.welrotix.adapters.DynamicScrollView;
import com.welrotix.adapters.FilterAdapter;
import com.welrotix.adapters.SlideAdapter;
import com.welrotix.service.Movie;
import com.welrotix.service.MovieList;
import com.welrotix.web.WebService;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Home screen listing the catalog by genre, with a banner slideshow above the rows and a spinner
 * that filters them by each movie's premium flag.
 */
public class Browse extends Fragment {
    View rootView;
    public ArrayList<MovieList> all = null;
    private WebService service;
    private ProgressBar pBar;
    private Spinner spinner;
    private Handler handler = new Handler();
    private ScrollView mScrollView;
    private ViewPager slideshow;
    private Timer myTimer;
    /**
     * Static, so the slide position carries over to any later Browse instance and is shared by
     * every timer task started here.
     */
    static int slideIndex = 0;
    /**
     * Set once the catalog task has been started, so recreating the view of this same instance
     * does not fetch again.
     */
    private boolean setup=false;

    public static Browse newInstance() {
        Browse fragment = new Browse();
        Bundle arguments = new Bundle();
        fragment.setArguments(arguments);
        return fragment;
    }

    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_browse, container, false);
        pBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
        spinner = (Spinner) rootView.findViewById(R.id.action_filter);
        mScrollView = (ScrollView) rootView.findViewById(R.id.browse_container);

        // Without a connection, checkNetwork shows a blocking dialog and nothing is loaded. Setup
        // stays false, so a later onCreateView on this instance tries again.
        if(checkNetwork() && !setup) {
            new Catalog().execute();
            setup = true;
        } else if(all != null) {
            // Loaded before: the spinner's first selection draws the rows again.
            new SlideShow().execute();
            hideLoading();
        }

        setupSpinner();

        return rootView;
    }

    private void setupSpinner(){
        FilterAdapter adapter = new FilterAdapter(getActivity());
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Positions map as 0 = all, 1 = premium, 2 = subscription, and any other position
                // is ignored. A Spinner reports its first selection once laid out; while all is
                // still null that call changes nothing.
                if(position == 0){
                    filter("all");
                }
                if(position == 1){
                    filter("premium");
                }else if(position == 2){
                    filter("subscription");
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Returns true only when an active network reports connected. Otherwise it shows a dialog that
     * cannot be dismissed and hides the progress bar.
     */
    private boolean checkNetwork(){
        //check reachability before launching
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
            return true;
        }else{
            AlertDialog.Builder build = new AlertDialog.Builder(getActivity());
            build.setMessage("Please connect to the internet.");
            build.setCancelable(false);
            build.create().show();
            pBar.setVisibility(View.GONE);
            return false;
        }
    }

    /**
     * Loads the catalog off the main thread, then draws the rows. The banner fetch starts only
     * after the catalog has arrived.
     */
    private class Catalog extends AsyncTask<Void, Void, ArrayList<MovieList>>{

        // Read while the task is built, as the fragment may be detached when the fetch runs.
        private Home main=(Home)getActivity();

        @Override
        protected ArrayList<MovieList> doInBackground(Void... params) {


            service = main.getService();

            // Skips the fetch when the service already holds a catalog, so coming back to this
            // screen reuses it.
            if(service.catalog == null) {
                //executes the method to fetch catalog
                service.getAllEffecient();
            }

            //waits for background task to complete
            while (service.catalog == null);
            // The loop above returns only once another thread sets service.catalog. Nothing bounds
            // that wait.
            all = service.catalog;
            return service.catalog;
        }

        @Override
        protected void onPostExecute(ArrayList<MovieList> lists){
            // The user may have left this screen while the catalog loaded.
            if (!isAdded())
                return;
            // Reads service.catalog, the same list doInBackground returned.
            populate(service.catalog);
            new SlideShow().execute();
            hideLoading();
        }
    }

    /**
     * Fetches banner data. The pager is filled and the rotation started only for a non-empty
     * result.
     */
    private class SlideShow extends AsyncTask<Void, Void, JSONArray>{

        private Home main=(Home)getActivity();

        @Override
        protected JSONArray doInBackground(Void... voids) {

            service = main.getService();

            return service.getBanners();
        }

        @Override
        protected void onPostExecute(JSONArray array){
            if(array != null && array.length() > 0 && isAdded()) {
                populateSlideShow(array);
                startTimer();
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity){
        super.onAttach(activity);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        stopTimer();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {

        super.onSaveInstanceState(bundle);
    }

    //gets data and draws the page
    private void populate(final ArrayList<MovieList> movies) {
        //Parent layout to be attached to
        LinearLayout parent = (LinearLayout) rootView.findViewById(R.id.container);
        //Creates a new child layout to be added to container
        LinearLayout container = new LinearLayout(getActivity());
        // Each call adds one container with id movies_container. Filter removes it by that id
        // before drawing again, so a single container is present between calls.
        container.setOrientation(LinearLayout.VERTICAL);
        container.setId(R.id.movies_container);
        //adds child to parent
        parent.addView(container);

        //for loop through list fetching titles and poter images for each
        for (final MovieList list : movies) {
            //gets the TID, used to open the genre page
            final int TID = list.getTid();

            //creates the genre header shown above the dynamic scroll view
            TextView genre = new TextView(getActivity());
            // Every list gets a header, even one a filter has left empty. Tapping it stacks a
            // MoviePage for this TID on R.id.container, which Back undoes.
            genre.setText(list.getGenre() + " -  See All");
            genre.setTextColor(getResources().getColor(R.color.white));
            genre.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    getActivity().getSupportFragmentManager().beginTransaction()
                            .add(R.id.container, MoviePage.newInstance(TID), "GENRE")
                            .addToBackStack("Browse Page")
                            .commit();
                }
            });
            genre.setTextSize(20);
            genre.setPadding(15, 25, 0 , 0);

            //adds the newly created details to the parent(aka container)
            container.addView(genre);

            //creates a dynamic scroll view filled with the genre's movies
            ArrayList<Movie> movieList = list.getMovieList();
            LinearLayout scrollLayout = new LinearLayout(getActivity());
            DynamicScrollView scrollView = new DynamicScrollView(getActivity(), scrollLayout, movieList, getActivity().getSupportFragmentManager(), this);
            //removes horizontal scrollbar as titles is dynamic and scrolls through all
            scrollView.setHorizontalScrollBarEnabled(false);

            //creates layout params with width set to match parent and height to wrap content
            FrameLayout.LayoutParams scrollLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            //sets the top position of the scroll view
            scrollView.setTop(60);
            //adds the parameters previously created to the scrollView
            scrollView.setLayoutParams(scrollLayoutParams);
            //adds the scrollLayout to the DynamicScrollView
            scrollView.addView(scrollLayout);
            //adds the DynamicScrollView to the container
            container.addView(scrollView);
        }
    }

    //gets data and draws the slideshow
    private void populateSlideShow(final JSONArray banners) {
        //gets view pager
        slideshow= (ViewPager) rootView.findViewById(R.id.pager);
        // Each entry is {files_filepath, link}. A banner missing either key raises JSONException
        // and is left out.
        ArrayList<String[]> list = new ArrayList<>();
        int i=0;
        while(i < banners.length()) {
            try {
                list.add(new String[]{banners.getJSONObject(i).getString("files_filepath"), banners.getJSONObject(i).getString("link")});
            }catch(JSONException e) {

            }
            // The adapter is replaced on every pass, and the one set last holds every parsed
            // banner. With zero banners no adapter is set at all.
            slideshow.setAdapter(new SlideAdapter((AppCompatActivity)getActivity(), list));
            i++;
        }

    }

    /**
     * Rebuilds the rows from all for "all", "premium" or "subscription". It does nothing while all
     * is null. With any other string the current rows are removed and none are drawn.
     */
    public void filter(String filter){

        ArrayList<MovieList> temp = null;
        if(all != null) {
            LinearLayout parent = (LinearLayout) rootView.findViewById(R.id.container);
            LinearLayout child = (LinearLayout) rootView.findViewById(R.id.movies_container);
            parent.removeView(child);
            //creates shallow copy of all
            temp = (ArrayList<MovieList>) all.clone();
        }

       if(filter.equalsIgnoreCase("all")){
            if(all != null)
                populate(all);
        }

        if(filter.equalsIgnoreCase("premium") && all != null) {
           //iterate through all lists

           for(int i=0; i < temp.size(); i++){

               // Each entry of the shallow copy is replaced by a new MovieList, so all and its
               // lists stay unchanged and every filter starts from the full catalog. A genre of 5
               // movies with 2 premium becomes a 2-movie list with the same TID and genre.
               MovieList genreList = new MovieList(temp.get(i).getTid(), temp.get(i).getGenre());
               //iterate through each movie list
               for(int j=0; j < temp.get(i).getMovieList().size(); j++){
                   //if movie is prem. add to temp
                   if(temp.get(i).getMovieList().get(j).isPremium){
                        genreList.add(temp.get(i).getMovieList().get(j));
                   }
               }
               //removes the unfiltered movieList and adds filtered movieList to temp
               temp.remove(i);
               // Putting the filtered list back at the same index keeps genre order and keeps i
               // aligned with temp.size().
               temp.add(i, genreList);
           }
            //populate temp list
            populate(temp);

        }else if(filter.equalsIgnoreCase("subscription") && all != null){
           for(int i=0; i < temp.size(); i++){

               MovieList genreList = new MovieList(temp.get(i).getTid(), temp.get(i).getGenre());
               //iterate through each movie list
               for(int j=0; j < temp.get(i).getMovieList().size(); j++){
                   //if movie is not prem. add to temp
                   if(!temp.get(i).getMovieList().get(j).isPremium){
                       genreList.add(temp.get(i).getMovieList().get(j));
                   }
               }
               //removes the unfiltered movieList and adds filtered movieList to temp
               temp.remove(i);
               temp.add(i, genreList);
           }
           //populate temp list
           populate(temp);
       }
    }

    /**
     * Swaps the progress bar for the spinner and the rows once data is drawn.
     */
    public void hideLoading(){
        pBar.setVisibility(View.GONE);
        spinner.setVisibility(View.VISIBLE);
        mScrollView.setVisibility(View.VISIBLE);
    }

    /**
     * Steps the slideshow every 6000 ms, first tick at once, bouncing slideIndex between 0 and
     * count - 1. A tick that finds it at an end only flips direction, so the slide stays one extra
     * period there. The pager adapter must already be set; SlideShow calls this only after
     * populateSlideShow. A cancelled Timer cannot schedule again, so each start takes a new one.
     */
    private void startTimer(){
        myTimer = new Timer();
        myTimer.schedule(new TimerTask() {
            boolean forward = true;
            @Override
            public void run() {
                if(forward){
                    if(slideIndex  == slideshow.getAdapter().getCount()-1) {
                        forward = false;
                    }
                    else {
                        // TimerTask runs on the Timer's own thread, so the page change is posted
                        // through handler to the thread that created the fragment, with the
                        // index as it is now.
                        final int index = slideIndex;
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                slideshow.setCurrentItem(index);
                            }
                        });
                        slideIndex ++;
                    }
                }else if(!forward){

                    if(slideIndex == 0){
                        forward = true;
                    }else {
                        final int index = slideIndex;
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                slideshow.setCurrentItem(index);
                            }
                        });
                        slideIndex--;
                    }
                }
            }

        }, 0, 6000);

    }

    /**
     * Stops the slideshow, if one was started, when its view goes.
     */
    private void stopTimer(){
        if (myTimer != null)
            myTimer.cancel();
    }
}
