/*
 * Sign-in screen: checks the entered email and password locally, then signs in through the account
 * model on a background task. A valid press copies the input into username and pass, hides the
 * keyboard, starts the service task and disables the button. The task's result either re-enables
 * the button with an error toast, or pops this screen and tells Home to refresh its menu and
 * reload movies. The forgot and signup links open fixed web pages through an ACTION_VIEW intent.
 */
package com.welrotix.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.welrotix.Home;
import com.welrotix.R;
import com.welrotix.web.WebService;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link Auth#newInstance} factory method to
 * create an instance of this fragment.
 */
public class Auth extends Fragment {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "prev";

    /**
     * username and pass are copied from the fields on the main thread before the task starts, so
     * doInBackground never reads the views.
     */
    private String prev,username, pass;
    private EditText email, password;
    private Button login, signup;
    private TextView forgot;

    private OnFragmentInteractionListener mListener;

    /**
     * Stores the given value under the "prev" argument, which onCreate reads back into prev.
     */
    public static Auth newInstance(String param1) {
        Auth fragment = new Auth();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        fragment.setArguments(args);
        return fragment;
    }

    public Auth() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            prev = getArguments().getString(ARG_PARAM1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_auth, container, false);

        login = (Button)view.findViewById(R.id.login_button);
        signup = (Button)view.findViewById(R.id.signup_button);
        email = (EditText)view.findViewById(R.id.login_email);
        password = (EditText)view.findViewById(R.id.login_password);
        forgot = (TextView)view.findViewById(R.id.forgot);
        setupUI();

        return view;
    }

    private void setupUI() {
        forgot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse("http://streaming.example/forgot"));
                startActivity(i);
            }
        });

        signup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse("http://streaming.example/subscribe/trial7"));
                startActivity(i);
            }
        });

        // The checks run in order: email format first, then a non-empty password. Either failure
        // shows a toast and starts no request.
        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(isValidEmail(email.getText())) {
                    username = email.getText().toString();
                    if(password.getText().toString().length()==0){
                        Toast.makeText(getActivity(), "Please enter your password", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(password.getWindowToken(), 0);

                    pass = password.getText().toString();
                    new service().execute();
                    // Disabling the button stops repeated presses from starting parallel sign-ins;
                    // only the two failure branches of onPostExecute enable it again.
                    login.setClickable(false);
                }
                else{
                    Toast.makeText(getActivity(), "Please enter a valid email", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    public final static boolean isValidEmail(CharSequence target) {
        if (target == null) {
            return false;
        } else {
            return Patterns.EMAIL_ADDRESS.matcher(target).matches();
        }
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
     * Allows an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(Uri uri);
    }

    private class service extends AsyncTask<Void, Void, Integer> {

        /**
         * Initialised when the task object is created on the main thread, so the activity must be
         * a Home at that moment.
         */
        WebService webService = ((Home)getActivity()).getService();

        private int NID;


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Integer doInBackground(Void... voids) {
            // signIn's result encodes the outcome: 0 means wrong credentials, -1 a connectivity
            // failure, and any other value success.
            return webService.getAccountModel().signIn(username, pass);
        }

        @Override
        protected void onPostExecute(Integer result) {
            if(result==0){
                Toast.makeText(getActivity(),"The email or password you entered is incorrect.",Toast.LENGTH_SHORT).show();
                login.setClickable(true);
            }
            else if(result==-1){
                Toast.makeText(getActivity(),"Internet connectivity issues, please try again later.",Toast.LENGTH_SHORT).show();
                login.setClickable(true);
            }
            else{
                // On success this screen is removed from the back stack before Home updates its
                // menu and reloads movies for the signed-in user.
                getFragmentManager().popBackStack();
                Toast.makeText(getActivity(), "You've successfully signed in!", Toast.LENGTH_SHORT).show();
                Home home = (Home)getActivity();
                home.updateMenu();
                home.goHomeAndReloadMovies();
            }
        }
    }
}
