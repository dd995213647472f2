package com.welrotix.web;

import android.content.Context;

import com.welrotix.R;
import com.welrotix.VideoActivity;
import com.welrotix.models.AccountModel;
import com.welrotix.models.ChannelModel;
import com.welrotix.models.SubcriptionModel;
import com.welrotix.service.Channel;
import com.welrotix.service.MovieList;
import com.welrotix.service.User;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's calls to the web service. Every call blocks, so callers run them off the main thread.
 * Each request carries the current session id, and the server answers for that session's user.
 */
public class WebService {

    /**
     * The catalog by genre. Browse waits on another thread until it is non-null, so a failed fetch
     * leaves an empty list rather than null.
     */
    public volatile ArrayList<MovieList> catalog;

    private String mBaseUrl;
    private AccountModel mAccount;

    public WebService(Context context) {
        mBaseUrl = context.getString(R.string.web_service_url);
    }

    /**
     * Posts the parameters with the session id to the given path. Returns null when the server
     * can't be reached or refuses the request.
     */
    private JSONObject call(String path, JSONObject params) {
        try {
            if (mAccount != null) {
                params.put("sessid", mAccount.getUser().getSessionID());
            }
            return new JsonNetworkRequest(mBaseUrl + path, params).execute();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private JSONObject call(String path, String key, Object value) {
        JSONObject params = new JSONObject();
        try {
            params.put(key, value);
        } catch (JSONException e) {
        }
        return call(path, params);
    }

    private int code(JSONObject response) {
        return response == null ? -1 : response.optInt("code", 0);
    }

    /**
     * Fetches every genre with its movies in one request.
     */
    public void getAllEffecient() {
        ArrayList<MovieList> lists = new ArrayList<MovieList>();
        JSONObject response = call("/catalog", new JSONObject());
        try {
            if (response != null) {
                JSONArray genres = response.getJSONArray("genres");
                for (int i = 0; i < genres.length(); i++) {
                    JSONObject genre = genres.getJSONObject(i);
                    lists.add(new MovieList(genre.getInt("tid"), genre.getString("name"), genre));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        catalog = lists;
    }

    /**
     * Each banner is {files_filepath, link}. Null when the request fails.
     */
    public JSONArray getBanners() {
        JSONObject response = call("/banners", new JSONObject());
        return response == null ? null : response.optJSONArray("result");
    }

    /**
     * One genre's movies. A failed request gives an empty list for that TID.
     */
    public MovieList getGenre(int tid) {
        JSONObject response = call("/genre", "tid", tid);
        if (response == null) {
            return new MovieList(tid, null);
        }
        return new MovieList(tid, response.optString("name"), response);
    }

    /**
     * The movie with the actions open to this session's user, or null when the request fails.
     */
    public JSONObject getMovieDetails(int nid) {
        return call("/movie", "nid", nid);
    }

    /**
     * {"result": [{name, comment}, ...]}; an empty object when the request fails.
     */
    public JSONObject loadReviews(int nid) {
        JSONObject response = call("/reviews", "nid", nid);
        return response == null ? new JSONObject() : response;
    }

    private Channel toChannel(JSONObject json) {
        ChannelModel model = new ChannelModel(json);
        Channel channel = new Channel(model.getName(), model.getPrice() > 0, model.isSubFlag(), model.getNid(), model.getNid());
        channel.setCover(model.getFilePath());
        return channel;
    }

    public ArrayList<Channel> getChannels() {
        ArrayList<Channel> channels = new ArrayList<Channel>();
        JSONObject response = call("/channels", new JSONObject());
        try {
            if (response != null) {
                JSONArray result = response.getJSONArray("result");
                for (int i = 0; i < result.length(); i++) {
                    channels.add(toChannel(result.getJSONObject(i)));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return channels;
    }

    /**
     * One channel with its titles. A failed request gives a channel with none.
     */
    public Channel getChannel(int nid) {
        JSONObject response = call("/channel", "nid", nid);
        if (response == null) {
            return new Channel(null, false, false, nid, nid);
        }
        Channel channel = toChannel(response);
        channel.getMovieList().addAll(new MovieList(response).getMovieList());
        return channel;
    }

    /**
     * 1 when the subscription is confirmed, 0 when it is refused, -1 when the request fails.
     */
    public int subscribe(int nid) {
        return code(call("/subscribe", "nid", nid));
    }

    public int unSubFromChannel(int nid) {
        return code(call("/unsubscribe", "nid", nid));
    }

    public ArrayList<SubcriptionModel> getSubscriptions() {
        ArrayList<SubcriptionModel> subscriptions = new ArrayList<SubcriptionModel>();
        JSONObject response = call("/subscriptions", new JSONObject());
        try {
            if (response != null) {
                JSONArray result = response.getJSONArray("result");
                for (int i = 0; i < result.length(); i++) {
                    subscriptions.add(new SubcriptionModel(result.getJSONObject(i)));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return subscriptions;
    }

    /**
     * The user's titles, bought and rented, as one named list in the order they were had. Empty
     * when signed out or when the request fails.
     */
    public ArrayList<MovieList> getMyflix() {
        ArrayList<MovieList> lists = new ArrayList<MovieList>();
        JSONObject response = call("/myflix", new JSONObject());
        try {
            if (response != null) {
                JSONArray result = response.getJSONArray("lists");
                for (int i = 0; i < result.length(); i++) {
                    lists.add(new MovieList(result.getJSONObject(i), result.getJSONObject(i).getString("name")));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return lists;
    }

    /**
     * The titles of the channels the user subscribes to.
     */
    public MovieList getSubcriptionFlix() {
        JSONObject response = call("/subscriptionflix", new JSONObject());
        return response == null ? new MovieList(0, null) : new MovieList(response);
    }

    /**
     * The movies whose title holds the query.
     */
    public MovieList search(String query) {
        JSONObject response = call("/search", "query", query);
        return response == null ? new MovieList(0, null) : new MovieList(response);
    }

    /**
     * Sends one offer's request. 1 when it is granted, 0 when the payment is refused, -1 when the
     * request fails.
     */
    public int buyMovie(JSONObject request) {
        return code(call("/buy", "request", request));
    }

    /**
     * Stores the user's rating (1 to 5) of the movie: 1 when saved.
     */
    public int rateMovie(int nid, int rating) {
        JSONObject params = new JSONObject();
        try {
            params.put("nid", nid);
            params.put("rating", rating);
        } catch (JSONException e) {
        }
        return code(call("/rate", params));
    }

    /**
     * {code: 1, sessid, user} for good credentials, {code: 0} otherwise; null when the server
     * can't be reached.
     */
    public JSONObject login(String user, String pass) {
        JSONObject params = new JSONObject();
        try {
            params.put("name", user);
            params.put("pass", pass);
        } catch (JSONException e) {
        }
        return call("/login", params);
    }

    public String getAnonymousSession() {
        JSONObject response = call("/session", new JSONObject());
        return response == null ? null : response.optString("sessid", null);
    }

    /**
     * Loads the signed-in user's account into the account model and returns it.
     */
    public AccountModel getAccount() {
        JSONObject response = call("/account", new JSONObject());
        if (response != null) {
            mAccount.parseAccount(response);
        }
        return mAccount;
    }

    public AccountModel getAccountModel() {
        return mAccount;
    }

    public void setAccount(AccountModel account) {
        mAccount = account;
    }

    public User getUser() {
        return mAccount.getUser();
    }

    /**
     * Asks the token service for a client token. Null when it can't be had.
     */
    public JSONObject getSTSToken() {
        JSONObject params = new JSONObject();
        try {
            params.put("grant_type", "client_credentials");
            return new JsonNetworkRequest(VideoActivity.STS_CLIENT_ENDPOINT, params).execute();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
