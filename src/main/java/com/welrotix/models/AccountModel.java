/*
 * Holds the state of one account: the user record, its default card, its subscription list, device
 * details and a parental rating. init sets an anonymous session from the web service and, if
 * signIn saved an email or password earlier, signs in again with them. A successful signIn
 * replaces the user and the session. parseAccount fills the existing user and card from an account
 * JSON and then reloads the subscriptions from the web service. Credentials live in two
 * SharedPreferences files, one per key, and signOut blanks both so the next init stays anonymous.
 */
package com.welrotix.models;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.welrotix.R;
import com.welrotix.service.CreditCard;
import com.welrotix.service.User;
import com.welrotix.web.WebService;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountModel{

	private WebService mWebService;
	private ArrayList<SubcriptionModel> mSubscriptions= new ArrayList<SubcriptionModel>();
	private User mUser;
	private Context mContext;
	private CreditCard mCreditCard;
	/**
	 * Each key is both the name of its own preferences file and the name of the single entry
	 * stored in it.
	 */
	private static final String USER_EMAIL_KEY="user_email";
	private static final String USER_PASS_KEY="user_pass"; 
	private String mAppVersion;
	private String mDModel;
	private String mApi;
	private String mAndroidBuild;
	private String mParentalRating;
	private boolean hasAccount;
	private boolean authenticated;
	public AccountModel(Context mContext, WebService mWebService)
	{
		this.mContext=mContext;
		setSystemVar();
		authenticated=false;
		mUser=new User();
		mCreditCard=new CreditCard();
		this.mWebService=mWebService;
	}

	public void init()
	{
		// The anonymous session is set first; a successful signIn then overwrites it with the
		// logged-in session id, and if the sign-in fails the anonymous session remains.
		this.setSessionId(mWebService.getAnonymousSession());
		if(isRemembered())
		{
			signIn(getUserEmail(mContext),getUserPass(mContext));
		}
	}
	/**
	 * Saved accounts only
	 */
	private boolean isRemembered()
	{
		String user=getUserEmail(mContext);
		String pass=getUserPass(mContext);
		// True when either the saved email or the saved password is non-null and non-empty; after
		// signOut both are empty strings, so this returns false.
		return (user!=null&&!(user.compareToIgnoreCase("")==0) || (pass!=null&&!(pass.compareToIgnoreCase("")==0)));
	}
	private void setSystemVar()
	{
		setDModel(Build.MODEL);
		setAndroidBuild(android.os.Build.VERSION.RELEASE);
		setApi(Integer.toString(android.os.Build.VERSION.SDK_INT));
		setAppVersion(mContext.getResources().getString(R.string.app_version));

	}
	public void parseAccount(JSONObject acct_obj)
	{
		// A missing user, subs, pc, address or card object throws before hasAccount is set, and
		// every field set so far is kept; a missing leaf key does not throw, because the helpers
		// fall back to "N/A" or -1.
		try {
			JSONObject mUserObject=acct_obj.getJSONObject("user");
			// subscriptions are loaded from the web service below; this only requires the key to exist
			mUserObject.getJSONArray("subs");
			JSONObject pc=mUserObject.getJSONObject("pc");
			JSONObject address=mUserObject.getJSONObject("address");
			JSONObject card=mUserObject.getJSONObject("card");
			mUser.setFirstname(getJsonString(address,"first_name"));

			mUser.setLastname(getJsonString(address,"last_name"));
			mUser.setStateId(this.getJsonInt(address,"zone"));
			mUser.setCity(this.getJsonString(address,"city"));
			mUser.setStreet1(this.getJsonString(address,"street1"));
			mUser.setStreet2(this.getJsonString(address,"street2"));
			mUser.setZipcode(this.getJsonString(address,"postal_code"));
			mUser.setHasTrialed(parseBoolean(this.getJsonInt(mUserObject, "trial_flag")));
			mUser.setPhone(this.getJsonString(address,"phone"));
			// The card takes its uid from the current user, which this method fills in but never
			// replaces.
			mCreditCard.setUid(mUser.getUid());
			mCreditCard.setName(getJsonString(card,"Default"));
			mCreditCard.setCcid(getJsonString(card,"ccid"));
			mCreditCard.setCc_number(getJsonString(card,"cc_number"));
			mCreditCard.setMonth(getJsonInt(card, "cc_exp_month"));
			mCreditCard.setYear(getJsonInt(card, "cc_exp_year"));
			// Timestamps arrive in seconds and Date expects milliseconds, so 1000 becomes
			// 1,000,000 ms; a missing key gives -1, which is one second before the epoch.
			mCreditCard.setModified(new Date(getJsonInt(card,"modified")*1000L));
			mCreditCard.setCreated(new Date(getJsonInt(card,"created")*1000L));
			mCreditCard.setDefault(getJsonBoolean(card, "is_default"));
			getSubs();
			// Only a code of 1 uses the server's rating text; 0, any other value, or a missing
			// code (-1) falls back to MA.
			if(parseBoolean(getJsonInt(pc, "code")))
			{
				mParentalRating=this.getJsonString(pc, "msg");
			}
			else
			{
				mParentalRating="MA";
			}
			hasAccount=true;
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	public void setUser(JSONObject user_obj)
	{

		try {
			// If the User constructor throws, the assignment never happens and the previous user
			// object stays in place.
			mUser=new User(user_obj);
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}
	/**
	 * updates the defualt user object with a given user_obj
	 */
	public void updateUser(JSONObject user_obj)
	{
		try {
			mUser=new User(user_obj);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Sets the session id for anonymous user or Login User account
	 */
	public void setSessionId(String sessid) {

		// Guards against a null user so that a session id can always be stored, even before any
		// user has been parsed.
		if(mUser==null)
		{
			mUser=new User();
		}
		mUser.setSessionID(sessid);

	}
	public void getSubs()
	{
		mSubscriptions=mWebService.getSubscriptions();
	}
	public int unSubscribe(int nid)
	{
		// Returns the web service's flag unchanged; the local list is pruned only when that flag
		// is 1.
		int flag=0;
		if((flag=this.mWebService.unSubFromChannel(nid))==1)
			this.removeSubscription(nid);
		return flag;
	}
	public void removeSubscription(int nid)
	{
		// Only the first matching entry is removed; the break is required, because continuing the
		// for-each after remove would throw ConcurrentModificationException.
		for(SubcriptionModel i:mSubscriptions)
		{
			if(i.getNid()==nid)
			{
				mSubscriptions.remove(i);
				break;
			}
		}
	}
	/**
	 * Returns 1 on success, 0 on rejected or unreadable login, -1 when no response came back.
	 */
	public int signIn(String user,String pass)
	{
		int status=0;
		JSONObject response;
		if((response=mWebService.login(user, pass))!=null)
		{
			try {
				// A response without a code key throws into the catch and leaves status at 0.
				if(response.getInt("code")==1)
				{
					// Credentials are stored only after a code of 1, and this is what lets init
					// sign in again on the next start.
					saveUserEmail(mContext, user);
					saveUserPass(mContext, pass);
					updateUser(response.getJSONObject("user"));
					// updateUser replaces mUser, so the session id has to be set afterwards;
					// setting it first would write it to the discarded object.
					setSessionId(response.getString("sessid"));
					setAuthenticated(true);
					status=1;
				}
			}
			catch (JSONException e) {

				e.printStackTrace();
			}
		}
		else
		{
			status=-1;

		}

		return status;
	}
	public void signOut()
	{
		//clear saved items
		saveUserPass(mContext,"");
		saveUserEmail(mContext,"");
		//update model
		this.authenticated=false;
		//logout
		mUser.getSessionID();
		// The fresh User has no session id until setSessionId or signIn is called again.
		mUser=new User();
	}
	public static String getUserPass(Context context)
	{
		// Returns null when nothing has ever been saved under this key.
		return context.getSharedPreferences(USER_PASS_KEY,Context.MODE_PRIVATE).getString(USER_PASS_KEY,null);
	}
	public static void saveUserPass(Context context,final String pass)
	{
		SharedPreferences prefs=context.getSharedPreferences(USER_PASS_KEY,Context.MODE_APPEND);  
		SharedPreferences.Editor ed=prefs.edit();
		ed.putString(USER_PASS_KEY, pass);
		ed.apply();
	}
	public static String getUserEmail(Context context)
	{
		return context.getSharedPreferences(USER_EMAIL_KEY,Context.MODE_PRIVATE).getString(USER_EMAIL_KEY,null);
	}
	public static void saveUserEmail(Context context,final String email)
	{
		SharedPreferences prefs=context.getSharedPreferences(USER_EMAIL_KEY,Context.MODE_APPEND);  
		SharedPreferences.Editor ed=prefs.edit();
		ed.putString(USER_EMAIL_KEY, email);
		ed.apply();
	}

	public String getJsonString(JSONObject json,String key)
	{
		// A missing or non-string key yields the literal "N/A" instead of null.
		String result="N/A";
		try {
			result=json.getString(key);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;

	}
	public int getJsonInt(JSONObject json,String key)
	{
		// -1 marks a missing or non-numeric key, and parseBoolean maps it to false.
		int result=-1;
		try {
			result=json.getInt(key);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;

	}
	public Boolean getJsonBoolean(JSONObject json,String key)
	{
		// Returns a boxed Boolean that is false when the key is missing or not a boolean.
		Boolean result= false;
		try {
			result=json.getBoolean(key);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;

	}
	public String getAndroidBuild() {
		return mAndroidBuild;
	}

	public String getApi() {
		return mApi;
	}

	public String getAppVersion() {
		return mAppVersion;
	}

	public CreditCard getCreditCard() {
		return mCreditCard;
	}

	public String getDModel() {
		return mDModel;
	}

	public String getParentalRating() {
		return mParentalRating;
	}

	public ArrayList<SubcriptionModel> getSubscriptions() {
		return mSubscriptions;
	}
	public User getUser()
	{
		return this.mUser;
	}

	public boolean isHasAccount()
	{
		return hasAccount;
	}

	public boolean parseBoolean(int value)
	{
		// Only exactly 1 counts as true; 0, the -1 returned for a missing key, and every other
		// value are false.
		return value==1;
	}

	public void setAndroidBuild(String mAndroidBuild)
	{
		this.mAndroidBuild = mAndroidBuild;
	}

	public void setApi(String mApi)
	{
		this.mApi = mApi;
	}



	public void setAppVersion(String mAppVersion)
	{
		this.mAppVersion = mAppVersion;
	} 



	public boolean isAuthenticated() {
		return authenticated;
	}
	public void setAuthenticated(boolean authenticated) {
		this.authenticated = authenticated;
	}
	public void setDModel(String mDModel)
	{
		this.mDModel = mDModel;
	}



}
