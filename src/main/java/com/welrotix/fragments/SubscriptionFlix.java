/*
 * Loads the subscription movie list and shows it in a grid. onCreate takes the WebService from the
 * host Home activity, and onCreateView finds the grid and starts a GetFlicks task. That task
 * fetches the list on a background thread and hands it to populateMovies on the main thread. The
 * listener forwards button presses only while it is set and is cleared on detach.
 */
package com.welrotix.fragments;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.welrotix.Home;
import com.welrotix.R;
import com.welrotix.adapters.MovieListAdapter;
import com.welrotix.service.Movie;
import com.welrotix.service.MovieList;
import com.welrotix.web.WebService;

import java.util.ArrayList;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link SubscriptionFlix#newInstance} factory method to
 * create an instance of this fragment.
 *
 */
public class SubscriptionFlix extends Fragment {

    private GridView mGridView;
    private WebService mWebService;

    private OnFragmentInteractionListener mListener;

    public SubscriptionFlix() {
        // Required empty public constructor
    }

    /**
     * The arguments are an empty bundle; the fragment takes no parameters.
     */
    public static SubscriptionFlix newInstance() {
        SubscriptionFlix fragment = new SubscriptionFlix();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            //Nothing to do here
        }

        // The host must be Home; the service is fetched once here and used by every GetFlicks task
        // this fragment starts.
        mWebService = ((Home)getActivity()).getService();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_subscription_flix, container, false);

        mGridView = (GridView)rootView.findViewById(R.id.movie_list_parent);

        // A new task runs each time the view is created, so a recreated view loads the list again.
        GetFlicks gf = new GetFlicks();
        gf.execute();

        return rootView;
    }

    /**
     * Populates the view
     */
    private void populateMovies(ArrayList<Movie> list){
        // The adapter gets the application context rather than the activity, along with this
        // fragment's manager.
        Context mContext = getActivity().getApplicationContext();
        FragmentManager fm = getFragmentManager();
        MovieListAdapter adapter = new MovieListAdapter(mContext, list, fm, true);
        mGridView.setAdapter(adapter);
    }

    /**
     * Forwards the uri only when a listener is set; after onDetach it is null and the call does
     * nothing.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    private class GetFlicks extends AsyncTask<Void, Void, MovieList>{
        @Override
        protected void onPreExecute(){
            super.onPreExecute();
        }

        @Override
        protected MovieList doInBackground(Void... params){
            // Runs off the main thread; the returned MovieList goes to onPostExecute.
            return mWebService.getSubcriptionFlix();
        }

        @Override
        protected void onPostExecute(MovieList response){
            super.onPostExecute(response);

            // Runs on the main thread, so the grid's adapter can be set directly. The user may
            // have left this screen while the movies loaded.
            if (isAdded())
                populateMovies(response.getMovieList());
        }
    }

    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(Uri uri);
    }
}
