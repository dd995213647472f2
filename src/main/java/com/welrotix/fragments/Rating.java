package com.welrotix.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.welrotix.Home;
import com.welrotix.R;
import com.welrotix.web.WebService;

/**
 * Lets the signed-in user rate the movie shown in the "DETAILS" fragment.
 */
public class Rating extends Fragment {

    private RatingBar ratingBar;

    public static Rating newInstance() {
        return new Rating();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_rating, container, false);
        ratingBar = (RatingBar) view.findViewById(R.id.rating_bar);
        Button submit = (Button) view.findViewById(R.id.rating_submit);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new SendRating((int) ratingBar.getRating()).execute();
            }
        });
        return view;
    }

    /**
     * Sends the rating, then says whether it was saved and closes this screen.
     */
    private class SendRating extends AsyncTask<Void, Void, Integer> {
        private WebService service = ((Home) getActivity()).getService();
        private int nid = getFragmentManager().findFragmentByTag("DETAILS").getArguments().getInt("nid");
        private int rating;

        public SendRating(int rating) {
            this.rating = rating;
        }

        @Override
        protected Integer doInBackground(Void... params) {
            return service.rateMovie(nid, rating);
        }

        @Override
        protected void onPostExecute(Integer result) {
            Toast.makeText(getActivity(), result == 1 ? "Your rating was saved." : "Unable to save your rating.", Toast.LENGTH_SHORT).show();
            getFragmentManager().popBackStack();
        }
    }
}
