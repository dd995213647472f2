package com.welrotix.fragments;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.welrotix.Home;
import com.welrotix.R;
import com.welrotix.web.WebService;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link ReviewFragment#newInstance} factory method to
 * create an instance of this fragment.
 *
 */
public class ReviewFragment extends Fragment {
    /**
     * Argument key for the movie's NID, stored as an int.
     */
    private static final String ARG_PARAM1 = "NID";
    private int NID;

    private OnFragmentInteractionListener mListener;

    private Fragment self;

    private ListView reviews;
    private ArrayList<HashMap<String, String>> cList;

    public ReviewFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment ReviewFragment.
     */
    public static ReviewFragment newInstance(int NID) {
        ReviewFragment fragment = new ReviewFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_PARAM1, NID);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(false);
        self = this;

        if (getArguments() != null) {
            // Without arguments NID stays 0.
            NID = getArguments().getInt(ARG_PARAM1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_reviews, container, false);

        // A new list per view, so a fetch after the view is recreated does not append to earlier
        // rows.
        cList = new ArrayList<HashMap<String, String>>();

        //Initialize ListView
        reviews = (ListView)rootView.findViewById(R.id.reviews_list);

        GetReviews gr = new GetReviews(NID);
        gr.execute();

        return rootView;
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
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     * <p>
     * See the Android Training lesson <a href=
     * "http://developer.android.com/training/basics/fragments/communicating.html"
     * >Communicating with Other Fragments</a> for more information.
     */
    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(String id);
    }

    /**
     * Loads the movie's reviews into cList off the main thread and returns how many the response
     * holds. The hosting activity must be Home, and the task must be built while the fragment is
     * attached.
     */
    private class GetReviews extends AsyncTask<Void, Void, Integer>{
        private Home parent;
        private WebService service;
        // The list of the view this task was started for; a recreated view has its own.
        private ArrayList<HashMap<String, String>> cList = ReviewFragment.this.cList;

        private int NID;

        public GetReviews(int NID){
            //Grab a WebService object to reference
            parent = (Home)ReviewFragment.this.getActivity();
            service = parent.getService();

            this.NID = NID;
        }

        @Override
        protected Integer doInBackground(Void... params) {

            JSONObject response = service.loadReviews(NID);
            JSONArray result = null;

            //Let's fill the comment list
            try{
                // On a parse error the rows added so far are kept, while the returned count is
                // still the array's length.
                result = response.getJSONArray("result");
                for(int i = 0; i<result.length(); i++){
                    JSONObject c = result.getJSONObject(i);
                    String name = c.getString("name");
                    if (name.equalsIgnoreCase("")) {
                        name = "annonymous";
                    }
                    String comment = c.getString("comment");

                    // tmp hashmap for single review
                    HashMap<String, String> cM = new HashMap<String, String>();

                    // adding each child node to HashMap key
                    cM.put("name", name);
                    cM.put("comment", comment);

                    // adding review to review list
                    cList.add(cM);
                }
            }
            catch (JSONException e){
                e.printStackTrace();
            }

            // The count is 0 when the result array is missing or empty, and onPostExecute treats
            // both cases the same way.
            return result == null ? 0 : result.length();
        }

        @Override
        protected void onPostExecute(Integer count){
            super.onPostExecute(count);
            // The user may have left this screen while the reviews loaded.
            if (!isAdded())
                return;
            if(count == 0){
                Toast.makeText(getActivity(), "This movie doesn't have any reviews.", Toast.LENGTH_SHORT).show();

                //Nothing to show, so remove this fragment
                getFragmentManager().beginTransaction().remove(self).commitAllowingStateLoss();
            }
            else{
                //Finally set our adapter.
                SimpleAdapter adapter = new SimpleAdapter(getActivity(), cList, R.layout.reviewitem, new String[]{"name", "comment"}, new int[]{R.id.author, R.id.comment});
                // The adapter pairs keys and view ids by position: name goes to author, comment
                // goes to comment.
                reviews.setAdapter(adapter);
            }
        }
    }
}
