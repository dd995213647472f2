package com.welrotix.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import androidx.fragment.app.Fragment;

import com.welrotix.Home;
import com.welrotix.R;
import com.welrotix.adapters.SearchAdapter;
import com.welrotix.service.MovieList;
import com.welrotix.web.WebService;

/**
 * The movies that match a search, in a grid. A result opens its movie through Home.
 */
public class SearchResults extends Fragment {
    private static final String ARG_QUERY = "query";

    private GridView results;

    public static SearchResults newInstance(String query) {
        SearchResults fragment = new SearchResults();
        Bundle args = new Bundle();
        args.putString(ARG_QUERY, query);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search, container, false);
        results = (GridView) view.findViewById(R.id.search_results);
        new Search().execute();
        return view;
    }

    private class Search extends AsyncTask<Void, Void, MovieList> {
        private WebService service = ((Home) getActivity()).getService();
        private String query = getArguments().getString(ARG_QUERY);

        @Override
        protected MovieList doInBackground(Void... params) {
            return service.search(query);
        }

        @Override
        protected void onPostExecute(MovieList movies) {
            results.setAdapter(new SearchAdapter(getActivity(), movies.getMovieList(), getFragmentManager()));
        }
    }
}
