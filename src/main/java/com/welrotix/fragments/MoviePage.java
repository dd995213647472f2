package com.welrotix.fragments;

import android.app.Activity;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.welrotix.Home;
import com.welrotix.R;
import com.welrotix.adapters.FilterAdapter;
import com.welrotix.adapters.MovieListAdapter;
import com.welrotix.service.MovieList;
import com.welrotix.web.WebService;

/**
 * A simple {@link Fragment} subclass showing the movies of a genre.
 * Use the {@link MoviePage#newInstance} factory method to
 * create an instance of this fragment.
 *
 */
public class MoviePage extends Fragment {

	private static final String TID_TAG = "TID";
	/**
	 * Stays 0 when the fragment has no arguments.
	 */
	private int TID;

	private OnFragmentInteractionListener mListener;

	private GridView moviesList;
	private TextView genreTitle;
	private Spinner spinner;
	
	/**
	 * Holds the full, unfiltered list. The filters always build from it.
	 */
	public MovieList genre;

	/**
	 * Use this factory method to create a new instance of this fragment using
	 * the provided parameters.
	 * 
	 * @param tid The ID of the category of movies to load.
	 * 
	 * @return A new instance of fragment MoviePage.
	 */
	public static MoviePage newInstance(int tid) {
		MoviePage fragment = new MoviePage();
		Bundle args = new Bundle();
		args.putInt(TID_TAG, tid);
		fragment.setArguments(args);
		return fragment;
	}

	public MoviePage() {

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			TID = getArguments().getInt(TID_TAG);
		}
		// The fetch starts before the view exists. onPostExecute uses genreTitle and moviesList,
		// which onCreateView sets.
		getGenre service = new getGenre();
		service.execute();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View rootView = inflater.inflate(R.layout.fragment_movie_page,
				container, false);

		/* Views initialization */
		moviesList = (GridView) rootView.findViewById(R.id.movie_list_parent);
		genreTitle = (TextView) rootView.findViewById(R.id.genre_name);
        spinner = (Spinner) rootView.findViewById(R.id.action_filter_genre);

        // A Spinner reports its initial selection, which calls filter("all"). That call does
        // nothing while genre is still null.
        setupSpinner();

		return rootView;
	}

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

    /**
     * Setup the genre spinner for filtering the current MoviePage genre.
     */
    private void setupSpinner(){
        final FilterAdapter adapter = new FilterAdapter(getActivity());
        spinner.setAdapter(adapter);

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Positions map as 0 to all, 1 to premium and 2 to subscription. Any other
                // position does nothing.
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
     * Populates the UI with movies from the Genre that was passed in.
     * @param data Genre with everything about a certain genre.
     */
    private void populate(MovieList data) {


    	// The title always comes from genre, so filtered lists keep the genre name. genre must be
    	// non-null here.
    	genreTitle.setText(genre.getGenre());
        MovieListAdapter adapter = new MovieListAdapter(getActivity(), data.getMovieList(), getFragmentManager(), true);

        adapter.notifyDataSetChanged();
        moviesList.setAdapter(adapter);
    }

    /**
     * Does nothing while genre is null or for an unknown type.
     */
    public void filter(String type){
        if(type.equalsIgnoreCase("all") && genre != null){
            populate(genre);
            return;
        }
        if(type.equalsIgnoreCase("premium") && genre != null){
            // Premium keeps the isPremium movies and subscription keeps the rest, so each movie
            // falls in exactly one of the two lists.
            MovieList movies = new MovieList(genre.getTid(), genre.getGenre());
            for(int i = 0; i < genre.getMovieList().size(); i++){
                if(genre.getMovieList().get(i).isPremium){
                    movies.add(genre.getMovie(i));
                }
            }
            populate(movies);
        }else if(type.equalsIgnoreCase("subscription") && genre != null){
            MovieList movies = new MovieList(genre.getTid(), genre.getGenre());
            for(int i = 0; i < genre.getMovieList().size(); i++){
                if(!genre.getMovieList().get(i).isPremium){
                    movies.add(genre.getMovie(i));
                }
            }
            populate(movies);
        }
    }

	/**
	 * Interface for communicating an interaction in this fragment to the
	 * activity and potentially other fragments contained in that activity.
	 */
	public interface OnFragmentInteractionListener {
		public void onFragmentInteraction(Uri uri);
	}

	private class getGenre extends AsyncTask<Void, Void, MovieList> {

		private WebService service;

		public getGenre() {
			// The service is read here on the UI thread, because getActivity is needed to reach
			// it.
			service = ((Home) getActivity()).getService();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected MovieList doInBackground(Void... arg) {
			return service.getGenre(TID);
		}

		@Override
		protected void onPostExecute(MovieList data) {
			super.onPostExecute(data);
			// Must be assigned before populate, which reads the title from genre.
			genre = data;
			// The user may have left this screen while the genre loaded.
			if (isAdded())
				populate(data);
		}

	}
}
