package com.welrotix.fragments;

import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.welrotix.Home;
import com.welrotix.R;
import com.welrotix.adapters.MovieListAdapter;
import com.welrotix.service.Movie;
import com.welrotix.service.MovieList;
import com.welrotix.web.WebService;

import java.util.ArrayList;

/**
 * A simple {@link Fragment} subclass showing the user's movies.
 * Use the {@link Myflix#newInstance} factory method to
 * create an instance of this fragment.
 *
 */
public class Myflix extends Fragment{

	private GridView mGrid;
	private ProgressBar pBar;


	private WebService  service;
	private LinearLayout parent;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(false);
		service = ((Home) getActivity()).getService();
		// When signed out, the sign-in screen loads without a back-stack entry. The view and the
		// fetch below still run.
		if (!service.getAccountModel().isAuthenticated()) {
			((Home) getActivity()).loadSigninWithoutBack("MYFLIX");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_myflix, container, false);

		parent = (LinearLayout) rootView.findViewById(R.id.myflix_parent);

		mGrid = (GridView) rootView.findViewById(R.id.movies_grid);
		pBar = (ProgressBar) rootView.findViewById(R.id.progressBar);

		new Service().execute();

		return rootView;
	}

	
    /**
     * Factory method used to create an instance of MyFlix.
     *
     * @return A new instance of fragment MyFlix.
     */
    public static Myflix newInstance() {

        return new Myflix();
    }

    private class Service extends AsyncTask<Void, Void, ArrayList<MovieList>>{

    	@Override
    	protected ArrayList<MovieList> doInBackground(Void... arg0) {
    		return  service.getMyflix();
    	}
    	
    	@Override
    	protected void onPostExecute(ArrayList<MovieList> data){
    		// The user may have left this screen while the movies loaded.
    		if (isAdded())
    			populate(data);
    	}
    	
    }

    private OnFragmentInteractionListener mListener;


    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }


    /**
     * Interface for communicating an interaction in this fragment to the
     * activity and potentially other fragments contained in that activity.
     */
    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(Uri uri);
    }
    
    /**
     * Displays the list of movies.
     * @param data List of MyFlix lists to be displayed.
     */
    private void populate(ArrayList<MovieList> data) {
    	
    	// All non-empty lists share one grid, which shows their movies together. Each empty list
    	// adds its own message.
    	ArrayList<Movie> movies = new ArrayList<Movie>();
    	for(MovieList list : data){
    		
    		if(list.getMovieList().size() == 0){
    			TextView none_msg = new TextView(getActivity());
    			none_msg.setText("You have no movies.");
    			none_msg.setGravity(Gravity.CENTER_HORIZONTAL);
    			parent.addView(none_msg);
    		}else{
    			movies.addAll(list.getMovieList());
    			MovieListAdapter adapter = new MovieListAdapter(getActivity(), movies, getFragmentManager(), false);
        		mGrid.setAdapter(adapter);
        		mGrid.setVisibility(View.VISIBLE);
    		}	
    	}
    	// Hidden after the loop, so it also goes when data has no lists.
    	pBar.setVisibility(View.GONE);
    }
}
