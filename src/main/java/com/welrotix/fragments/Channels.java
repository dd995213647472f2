/*
 * Loads the channel list off the main thread when the fragment is created, then draws one row per
 * channel, each with a cover image and one or two buttons. The loader task's result passes to
 * populate only while the fragment is still added, and populate writes into the views cached by
 * onCreateView. The browse button opens a ChannelList for the channel's nid on top of this screen.
 * The subscribe button, present only on some rows, either sends an unsigned user to sign-in or
 * runs the sub task, which rebuilds this screen after a successful subscription.
 */
package com.welrotix.fragments;

import android.app.ProgressDialog;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.welrotix.WelroTixApplication;
import com.welrotix.Home;
import com.welrotix.R;
import com.welrotix.service.Channel;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * A {@link Fragment} listing the available channels.
 * Use the {@link Channels#newInstance} factory method to
 * create an instance of this fragment.
 */
public class Channels extends Fragment {

    /**
     * Set in onCreateView and used when the loaded channels are drawn; the bar is hidden and the
     * scroll view shown once population finishes.
     */
    private ProgressBar pBar;
    private ScrollView mScrollView;
    private LinearLayout parent;

    public Channels() {
        // Required empty public constructor
    }


    public static Channels newInstance() {
        Channels fragment = new Channels();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The fetch starts here rather than in onCreateView, so it runs while the layout is being
        // inflated.
        new service().execute();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_channels, container, false);
        parent = (LinearLayout) view.findViewById(R.id.channels_parent);
        pBar = (ProgressBar) view.findViewById(R.id.progressBar);
        mScrollView = (ScrollView) view.findViewById(R.id.scroll_view);

        return view;
    }

    private class service extends AsyncTask<Void, Void, ArrayList<Channel>>{

        /**
         * Read when the task is built in onCreate, on the main thread; doInBackground then uses
         * this reference. The host activity must be a Home for the cast to succeed.
         */
        private Home main=(Home)getActivity();

        @Override
        protected ArrayList<Channel> doInBackground(Void... params) {
            // A blocking call to the service, kept on the background thread; its list goes
            // straight to onPostExecute.
            return main.getService().getChannels();
        }

        @Override
        protected void onPostExecute(ArrayList<Channel> channels){
            super.onPostExecute(channels);
            // The user may have left this screen while the channels loaded.
            if (!isAdded())
                return;
            populate(channels);

            pBar.setVisibility(View.GONE);
            mScrollView.setVisibility(View.VISIBLE);
        }
    }

    private void populate(ArrayList<Channel> channels){

        // The placeholder drawable is shown in each cover image until its picture arrives.
        DisplayImageOptions options = WelroTixApplication.GetImageOptions(R.drawable.placeholder);

        //Initializes ImageLoader with custom build configuration.
        ImageLoader imageLoader = ImageLoader.getInstance();
        // ImageLoader is a process-wide singleton, so it is configured only the first time any
        // screen needs it.
        if(!imageLoader.isInited())
            imageLoader.init(WelroTixApplication.GetImageLoaderConfiguration(getActivity()));


        // Each channel becomes a horizontal row with its cover on the left and a vertical column
        // of buttons on the right; an empty list adds no rows.
        for(final Channel channel : channels) {
            LinearLayout channelLayout = new LinearLayout(getActivity());
            LinearLayout.LayoutParams channelLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            channelLayoutParams.setMargins(0, 50, 0, 0);
            channelLayout.setGravity(Gravity.CENTER);
            channelLayout.setLayoutParams(channelLayoutParams);
            channelLayout.setOrientation(LinearLayout.HORIZONTAL);

            ImageView image = new ImageView(getActivity());
            // The channel is stored on the view so that code holding only the view can get back to
            // its data.
            image.setTag(channel);
            image.setScaleType(ImageView.ScaleType.FIT_XY);
            // The cover is fixed at 450 by 450 pixels, whatever the source image size.
            image.setLayoutParams(new FrameLayout.LayoutParams(450, 450));
            image.setAdjustViewBounds(true);

            imageLoader.displayImage(channel.getCover(), image, options);

            LinearLayout subLayout = new LinearLayout(getActivity());
            LinearLayout.LayoutParams subLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            subLayoutParams.setMargins(50, 0, 0, 0);
            subLayout.setGravity(Gravity.CENTER);
            subLayout.setLayoutParams(subLayoutParams);
            subLayout.setOrientation(LinearLayout.VERTICAL);

            Button subscribeBrowse = new Button(getActivity());
            LinearLayout.LayoutParams subBrowseParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            subBrowseParams.setMargins(0, 20, 0, 0);
            subscribeBrowse.setLayoutParams(subBrowseParams);
            // The click listener reads the channel back from this tag instead of capturing the
            // loop variable.
            subscribeBrowse.setTag(channel);
            subscribeBrowse.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Channel channel = (Channel) v.getTag();
                    // The channel's titles are added over the container with a back-stack entry,
                    // so Back returns to this list.
                    getFragmentManager().beginTransaction()
                            .add(R.id.container, ChannelList.newInstance(channel.getNid()))

                            .addToBackStack("Channels Page")
                            .commit();

                }
            });

            subscribeBrowse.setTextColor(getResources().getColor(R.color.white));
            subscribeBrowse.setBackgroundResource(R.drawable.button_style);
            subscribeBrowse.setGravity(Gravity.RIGHT);

            // A Subscribe button appears only for a premium channel the user has not subscribed
            // to, and only when WelroTixApplication.isAmazonFireDevice returns false. It is added
            // to the column before the browse button, so it sits above it.
            if(channel.isPrem() && !channel.isSub() && !WelroTixApplication.isAmazonFireDevice()){

                Button subscribe = new Button(getActivity());
                LinearLayout.LayoutParams subParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                subParams.setMargins(0, 20, 0, 0);
                subscribe.setLayoutParams(subParams);
                subscribe.setBackgroundResource(R.drawable.button_style);
                subscribe.setTag(channel);
                subscribe.setTextColor(getResources().getColor(R.color.white));
                subscribe.setText("Subscribe");
                subscribe.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //check if user is signed in if true proceed. if false prompt to signin
                        if(!((Home)getActivity()).getService().getAccountModel().isAuthenticated())                    {
                            ((Home)getActivity()).loadSignin(getTag());
                        }else {
                            Channel channel = (Channel) v.getTag();
                            subscribe(channel.getNid());
                        }
                    }
                });

                subLayout.addView(subscribe);
            }
            // The same button is labelled by subscription state but always opens ChannelList.
            if(!channel.isSub())
                subscribeBrowse.setText("Browse Titles");
            else
                subscribeBrowse.setText("Launch Channel");

            subLayout.addView(subscribeBrowse);
            channelLayout.addView(image);
            channelLayout.addView(subLayout);
            parent.addView(channelLayout);
        }
    }

    private void subscribe(int nid){
        // Each tap starts its own task; the modal progress dialog that opens blocks further taps
        // until the task finishes.
        new sub(nid).execute();
    }

    private class sub extends AsyncTask<Void, Void, Integer> {

        private Home main;
        private ProgressDialog progressDialog;
        private int nid;

        /**
         * Built on the main thread at tap time, so the activity and the dialog are taken while the
         * fragment is attached.
         */
        private sub(int nid){
            this.nid = nid;

            main = (Home) getActivity();
            progressDialog = new ProgressDialog(getActivity(), ProgressDialog.THEME_DEVICE_DEFAULT_DARK);
            progressDialog.setTitle("Please Wait");
            progressDialog.setMessage("processing...");
            // The dialog cannot be dismissed by the user; only onPostExecute closes it.
            progressDialog.setCancelable(false);

        }

        @Override
        protected void onPreExecute(){
            super.onPreExecute();
            progressDialog.show();
        }

        @Override
        protected Integer doInBackground(Void... voids) {
            // The service's numeric result goes to onPostExecute, where it decides between success
            // and error.
            return main.getService().subscribe(nid);
        }

        @Override
        protected void onPostExecute(Integer res){
            super.onPostExecute(res);

            progressDialog.dismiss();
            // 1 is the only success result; any other value shows the error toast. On success a
            // fresh Channels replaces this one without a back-stack entry, so the list is fetched
            // again with the new subscription state.
            if(res == 1){
                // Replacing the container clears this screen's rows, and the new instance fetches
                // the channels again in its own onCreate.
                getFragmentManager().beginTransaction()
                        .replace(R.id.container, Channels.newInstance())
                        .commit();

                Toast.makeText(getActivity(), "Subscription confirmed.", Toast.LENGTH_SHORT).show();
            }else{
                Toast.makeText(getActivity(), "Error: unable to subscribe to channel.", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Callback for interaction events from this fragment.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

}
