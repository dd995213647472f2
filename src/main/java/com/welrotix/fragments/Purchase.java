/*
 * Shows the buy or rent options for one movie and runs the chosen purchase. newInstance packs a
 * JSON array of actions and a type string into the arguments. onCreate parses them, and
 * onCreateView sets the prompt text and calls parsePurchaseOptions, which adds one button per
 * matching action. A click starts a Buy task that sends that action's request object through the
 * host Home activity's WebService off the main thread. On success the task rebuilds the fragment
 * tagged DETAILS and removes this fragment in one transaction; a result of 0 shows a payment error
 * toast instead.
 */
package com.welrotix.fragments;

import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.welrotix.WelroTixApplication;
import com.welrotix.Home;
import com.welrotix.R;
import com.welrotix.web.WebService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link Purchase#newInstance} factory method to
 * create an instance of this fragment.
 *
 */
public class Purchase extends Fragment {
    // the fragment initialization parameters, e.g. ARG_ITEM_NUMBER
    private static final String ARG_PARAM1 = "param1";
    /**
     * Argument key for the purchase type; ARG_PARAM1 above holds the actions array as a JSON
     * string.
     */
    private static final String ARG_PARAM2 = "param2";

    /**
     * Set to this in onCreate; Buy.onPostExecute removes it from the fragment manager after a
     * successful purchase.
     */
    private Fragment self;

    private String actionsData;
    /**
     * Parsed from the ARG_PARAM1 string in onCreate; click listeners read it again by index when a
     * button is pressed.
     */
    private JSONArray actions;
    /**
     * Compared case-insensitively against "buy" and "rent" to pick both the prompt text and which
     * actions get buttons.
     */
    private String type;

    private OnFragmentInteractionListener mListener;

    private View rootView;

    private SurfaceView video;
    private SurfaceHolder holder;

    public Purchase() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param actions The actions available to the current movie.
     * @param type Either "buy" or "rent".
     * @return A new instance of fragment Purchase.
     */
    public static Purchase newInstance(String actions, String type) {
        Purchase fragment = new Purchase();

        Bundle args = new Bundle();
        // The actions are stored as a string and parsed back into a JSONArray in onCreate.
        args.putString(ARG_PARAM1, actions);
        args.putString(ARG_PARAM2, type);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        self = this;

        // Arguments are read only when present; a fragment created without newInstance leaves
        // actions and type unset.
        if (getArguments() != null) {
            // A malformed actions string is swallowed by the empty catch, leaving actions without
            // a parsed value.
            try{
                actions = new JSONArray(getArguments().getString(ARG_PARAM1));
            }
            catch(JSONException e){
                //Intentionally Left Blank
            }

            type = getArguments().getString(ARG_PARAM2);

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        rootView = inflater.inflate(R.layout.fragment_purchase, container, false);

        // Only "buy" and "rent" change the prompt; for rent the Fire device gets its own message,
        // and any other type keeps the layout's text.
        if(type.equalsIgnoreCase("buy")){
            ((TextView)rootView.findViewById(R.id.purchase_text)).setText(getResources().getText(R.string.buy_message));
        }
        else if(type.equalsIgnoreCase("rent") && !WelroTixApplication.isAmazonFireDevice()){
            ((TextView)rootView.findViewById(R.id.purchase_text)).setText(getResources().getText(R.string.rent_message));
        }
        else if(type.equalsIgnoreCase("rent") && WelroTixApplication.isAmazonFireDevice()){
            ((TextView)rootView.findViewById(R.id.purchase_text)).setText(getResources().getText(R.string.rent_message_fire));
        }

        // Buttons are built after the text is set, into the container inside this freshly inflated
        // view.
        parsePurchaseOptions(rootView);

        return rootView;
    }

    /**
     * Walks actions in array order and adds a button for each entry whose type is ff_api and whose
     * name fits the fragment type: buy_hd or buy_sd for buy, rent_hd or rent_sd for rent, all
     * compared case-insensitively; other entries are skipped. For example, with type "rent" and
     * actions [{type:ff_api, name:rent_sd, meta:{price_formatted:"$3.99"}}, {type:ff_api,
     * name:rent_hd, ...}], the button labeled "SD\n$3.99" is added first, then the HD one.
     */
    private void parsePurchaseOptions(View view){

        LinearLayout buttonContainer = (LinearLayout) view.findViewById(R.id.Purchase_Button_Container);

        //Execute this to create all the buy and rent buttons
        for(int i = 0; i<actions.length(); i++){
            // The try covers one entry, so an entry missing type, name or meta.price_formatted
            // throws before addView and only that entry is skipped while the loop goes on.
            try{
                if(type.equalsIgnoreCase("buy")){
                    if(actions.getJSONObject(i).getString("type").equalsIgnoreCase("ff_api") && actions.getJSONObject(i).getString("name").equalsIgnoreCase("buy_hd")){
                        Button buy = new Button(getActivity());
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        // Only HD buttons get a 30 pixel left margin; SD buttons are added with
                        // none.
                        params.setMargins(30, 0, 0, 0);
                        buy.setLayoutParams(params);
                        // Width is in pixels, so each option button has the same fixed 250 pixel
                        // width whatever the price text.
                        buy.setWidth(250);
                        // The label puts the quality on the first line and the server-formatted
                        // price below it.
                        buy.setText("HD\n"+actions.getJSONObject(i).getJSONObject("meta").getString("price_formatted"));
                        buy.setTypeface(null, Typeface.BOLD);
                        buy.setTextColor(getResources().getColor(R.color.black));
                        buy.setBackgroundResource(R.drawable.button_style_buy);

                        // The index is captured rather than the object, so the click re-reads
                        // actions and the entry's request object at click time.
                        final int index = i;
                        buy.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    // The action's request object is what gets posted; if it has
                                    // no request, the JSONException is printed and no task starts.
                                    Purchase.Buy request = new Buy(actions.getJSONObject(index).getJSONObject("request"));

                                    request.execute();

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });

                        buttonContainer.addView(buy);
                    }
                    else if(actions.getJSONObject(i).getString("type").equalsIgnoreCase("ff_api") && actions.getJSONObject(i).getString("name").equalsIgnoreCase("buy_sd")){
                        // Same construction as the buy_hd branch, without the left margin.
                        Button buy = new Button(getActivity());
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        buy.setLayoutParams(params);
                        buy.setWidth(250);
                        buy.setText("SD\n"+actions.getJSONObject(i).getJSONObject("meta").getString("price_formatted"));
                        buy.setTypeface(null, Typeface.BOLD);
                        buy.setTextColor(getResources().getColor(R.color.black));
                        buy.setBackgroundResource(R.drawable.button_style_buy);

                        final int index = i;
                        buy.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    Purchase.Buy request = new Buy(actions.getJSONObject(index).getJSONObject("request"));

                                    request.execute();

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });

                        buttonContainer.addView(buy);
                    }

                }

                else if(type.equalsIgnoreCase("rent")){
                    // The rent branches mirror the buy ones, matching rent_hd and rent_sd instead;
                    // the HD button again gets the margin.
                    if(actions.getJSONObject(i).getString("type").equalsIgnoreCase("ff_api") && actions.getJSONObject(i).getString("name").equalsIgnoreCase("rent_hd")){
                        Button buy = new Button(getActivity());
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        params.setMargins(30, 0, 0, 0);
                        buy.setLayoutParams(params);
                        buy.setWidth(250);
                        buy.setText("HD\n"+actions.getJSONObject(i).getJSONObject("meta").getString("price_formatted"));
                        buy.setTypeface(null, Typeface.BOLD);
                        buy.setTextColor(getResources().getColor(R.color.black));
                        buy.setBackgroundResource(R.drawable.button_style_buy);

                        final int index = i;
                        buy.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    Purchase.Buy request = new Buy(actions.getJSONObject(index).getJSONObject("request"));

                                    request.execute();

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });

                        buttonContainer.addView(buy);
                    }
                    else if(actions.getJSONObject(i).getString("type").equalsIgnoreCase("ff_api") && actions.getJSONObject(i).getString("name").equalsIgnoreCase("rent_sd")){
                        Button buy = new Button(getActivity());
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        buy.setLayoutParams(params);
                        buy.setWidth(250);
                        buy.setText("SD\n"+actions.getJSONObject(i).getJSONObject("meta").getString("price_formatted"));
                        buy.setTypeface(null, Typeface.BOLD);
                        buy.setTextColor(getResources().getColor(R.color.black));
                        buy.setBackgroundResource(R.drawable.button_style_buy);

                        final int index = i;
                        buy.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    Purchase.Buy request = new Buy(actions.getJSONObject(index).getJSONObject("request"));

                                    request.execute();

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });

                        buttonContainer.addView(buy);
                    }
                }
            }
            catch (JSONException e) {}
        }
    }

    /**
     * Posts one action's request through WebService.buyMovie on a background thread and reacts on
     * the main thread: 1 means success, 0 a payment failure, and any other value gives no
     * feedback.
     */
    private class Buy extends AsyncTask<Void, Void, Integer> {
        private WebService service;
        private JSONObject request;
        private Home parent;

        public Buy(JSONObject request){
            //Grab the WebService object from the hosting activity
            parent = (Home)Purchase.this.getActivity();
            service = parent.getService();

            this.request = request;
        }

        @Override
        protected Integer doInBackground(Void... params) {
            // Runs off the main thread; the returned code is handed to onPostExecute.
            return service.buyMovie(request);
        }

        @Override
        protected void onPostExecute(Integer result){
            super.onPostExecute(result);

            if(result == 1){
                // Fire devices start playback after buying (see the autoplay below), so their
                // toast announces playing instead of confirming the purchase.
                String successMessage = WelroTixApplication.isAmazonFireDevice() ? "Preparing to play" : "Purchase Successful";
                Toast.makeText(getActivity(), successMessage, Toast.LENGTH_SHORT).show();
                //refresh the fragment when they purchase the movie to show the "Play" button.
                //Update the tab so we can start playing the movie.

                MovieDetails movie = ((MovieDetails)getFragmentManager().findFragmentByTag("DETAILS"));
                // Detaching and reattaching in one transaction makes MovieDetails drop and rebuild
                // its view, so it redraws from its current state.
                FragmentTransaction fg = getFragmentManager().beginTransaction();
                fg.detach(movie);
                fg.attach(movie);

                //Get rid of this purchase fragment.
                fg.remove(self);
                // commit only schedules the transaction on the main thread, so the details rebuild
                // and this fragment's removal happen after this method returns.
                fg.commit();

                //If this is the fire device, we need to auto play this fragment.
                if(WelroTixApplication.isAmazonFireDevice()) {
                    // Set after commit but before the scheduled transaction runs, so the rebuilt
                    // details view can see the flag.
                    movie.setAutoplay(true);
                }
            }
            else if(result == 0){
                //There was an error while processing payment for this movie.
                Toast.makeText(getActivity(), "We were unable to process your credit card payment. Please update your credit card info on the site.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     * <p/>
     * See the Android Training lesson <a href=
     * "http://developer.android.com/training/basics/fragments/communicating.html"
     * >Communicating with Other Fragments</a> for more information.
     */
    public interface OnFragmentInteractionListener {
        /**
         * Callback for a host activity; mListener is declared with this type.
         */
        public void onFragmentInteraction(Uri uri);
    }

}
