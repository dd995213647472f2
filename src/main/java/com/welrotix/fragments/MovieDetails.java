/*
 * Shows the details of one movie and turns its list of actions into buy, rent, play and trailer
 * buttons. onCreate takes the WebService from the host Home activity, and onCreateView reads the
 * int "nid" from the arguments and starts the inner AsyncTask, which fetches the movie JSON off
 * the main thread. onPostExecute hands that JSON to populateUI, which fills the text and poster
 * views and calls playOptions to build the buttons. The play buttons call playVideo, which either
 * casts through Home or starts VideoActivity. onDestroyView cancels the running task so that its
 * result is dropped once the view is gone.
 */
package com.welrotix.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.welrotix.WelroTixApplication;
import com.welrotix.Home;
import com.welrotix.R;
import com.welrotix.VideoActivity;
import com.welrotix.cast.WelroTixCastUtils;
import com.welrotix.web.WebService;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass showing the details of a movie.
 * Use the {@link MovieDetails#newInstance} factory method to
 * create an instance of this fragment.
 *
 */
public class MovieDetails extends Fragment {

	/**
	 * Found in populateUI rather than onCreateView, so these stay null until the first load has
	 * finished.
	 */
	private TextView title, desc, release_date, runtime, director, cast, mppa_rating;
	private ImageView cover;
	private RelativeLayout details;

	private TextView error;
	private ProgressBar pDialog;

	/**
	 * Kept because populateUI and onPostExecute run after onCreateView has returned and still need
	 * to look up views in it.
	 */
	private View rootView;
	/**
	 * Set in populateUI and later passed by playVideo to the player as "image_url".
	 */
	private String imageUrl;

	/**
	 * The "poster_file" value is appended directly, so a poster "x.jpg" loads from BASE_URL +
	 * "x.jpg".
	 */
	private static final String BASE_URL = "http://media.example/sites/default/files/imagecache/desktop/";

	private double[] prices;
	/**
	 * Read from the arguments, then used to open reviews, start the load and fill the "NID" extra
	 * for full-feature playback.
	 */
	private int nid;

	/**
	 * The current load task, replaced each time the view is created and cancelled in
	 * onDestroyView.
	 */
	private service Service;

	private Button reviews, rate;
	/**
	 * Shared by the background load and the click handlers for the rate, buy and rent buttons, and
	 * by playVideo.
	 */
	private WebService webservice;

    private String movie_url;
    private String file_path;
    private String rating;

    private double user_rating;
    private boolean premium;
	/**
	 * Taken from "node_title" and reused by playVideo as the player's title.
	 */
	private String Title;
    private String trailer_url;

    /**
     * Read only in playOptions, so it must be set through setAutoplay before the load completes to
     * take effect.
     */
    private boolean mAutoplay = false;

	/**
	 * Cleared in onDetach so the fragment keeps no reference to its host after detaching.
	 */
	private OnFragmentInteractionListener mListener;

	/**
	 * Use this factory method to create a new instance of
	 * this fragment using the provided parameters.
	 *
	 * @return A new instance of fragment MovieDetails.
	 */
	public static MovieDetails newInstance(Bundle args) {
		// The args Bundle must carry an int under "nid"; Bundle.getInt returns 0 when the key is
		// missing.
		MovieDetails fragment = new MovieDetails();
		fragment.setArguments(args);
		return fragment;
	}
	/**
	 * The framework needs a public no-argument constructor to recreate the fragment, so all input
	 * goes through the arguments.
	 */
	public MovieDetails() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The host must be Home, or this cast throws ClassCastException.
		webservice = ((Home) getActivity()).getService();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_movie_details, container, false);
		pDialog = (ProgressBar) rootView.findViewById(R.id.progressBar);
		details = (RelativeLayout) rootView.findViewById(R.id.details_box);


		nid = getArguments().getInt("nid");

		// A new load starts each time the view is created. onDestroyView cancels it.
		Service = new service(nid);
		Service.execute();
		return rootView;
	}

	public void onButtonPressed(Uri uri) {
		if (mListener != null) {
			mListener.onFragmentInteraction(uri);
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		mListener = null;
	}

	public void populateUI(JSONObject jsonObject) {
		// A null result shows the none_msg text and leaves the details box hidden.
		if(jsonObject != null) {
			DisplayImageOptions options = WelroTixApplication.GetImageOptions(R.drawable.placeholder); // Placeholder image
			ImageLoader imageLoader = ImageLoader.getInstance();
			// Initialises the shared image loader only once, the first time a poster is needed.
			if(!imageLoader.isInited()){
				imageLoader.init(WelroTixApplication.GetImageLoaderConfiguration(getActivity()));
			}

			LinearLayout actionRow = (LinearLayout) rootView.findViewById(R.id.movie_actions);

		/* Views Initialisation */


			title = (TextView) rootView.findViewById(R.id.title);
			desc = (TextView) rootView.findViewById(R.id.description);
			release_date = (TextView) rootView.findViewById(R.id.release_year);
			mppa_rating = (TextView) rootView.findViewById(R.id.mppa_rating);
			runtime = (TextView) rootView.findViewById(R.id.runtime);
			director = (TextView) rootView.findViewById(R.id.director);
			cast = (TextView) rootView.findViewById(R.id.cast);
			cover = (ImageView) rootView.findViewById(R.id.cover);
			reviews = (Button) rootView.findViewById(R.id.reviews);
			rate = (Button) rootView.findViewById(R.id.rate);

		/*********************** Populate the UI *****************************/
			try {
				// All fields are read inside one try, so a missing key stops filling at that point
				// while the details box is still shown below.
				imageUrl = BASE_URL + jsonObject.getString("poster_file");
				imageLoader.displayImage(imageUrl, cover, options);
				Title = jsonObject.getString("node_title");
				title.setText(Title);
				desc.setText(jsonObject.getString("description"));
				String temp = jsonObject.getString("release_date");
				// Keeps the year only, so "2014-05-01" becomes "2014", and a year of "0000" leaves
				// the field blank.
				temp = temp.substring(0, 4);
				if (!temp.equalsIgnoreCase("0000")) {
					release_date.setText(temp);
				}
				// The unit is appended with no space, so "120" shows as "120min".
				runtime.setText(jsonObject.getString("runtime_value") + "min");
				mppa_rating.setText(jsonObject.getString("mpaa_rating_value"));

				// Buttons are appended to the movie_actions row in the order the actions arrive.
				playOptions(jsonObject.getJSONArray("actions"), actionRow);

				reviews.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Added on top of this fragment under back stack name "DETAILS", so Back
						// returns to these details.
						getFragmentManager().beginTransaction()
								.add(R.id.container, ReviewFragment.newInstance(nid), "REVIEWS")
								.addToBackStack("DETAILS")
								.commit();
					}
				});

				rate.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Signed-out users only get a toast, and the Rating screen is not opened.
						if(!webservice.getAccountModel().isAuthenticated()){
							Toast.makeText(getActivity(), "Please sign in to rate.", Toast.LENGTH_SHORT).show();
						}else{
							getFragmentManager().beginTransaction()
									.add(R.id.container, Rating.newInstance(), "RATING")
									.addToBackStack("DETAILS")
									.commit();
						}
					}
				});

				// Each name is appended on its own line, so two directors show as "A\nB\n".
				JSONArray data = jsonObject.getJSONArray("director");
				if (data != null && director != null) {
					for (int i = 0; i < data.length(); i++) {
						try {
							director.append(data.getString(i) + "\n");
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}

				data = jsonObject.getJSONArray("cast");
				if (data != null && cast != null) {
					for (int i = 0; i < data.length(); i++) {
						try {
							cast.append(data.getString(i) + "\n");
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}

			} catch (JSONException e) {
			}

			// Reached even when a JSONException cut the filling short.
			details.setVisibility(View.VISIBLE);
		}else{
			error = (TextView) rootView.findViewById(R.id.none_msg);
			error.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Scans the actions in order. A "ff_api" entry whose name starts with B makes the Buy button,
	 * and one that starts with R makes the Rent button, each only for the first match. A
	 * "stream_play" entry makes a movie or trailer button. movie_count tracks what can be watched,
	 * and on Fire devices a zero count adds a How to Watch button.
	 */
	private void playOptions(final JSONArray actions, LinearLayout actionRow) {

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		int buy_count = 0;
		int rent_count = 0;
		int movie_count = 0;

		// Only SCREENLAYOUT_SIZE_LARGE counts as a tablet; an XLARGE screen gets the phone
		// margins.
		final boolean isTablet = ((getResources().getConfiguration().screenLayout &
				Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE);

		// All the buttons share these params, with a left margin of 15 on tablets and a bottom
		// margin of 15 elsewhere.
		if (isTablet) {
			params.setMargins(15, 0, 0, 0);
		}else{
			params.setMargins(0, 0, 0, 15);
		}

		try{
            for (int i = 0;i < actions.length(); i++) {
                if (actions.getJSONObject(i).getString("type").equalsIgnoreCase("ff_api")) {
                    String action = actions.getJSONObject(i).getString("name");
                    // Only the first letter is compared, ignoring case, so "buy_hd" and "Buy" both
                    // count as buy actions.
                    if (action.substring(0, 1).equalsIgnoreCase("B")) {
                        ++buy_count;
                        // buy_count still rises on later buy entries, but only the first one
                        // creates a button.
                        if (buy_count <= 1) {
                            //If the device is an Amazon Fire OS device, don't show the Buy button.
                            if(!WelroTixApplication.isAmazonFireDevice()) {
                                Button action_btn = new Button(getActivity());
                                action_btn.setText("Buy");
                                action_btn.setTextColor(getResources().getColor(R.color.white));
                                action_btn.setHeight(35);
                                if (isTablet) {
                                    action_btn.setWidth(300);
                                }
                                action_btn.setLayoutParams(params);
                                action_btn.setBackgroundResource(R.drawable.button_style);
                                actionRow.addView(action_btn);

                                action_btn.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Purchase gets the whole actions array as a string plus
                                        // the mode "buy"; signed-out users go to sign-in with
                                        // "DETAILS" as the back target.
                                        if (webservice.getAccountModel().isAuthenticated()) {//If the user is signed in...
                                                getFragmentManager().beginTransaction()
                                                        .add(R.id.container, Purchase.newInstance(actions.toString(), "buy"))
                                                        .addToBackStack("DETAILS").commit();//Load the purchase screen.
                                        } else {
                                            ((Home) getActivity()).loadSignin("DETAILS");//Send anonymous users to the sign-in screen.
                                        }
                                    }
                                });
                            }
                        }
                    } else if (action.substring(0, 1).equalsIgnoreCase("R")) {
                        ++rent_count;
                        if (rent_count <= 1) {
                            final Button action_btn = new Button(getActivity());
                            JSONObject extras;
                            String price = "";
                            boolean free = false;
                            try {
                                // "meta" is a string that holds JSON and is parsed again; a price
                                // starting with "0", such as "0.00", marks the rental free, while
                                // "3.99" does not, and a missing meta or price counts as paid.
                                extras = new JSONObject(actions.getJSONObject(i).getString("meta"));
                                price = extras.getString("price");
                                free = price.substring(0, 1).equals("0");
                            }catch(JSONException e){
                                free = false;
                            }
                            // Labels: a free rental reads "Rent" off Fire devices and "Play" on
                            // them, while a paid rental reads "Rent" off Fire devices and gets no
                            // text on them.
                            if(free) {//The movie is free: label it "Play" on Fire OS devices, "Rent" elsewhere.
                            	if(!WelroTixApplication.isAmazonFireDevice()) {
                               		action_btn.setText("Rent");
                               	}else if(free && WelroTixApplication.isAmazonFireDevice()){
                               		action_btn.setText("Play");
                               	}
                                // A free rental counts as watchable, so Fire devices then skip the
                                // How to Watch button.
                                ++movie_count;
                            }else{
                                if(!WelroTixApplication.isAmazonFireDevice()) {
                                    action_btn.setText("Rent");
                                }
                            }
                            action_btn.setTextColor(getResources().getColor(R.color.white));
                            action_btn.setHeight(35);
                            if (isTablet) {
                                action_btn.setWidth(300);
                            }
                            action_btn.setLayoutParams(params);
                            action_btn.setBackgroundResource(R.drawable.button_style);
                            // Reduces to "free, or not a Fire device", so paid rentals are never
                            // added on Fire devices.
                            if(free || !free && !WelroTixApplication.isAmazonFireDevice()) {
                                actionRow.addView(action_btn);

                                action_btn.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (webservice.getAccountModel().isAuthenticated()) {//If the user is signed in...
                                               getFragmentManager().beginTransaction()
                                                       .add(R.id.container, Purchase.newInstance(actions.toString(), "rent"))
                                                       .addToBackStack("DETAILS").commit();//Load the purchase screen.
                                        } else {
                                            ((Home) getActivity()).loadSignin("DETAILS");//Send anonymous users to the sign-in screen.
                                        }
                                    }
                                });
                            }
                        }
                    }
                } else if (actions.getJSONObject(i).getString("type").equalsIgnoreCase("stream_play")) {

                	String mode = actions.getJSONObject(i).getString("name");

                    if (mode.equalsIgnoreCase("movie_play")) {
                    	// The loop index is captured so the click plays this entry's request.
                    	final int index = i;
     		           Button play = new Button(getActivity());
     		           play.setText("Play Movie");
     		           play.setHeight(35);
     		           if (isTablet) {
                           play.setWidth(300);
                       }
     		           play.setOnClickListener(new View.OnClickListener() {
     		               @Override
     		               public void onClick(View v) {
     		            	 playVideo(actions, index, false);
     		               }
     		           });

     		           play.setTextColor(getResources().getColor(R.color.white));
     		           play.setBackgroundResource(R.drawable.button_style);
     		           play.setLayoutParams(params);
     		           actionRow.addView(play);
     		          ++movie_count;
     		          // With autoplay on a Fire device, the button is hidden and playback is
     		          // posted to the main looper, so it starts after populateUI has finished
     		          // rather than in the middle of this loop.
     		          if (WelroTixApplication.isAmazonFireDevice() && mAutoplay) {
     		        	 play.setVisibility(View.GONE);
     		        	 final int index1 = i;
     		        	new Handler(Looper.getMainLooper()).post(new Runnable() {
     		                    @Override
     		                    public void run() {
     		                    	playVideo(actions, index1, false);
     		                    }
     		              });
     		          }
                   } else if (mode.equalsIgnoreCase("trailer_play")) {
                	   final int index = i;
                	   Button trailer_play = new Button(getActivity());
                	   trailer_play.setText("Play Trailer");
                	   if (isTablet) {
                           trailer_play.setWidth(300);
                       }
                       trailer_play.setLayoutParams(params);
                       trailer_play.setOnClickListener(new View.OnClickListener() {
                   		   @Override
                   		   public void onClick(View v) {
                   			  playVideo(actions, index, true);
                   		   }
                   		});

                       trailer_play.setTextColor(getResources().getColor(R.color.white));
                       trailer_play.setBackgroundResource(R.drawable.button_style);

                       actionRow.addView(trailer_play);
                   }
                }
            }
			// Shown only on Fire devices when no free rental or movie_play entry was found.
			if(WelroTixApplication.isAmazonFireDevice() && movie_count == 0){
				Button action_btn = new Button(getActivity());
				action_btn.setText("How to Watch");
				action_btn.setTextColor(getResources().getColor(R.color.white));
				action_btn.setHeight(35);
				action_btn.setLayoutParams(params);
				action_btn.setBackgroundResource(R.drawable.button_style);
				actionRow.addView(action_btn);
				action_btn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
						alertDialog.setTitle(getString(R.string.how_to_watch_title))
								.setMessage(R.string.how_to_watch_text);
						// Not cancelable, so only the OK button closes the dialog.
						alertDialog.setCancelable(false);
						alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
						AlertDialog dialog = alertDialog.create();
						dialog.show();
					}
				});
			}
		}catch(JSONException e){
			
		}
	}
	
	
	/** 
	 * Creates a 'movie' from the data found in the JSONObject representing the movie. This
	 * method is responsible for starting the proper activity that plays content.
	 * @param actions representation of the medium.
	 * @param action the index within actions that contains the necessary data to play the media.
	 * @param TRAILER whether the media to play is a trailer or the full feature.
	 */
	private void playVideo(JSONArray actions, int action, boolean TRAILER){
		Intent stream_video = new Intent(getActivity(), VideoActivity.class);
		try{
            // The stream URL comes from the entry's "request" object; if it is missing, the
            // JSONException skips every extra after it.
            stream_video.putExtra("stream_url", actions.getJSONObject(action).getJSONObject("request").getString("url"));
            // A trailer gets a suffix, so "Heat" becomes "Heat - Trailer".
            stream_video.putExtra("node_title", Title + (TRAILER ? " - Trailer" : ""));
            stream_video.putExtra("TRAILER", TRAILER);
            stream_video.putExtra("image_url", imageUrl);
            // Read back from the views, so the year is empty when the date was "0000".
            stream_video.putExtra("release_date", release_date.getText().toString());
            stream_video.putExtra("mpaa_rating", mppa_rating.getText().toString());
            //Extra data passed only for the full feature.
            if(!TRAILER){
                stream_video.putExtra("UID", webservice.getUser().getUid());
                stream_video.putExtra("args", actions.getJSONObject(action).getJSONObject("request").getJSONObject("args").toString());
                stream_video.putExtra("NID", nid);
            }
        }catch(JSONException ex){}

		Home home = (Home) getActivity();
		// The same Intent carries the data either way: while connected to a cast device it is
		// converted and cast instead of starting VideoActivity.
		if(home.isConnectedToCast()) {
            home.castMovie(WelroTixCastUtils.movieFromIntent(stream_video));
        }else{
			startActivity(stream_video);
		}
	}
			
	
	@Override
	public void onDestroyView() {
		// Must run after the task was started in onCreateView, since Service is only assigned
		// there.
		super.onDestroyView();
		// Cancelling keeps populateUI from running on a view that is gone.
		Service.cancel(true);
	}
	
	
	/***********************************MAIN WEB SERVICE CLASS ************************************************/
	private class service extends AsyncTask<Void, Void, JSONObject>{

		/**
		 * The movie id is copied when the task is created, so the background call does not read
		 * the fragment's field.
		 */
		private int NID;
		public service(int nid){
			NID = nid;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected JSONObject doInBackground(Void... arg) {
			// The service kept in onCreate, as the fragment may be detached when this runs.
			return webservice.getMovieDetails(NID);					
		}

		@Override
		protected void onPostExecute(JSONObject jsonObject) {
			// A cancelled task skips the UI work, as its views may belong to a destroyed view.
			if(!isCancelled()) {
				populateUI(jsonObject);
				// The spinner is hidden only after populateUI, so it stays up while the views are
				// filled.
				pDialog.setVisibility(View.GONE);
				rootView.setVisibility(View.VISIBLE);
			}

		}
	}


	/**
	 * Interface for communicating an interaction in this fragment to the
	 * activity and potentially other fragments contained in that activity.
	 */
	public interface OnFragmentInteractionListener {
		public void onFragmentInteraction(Uri uri);
	}

    public boolean getAutoplay(){
        return mAutoplay;
    }

    public void setAutoplay(boolean autoplay){
        // Has effect only if called before the details load finishes, since playOptions reads it
        // once while building buttons.
        mAutoplay = autoplay;
    }
}
