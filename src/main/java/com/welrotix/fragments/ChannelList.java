package com.welrotix.fragments;

import android.app.Activity;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

import com.welrotix.Home;
import com.welrotix.R;
import com.welrotix.adapters.MovieListAdapter;
import com.welrotix.service.Channel;

/**
 * A {@link Fragment} showing the titles of a single channel in a grid.
 * Use the {@link ChannelList#newInstance} factory method to
 * create an instance of this fragment.
 */
public class ChannelList extends Fragment {
    private static final String ARG_PARAM1 = "nid";

    /**
     * Stays 0 when the fragment has no arguments.
     */
    private int NID;


    private ProgressBar pBar;
    private GridView movieList;

    private OnFragmentInteractionListener mListener;

    public ChannelList() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param nid id of the channel to show.
     * @return A new instance of fragment ChannelList.
     */
    public static ChannelList newInstance(int nid) {
        ChannelList fragment = new ChannelList();
        Bundle args = new Bundle();
        args.putInt(ARG_PARAM1, nid);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            NID = getArguments().getInt(ARG_PARAM1);
        }

        // Started in onCreate, before onCreateView has run. onPostExecute relies on pBar and
        // movieList being set by the time the fetch finishes.
        new getChannel().execute();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_channel_list, container, false);

        movieList = (GridView) view.findViewById(R.id.channel_list_parent);
        pBar = (ProgressBar) view.findViewById(R.id.progressBar);

        return view;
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
     * Captures the activity when built in onCreate, so the host must be a Home. Fetches the
     * channel for NID off the main thread.
     */
    private class getChannel extends AsyncTask<Void, Void, Channel>{

        private Home main=(Home)getActivity();

        public getChannel(){
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Channel doInBackground(Void... unused) {
            // fetches the channel in the background
            return main.getService().getChannel(NID);
        }

        @Override
        protected void onPostExecute(Channel channel) {
            super.onPostExecute(channel);

            // populate reads channel.getMovieList(), so it needs a non-null channel.
            ChannelList.this.populate(channel);
            pBar.setVisibility(View.GONE);
            movieList.setVisibility(View.VISIBLE);
        }
    }

    private void populate(Channel channel){

        MovieListAdapter movieListAdapter = new MovieListAdapter(getActivity(), channel.getMovieList(), getFragmentManager(), true);
        movieList.setAdapter(movieListAdapter);

    }

    /**
     * Callback for interaction events from this fragment.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

}
