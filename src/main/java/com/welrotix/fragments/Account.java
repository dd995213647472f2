/*
 * Shows the signed-in user's account: name, email, address, card, parental rating, subscriptions
 * and device details. onCreate sends an unauthenticated user to sign-in. Otherwise onCreateView
 * starts the Service task, which fetches an AccountModel off the main thread, stores it in mModel
 * and calls populate to fill the views. Each subscription row opens a confirm dialog whose Yes
 * button starts UnSub, which calls the model's unSubscribe and removes the row on success. Both
 * tasks share mModel; UnSub can rely on it being loaded because rows exist only after populate has
 * run.
 */
package com.welrotix.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.welrotix.Home;
import com.welrotix.R;
import com.welrotix.models.AccountModel;
import com.welrotix.models.SubcriptionModel;
import com.welrotix.service.CreditCard;
import com.welrotix.service.User;
import com.welrotix.web.WebService;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link Account#newInstance} factory method to
 * create an instance of this fragment.
 */
public class Account extends Fragment {

    private LinearLayout subscriptions;
    /**
     * Set only by the Service task and read by populate and UnSub, so it stays null until the
     * account has loaded.
     */
    private AccountModel mModel;
    private TextView account_fullname, account_email, address, credit_ending, credit_exp, model, api, build, version;
    private WebService service;
    private Button ratingG, ratingPG,rating17,ratingMA;

    private OnFragmentInteractionListener mListener;

    public static Account newInstance() {
        Account fragment = new Account();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assumes the host activity is Home; the web service it returns also supplies the auth
        // state checked below.
        service = ((Home)getActivity()).getService();

        // An unauthenticated user is redirected to sign-in with this fragment's tag, and
        // onCreateView then skips loading the account.
        if(!service.getAccountModel().isAuthenticated()){
            ((Home)getActivity()).loadSigninWithoutBack(getTag());
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view =  inflater.inflate(R.layout.fragment_account, container, false);
        // The task starts before the views are looked up. This works because onPostExecute runs
        // later on the main thread, after this method has returned and assigned every field.
        if(service.getAccountModel().isAuthenticated()) {
            new Service().execute();
        }

        model = (TextView)view.findViewById(R.id.model);
        api = (TextView)view.findViewById(R.id.api);
        build = (TextView)view.findViewById(R.id.build);
        version =  (TextView)view.findViewById(R.id.version);

        subscriptions = (LinearLayout)view.findViewById(R.id.subscriptions);
        account_fullname = (TextView)view.findViewById(R.id.account_fullname);
        account_email = (TextView)view.findViewById(R.id.account_email);
        address = (TextView)view.findViewById(R.id.address);
        credit_ending = (TextView)view.findViewById(R.id.credit_ending);
        credit_exp = (TextView)view.findViewById(R.id.credit_exp);

        ratingG = (Button)view.findViewById(R.id.pc_g);
        ratingPG = (Button)view.findViewById(R.id.pc_pg);
        rating17 = (Button)view.findViewById(R.id.pc_17);
        ratingMA = (Button)view.findViewById(R.id.pc_ma);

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
     * Allows an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(Uri uri);
    }

    /**
     * Must run on the main thread with mModel non-null and the views bound; it is called only from
     * Service.onPostExecute.
     */
    private void populate(){
        User user = mModel.getUser();
        CreditCard card = mModel.getCreditCard();
        account_fullname.setText(user.getFirstname()+" "+user.getLastname());
        account_email.setText(user.getEmailid());
        credit_ending.setText(card.getCc_number());
        credit_exp.setText(getResources().getString(R.string.credit_exp)+" "+card.getMonth()+"/"+card.getYear());
        address.setText(user.getStreet1()+" "+user.getStreet2()+"\n"+user.getCity()+" "+user.getState()+", "+user.getZipcode());
        if(mModel.getParentalRating()!=null){
            selectRating(mModel.getParentalRating());
        }
        // Each subscription becomes a clickable row. The model is stored as the row's tag, so the
        // click handler reads it back from the clicked view rather than from the loop variable.
        for(final SubcriptionModel s : mModel.getSubscriptions()){
            TextView textView = new TextView(getActivity());
            textView.setText(Html.fromHtml(s.getName() + "  <font color=grey><u>unsubscribe</u></font>"));
            textView.setTag(s);
            textView.setPadding(0, 16, 0, 0);
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    final SubcriptionModel model = (SubcriptionModel)view.getTag();
                    AlertDialog.Builder adb = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_DEVICE_DEFAULT_DARK);
                    adb.setTitle("Unsubscribe");
                    adb.setMessage("Do you wish to unsubscribe from "+model.getName()+"?");
                    adb.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // The row view is passed along so UnSub can remove exactly this row
                            // once the server confirms.
                            new UnSub(model, view).execute();
                            dialogInterface.dismiss();
                        }
                    });
                    adb.setNegativeButton("No", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    });
                    adb.create().show();
                }
            });
            subscriptions.addView(textView);
        }

        // Each value is appended to whatever text the view already shows, so calling populate a
        // second time would append the values again and add the rows again.
        model.setText(model.getText()+mModel.getDModel());
        build.setText(build.getText()+mModel.getAndroidBuild());
        api.setText(api.getText()+mModel.getApi());
        version.setText(version.getText()+mModel.getAppVersion());
    }

    /**
     * Highlights the button that matches the rating, ignoring case, with "PG-14" mapped to the
     * rating17 button. It only sets a background and never resets the other buttons, and a rating
     * that matches none of them changes nothing.
     */
    private void selectRating(String rating){

        if(rating.equalsIgnoreCase("MA")){
            ratingMA.setBackgroundResource(R.drawable.button_style_rating);
        }
        else if(rating.equalsIgnoreCase("PG-14")){
            rating17.setBackgroundResource(R.drawable.button_style_rating);
        }
        else if(rating.equalsIgnoreCase("PG")){
            ratingPG.setBackgroundResource(R.drawable.button_style_rating);
        }
        else if(rating.equalsIgnoreCase("G")){
            ratingG.setBackgroundResource(R.drawable.button_style_rating);
        }
    }

    /**
     * Loads the account off the main thread and delivers it to the main thread in onPostExecute.
     */
    private class Service extends AsyncTask<Void,Void,AccountModel>{

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected AccountModel doInBackground(Void... voids) {

            return service.getAccount();
        }

        @Override
        protected void onPostExecute(AccountModel model) {
            super.onPostExecute(model);
            // mModel is stored even when the fragment is detached, but populate touches views and
            // resources, so it runs only while the fragment is added.
            mModel = model;

            // The user may have left this screen while the account loaded.
            if (isAdded())
                populate();
        }
    }

    /**
     * Unsubscribes from one channel by its nid and blocks the screen with a progress dialog that
     * cannot be cancelled until the call returns.
     */
    private class UnSub extends AsyncTask<Void,Void,Integer>{

        private ProgressDialog progressDialog;
        private SubcriptionModel mChannel;
        private View view;

        public UnSub(SubcriptionModel s, View view){
            mChannel = s;
            this.view = view;

            // The dialog is built in the constructor, on the main thread, because it needs the
            // activity. It is shown in onPreExecute and dismissed first thing in onPostExecute,
            // whatever the result.
            progressDialog = new ProgressDialog(getActivity(), ProgressDialog.THEME_DEVICE_DEFAULT_DARK);
            progressDialog.setTitle("Please Wait");
            progressDialog.setMessage("processing...");
            progressDialog.setCancelable(false);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.show();
        }

        @Override
        protected Integer doInBackground(Void... voids) {

            return mModel.unSubscribe(mChannel.getNid());
        }

        @Override
        protected void onPostExecute(Integer isUnsub) {
            super.onPostExecute(isUnsub);
            progressDialog.dismiss();
            // Only a result of 1 counts as success; any other value keeps the row and shows an
            // error toast.
            if(isUnsub == 1) {
                Toast.makeText(getActivity(), "Unsubscribed from: " + mChannel.getName(), Toast.LENGTH_SHORT).show();
                subscriptions.removeView(view);
            }
            else{
                Toast.makeText(getActivity(), "Error: unable to unsubscribe from "+mChannel.getName(), Toast.LENGTH_LONG).show();
            }
        }
    }
}
