/*
 * Stand-in for the app's own web service and event server, which can't be had here. A small HTTP
 * server on this machine that serves every call WebService and VideoActivity make, from the data
 * file stubs/standin-data.json (users, genres, movies, banners, channels, reviews, each user's
 * titles and subscriptions), and the streams in stubs/media. It keeps sessions, purchases,
 * subscriptions, ratings and viewing events per user while it runs.
 *
 * Billing is not rebuilt: a paid purchase or subscription is refused as unpaid unless a test's own
 * call to setPaymentsAccepted says otherwise. A free offer (price "0...") needs no payment.
 */
package com.welrotix.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Requests are routed by path in handle: "/media/" files are served outside the lock, "/api/"
 * calls go to api and "/event" calls to event while holding the instance lock, an unknown call
 * gives 404 and a malformed JSON body gives 400. A session id maps to a uid, with 0 for the
 * anonymous session that "/session" hands out. Purchases, subscriptions and ratings are written
 * into the loaded data, so the next start, which reloads it, discards them. Order ids and event
 * ids share one counter, which starts at 1000.
 */
public class StandInServer implements HttpHandler {

    private static final File DATA = new File("stubs/standin-data.json");
    private static final File MEDIA = new File("stubs/media");
    private static StandInServer sInstance;

    private final HttpServer mServer;
    private JSONObject mData;
    private final Map<String, Integer> mSessions = new HashMap<String, Integer>();
    private final Map<Integer, Event> mEvents = new HashMap<Integer, Event>();
    private int mNextId;
    private boolean mPaymentsAccepted;

    /**
     * One viewing: whose it is, its last reported state and when it was last heard of.
     */
    private static class Event {
        int uid;
        String state;
        long seen;
    }

    private StandInServer(int port) throws IOException {
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        mServer.createContext("/", this);
        mServer.start();
    }

    /**
     * Starts the server on the port once, and in any case reloads the data file and forgets
     * sessions, events and payments, so each caller starts from the same state.
     */
    public static synchronized StandInServer start(int port) throws IOException, JSONException {
        if (sInstance == null) {
            sInstance = new StandInServer(port);
        }
        sInstance.reset();
        return sInstance;
    }

    /**
     * Stops the server, as when it can't be reached; start brings it back.
     */
    public static synchronized void stop() {
        if (sInstance != null) {
            sInstance.mServer.stop(0);
            sInstance = null;
        }
    }

    private synchronized void reset() throws IOException, JSONException {
        mData = new JSONObject(new String(Files.readAllBytes(DATA.toPath()), StandardCharsets.UTF_8));
        mSessions.clear();
        mEvents.clear();
        mNextId = 1000;
        mPaymentsAccepted = false;
    }

    /**
     * Billing stand-in: only a test calls this, to have paid offers and subscriptions accepted.
     */
    public synchronized void setPaymentsAccepted(boolean accepted) {
        mPaymentsAccepted = accepted;
    }

    /**
     * The user's rating of the movie, 0 when there is none.
     */
    public synchronized int rating(int uid, int nid) throws JSONException {
        for (JSONObject user : each(mData.getJSONArray("users"))) {
            if (user.getInt("uid") == uid) {
                return user.getJSONObject("ratings").optInt(String.valueOf(nid));
            }
        }
        return 0;
    }

    /**
     * The states of the user's events that still exist, by event id: "start", then what the
     * heartbeats and pauses report.
     */
    public synchronized Map<Integer, String> events(int uid) {
        Map<Integer, String> states = new HashMap<Integer, String>();
        for (Map.Entry<Integer, Event> event : mEvents.entrySet()) {
            if (event.getValue().uid == uid && exists(event.getValue())) {
                states.put(event.getKey(), event.getValue().state);
            }
        }
        return states;
    }

    /**
     * How long an event lasts without a heartbeat; at 0 the server drops each viewing at once.
     */
    public synchronized void setEventTimeToLive(int seconds) throws JSONException {
        mData.put("event_ttl_seconds", seconds);
    }

    public synchronized int liveEvents(int uid) {
        int live = 0;
        for (Event event : mEvents.values()) {
            if (event.uid == uid && isLive(event)) {
                live++;
            }
        }
        return live;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        try {
            if (path.startsWith("/media/")) {
                serveFile(exchange, new File(MEDIA, path.substring("/media/".length())));
                return;
            }
            JSONObject body = readBody(exchange);
            String base = "http://" + exchange.getRequestHeaders().getFirst("Host");
            JSONObject answer;
            synchronized (this) {
                if (path.startsWith("/api/")) {
                    answer = api(path.substring(4), body, base);
                } else if (path.startsWith("/event")) {
                    answer = event(exchange, path, body);
                } else {
                    answer = null;
                }
            }
            if (answer == null) {
                send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            } else {
                send(exchange, 200, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
            }
        } catch (JSONException e) {
            send(exchange, 400, "text/plain", String.valueOf(e.getMessage()).getBytes(StandardCharsets.UTF_8));
        }
    }

    private JSONObject readBody(HttpExchange exchange) throws IOException, JSONException {
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int read;
        while ((read = in.read(buffer)) != -1) {
            body.write(buffer, 0, read);
        }
        String text = body.toString("UTF-8").trim();
        return text.isEmpty() ? new JSONObject() : new JSONObject(text);
    }

    private void send(HttpExchange exchange, int status, String type, byte[] data) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        OutputStream out = exchange.getResponseBody();
        out.write(data);
        out.close();
    }

    /**
     * Serves a stream file whole, or from the offset of a "bytes=N-" range.
     */
    private void serveFile(HttpExchange exchange, File file) throws IOException {
        if (!file.isFile()) {
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        byte[] data = Files.readAllBytes(file.toPath());
        String type = file.getName().endsWith(".mpd") ? "application/dash+xml"
                : file.getName().endsWith(".png") ? "image/png" : "video/mp4";
        String range = exchange.getRequestHeaders().getFirst("Range");
        if (range != null && range.matches("bytes=\\d+-\\d*")) {
            int from = Integer.parseInt(range.substring(6, range.indexOf('-')));
            exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (data.length - 1) + "/" + data.length);
            byte[] rest = new byte[Math.max(0, data.length - from)];
            System.arraycopy(data, Math.min(from, data.length), rest, 0, rest.length);
            send(exchange, 206, type, rest);
            return;
        }
        send(exchange, 200, type, data);
    }

    // ----------------------------------------------------------------- web service

    private JSONObject api(String call, JSONObject body, String base) throws JSONException {
        JSONObject user = userOf(body);
        JSONObject answer = new JSONObject();
        switch (call) {
            case "/session":
                return answer.put("sessid", newSession(0));
            case "/login":
                for (JSONObject candidate : each(mData.getJSONArray("users"))) {
                    if (candidate.getString("mail").equalsIgnoreCase(body.optString("name"))
                            && candidate.getString("pass").equals(body.optString("pass"))) {
                        JSONObject account = new JSONObject()
                                .put("uid", candidate.getInt("uid"))
                                .put("mail", candidate.getString("mail"))
                                .put("state", candidate.getString("state"));
                        return answer.put("code", 1).put("sessid", newSession(candidate.getInt("uid"))).put("user", account);
                    }
                }
                return answer.put("code", 0);
            case "/catalog": {
                JSONArray genres = new JSONArray();
                for (JSONObject genre : each(mData.getJSONArray("genres"))) {
                    genres.put(new JSONObject().put("tid", genre.getInt("tid")).put("name", genre.getString("name"))
                            .put("result", movieList("catalog", genre.getJSONArray("movies"))));
                }
                return answer.put("genres", genres);
            }
            case "/banners": {
                JSONArray banners = new JSONArray();
                for (JSONObject banner : each(mData.getJSONArray("banners"))) {
                    banners.put(new JSONObject().put("files_filepath", base + "/media/" + banner.getString("image"))
                            .put("link", banner.getString("link")));
                }
                return answer.put("result", banners);
            }
            case "/genre":
                for (JSONObject genre : each(mData.getJSONArray("genres"))) {
                    if (genre.getInt("tid") == body.optInt("tid")) {
                        return answer.put("name", genre.getString("name")).put("result", movieList("genre", genre.getJSONArray("movies")));
                    }
                }
                return null;
            case "/movie": {
                JSONObject movie = movie(body.optInt("nid"));
                if (movie == null) {
                    return null;
                }
                return new JSONObject(movie.toString()).put("actions", actions(user, movie, base));
            }
            case "/reviews": {
                JSONArray reviews = mData.getJSONObject("reviews").optJSONArray(String.valueOf(body.optInt("nid")));
                return answer.put("result", reviews == null ? new JSONArray() : reviews);
            }
            case "/channels": {
                JSONArray channels = new JSONArray();
                for (JSONObject channel : each(mData.getJSONArray("channels"))) {
                    channels.put(channelJson(user, channel));
                }
                return answer.put("result", channels);
            }
            case "/channel": {
                JSONObject channel = channel(body.optInt("nid"));
                if (channel == null) {
                    return null;
                }
                return channelJson(user, channel).put("result", movieList("channel", channel.getJSONArray("movies")));
            }
            case "/subscribe": {
                JSONObject channel = channel(body.optInt("nid"));
                boolean paid = channel != null && channel.getInt("price") > 0;
                if (user == null || channel == null || (paid && !mPaymentsAccepted)) {
                    return answer.put("code", 0);
                }
                if (!subscribes(user, channel.getInt("nid"))) {
                    user.getJSONArray("subscriptions").put(channel.getInt("nid"));
                }
                return answer.put("code", 1);
            }
            case "/unsubscribe": {
                JSONArray subscriptions = user == null ? new JSONArray() : user.getJSONArray("subscriptions");
                for (int i = 0; i < subscriptions.length(); i++) {
                    if (subscriptions.getInt(i) == body.optInt("nid")) {
                        subscriptions.remove(i);
                        return answer.put("code", 1);
                    }
                }
                return answer.put("code", 0);
            }
            case "/subscriptions": {
                JSONArray result = new JSONArray();
                for (JSONObject channel : each(mData.getJSONArray("channels"))) {
                    if (subscribes(user, channel.getInt("nid"))) {
                        result.put(channelJson(user, channel));
                    }
                }
                return answer.put("result", result);
            }
            case "/account":
                if (user == null) {
                    return null;
                }
                return answer.put("user", new JSONObject()
                        .put("subs", user.getJSONArray("subscriptions"))
                        .put("pc", user.getJSONObject("pc"))
                        .put("address", user.getJSONObject("address"))
                        .put("card", user.getJSONObject("card"))
                        .put("trial_flag", user.getInt("trial_flag")));
            case "/myflix": {
                JSONArray lists = new JSONArray();
                if (user != null) {
                    lists.put(titles(user, "My movies"));
                }
                return answer.put("lists", lists);
            }
            case "/subscriptionflix": {
                JSONArray nids = new JSONArray();
                for (JSONObject channel : each(mData.getJSONArray("channels"))) {
                    if (subscribes(user, channel.getInt("nid"))) {
                        for (int i = 0; i < channel.getJSONArray("movies").length(); i++) {
                            nids.put(channel.getJSONArray("movies").getInt(i));
                        }
                    }
                }
                return answer.put("result", movieList("subscriptionflix", nids));
            }
            case "/search": {
                JSONArray nids = new JSONArray();
                String query = body.optString("query").toLowerCase();
                for (JSONObject movie : each(mData.getJSONArray("movies"))) {
                    if (!query.isEmpty() && movie.getString("node_title").toLowerCase().contains(query)) {
                        nids.put(movie.getInt("nid"));
                    }
                }
                return answer.put("result", movieList("search", nids));
            }
            case "/buy": {
                JSONObject request = body.getJSONObject("request");
                JSONObject movie = movie(request.optInt("nid"));
                String offer = request.optString("offer");
                String price = movie == null ? null : movie.getJSONObject("offers").optString(offer, null);
                if (user == null || price == null || !(price.startsWith("0") || mPaymentsAccepted)) {
                    return answer.put("code", 0);
                }
                user.getJSONArray("titles").put(new JSONObject().put("nid", movie.getInt("nid"))
                        .put("kind", offer.startsWith("rent") ? "rent" : "buy").put("order_id", mNextId++));
                return answer.put("code", 1);
            }
            case "/rate":
                if (user == null || movie(body.optInt("nid")) == null) {
                    return answer.put("code", 0);
                }
                user.getJSONObject("ratings").put(String.valueOf(body.getInt("nid")), body.getInt("rating"));
                return answer.put("code", 1);
            default:
                return null;
        }
    }

    private String newSession(int uid) {
        String sessid = UUID.randomUUID().toString();
        mSessions.put(sessid, uid);
        return sessid;
    }

    /**
     * The user the request's session belongs to; null for an anonymous or unknown session.
     */
    private JSONObject userOf(JSONObject body) throws JSONException {
        Integer uid = mSessions.get(body.optString("sessid"));
        if (uid != null) {
            for (JSONObject user : each(mData.getJSONArray("users"))) {
                if (user.getInt("uid") == uid) {
                    return user;
                }
            }
        }
        return null;
    }

    private static Iterable<JSONObject> each(final JSONArray array) {
        return new Iterable<JSONObject>() {
            @Override
            public Iterator<JSONObject> iterator() {
                return new Iterator<JSONObject>() {
                    int i = 0;

                    @Override
                    public boolean hasNext() {
                        return i < array.length();
                    }

                    @Override
                    public JSONObject next() {
                        return array.optJSONObject(i++);
                    }
                };
            }
        };
    }

    private JSONObject movie(int nid) throws JSONException {
        for (JSONObject movie : each(mData.getJSONArray("movies"))) {
            if (movie.getInt("nid") == nid) {
                return movie;
            }
        }
        return null;
    }

    private JSONObject channel(int nid) throws JSONException {
        for (JSONObject channel : each(mData.getJSONArray("channels"))) {
            if (channel.getInt("nid") == nid) {
                return channel;
            }
        }
        return null;
    }

    /**
     * A movie list as the app reads it: the list's metadata first, then one entry per movie.
     */
    private JSONArray movieList(String method, JSONArray nids) throws JSONException {
        JSONArray result = new JSONArray();
        result.put(new JSONObject().put("method_name", method).put("current_offset", 0).put("count", nids.length()));
        for (int i = 0; i < nids.length(); i++) {
            JSONObject movie = movie(nids.getInt(i));
            if (movie != null) {
                result.put(movie);
            }
        }
        return result;
    }

    private JSONObject titles(JSONObject user, String name) throws JSONException {
        JSONArray nids = new JSONArray();
        for (JSONObject title : each(user.getJSONArray("titles"))) {
            nids.put(title.getInt("nid"));
        }
        return new JSONObject().put("name", name).put("result", movieList("myflix", nids));
    }

    private boolean subscribes(JSONObject user, int channelNid) throws JSONException {
        if (user == null) {
            return false;
        }
        JSONArray subscriptions = user.getJSONArray("subscriptions");
        for (int i = 0; i < subscriptions.length(); i++) {
            if (subscriptions.getInt(i) == channelNid) {
                return true;
            }
        }
        return false;
    }

    private JSONObject channelJson(JSONObject user, JSONObject channel) throws JSONException {
        return new JSONObject()
                .put("nid", channel.getInt("nid"))
                .put("name", channel.getString("name"))
                .put("body", channel.getString("body"))
                .put("price", channel.getInt("price"))
                .put("sub_pid", channel.getInt("sub_pid"))
                .put("sub_rid", channel.getInt("sub_rid"))
                .put("sub_type", channel.getString("sub_type"))
                .put("files_filepath", channel.getString("files_filepath"))
                .put("sub_flag", subscribes(user, channel.getInt("nid")) ? 1 : 0);
    }

    /**
     * What the user may do with the movie: play it when they bought or rented it or subscribe to
     * a channel that has it, else its buy and rent offers; and its trailer, when it has one.
     */
    private JSONArray actions(JSONObject user, JSONObject movie, String base) throws JSONException {
        int nid = movie.getInt("nid");
        JSONObject owned = null;
        if (user != null) {
            for (JSONObject title : each(user.getJSONArray("titles"))) {
                if (title.getInt("nid") == nid) {
                    owned = title;
                }
            }
        }
        boolean viaChannel = false;
        for (JSONObject channel : each(mData.getJSONArray("channels"))) {
            JSONArray movies = channel.getJSONArray("movies");
            for (int i = 0; i < movies.length(); i++) {
                viaChannel |= movies.getInt(i) == nid && subscribes(user, channel.getInt("nid"));
            }
        }

        JSONArray actions = new JSONArray();
        if (owned != null || viaChannel) {
            JSONObject args = new JSONObject()
                    .put("sku", nid + "-" + (owned != null ? owned.getString("kind") : "subscription"))
                    .put("order_id", owned != null ? owned.getInt("order_id") : 0);
            actions.put(new JSONObject().put("type", "stream_play").put("name", "movie_play")
                    .put("request", new JSONObject().put("url", base + "/media/" + movie.getString("stream")).put("args", args)));
        } else {
            JSONObject offers = movie.getJSONObject("offers");
            for (Iterator<String> names = offers.keys(); names.hasNext(); ) {
                String name = names.next();
                String price = offers.getString(name);
                actions.put(new JSONObject().put("type", "ff_api").put("name", name)
                        .put("meta", new JSONObject().put("price", price).put("price_formatted", "$" + price))
                        .put("request", new JSONObject().put("nid", nid).put("offer", name)));
            }
        }
        if (movie.has("trailer")) {
            actions.put(new JSONObject().put("type", "stream_play").put("name", "trailer_play")
                    .put("request", new JSONObject().put("url", base + "/media/" + movie.getString("trailer"))));
        }
        return actions;
    }

    // ----------------------------------------------------------------- event server

    /**
     * An event lasts while it is heard of within the time to live.
     */
    private boolean exists(Event event) {
        return System.currentTimeMillis() - event.seen < mData.optInt("event_ttl_seconds") * 1000L;
    }

    /**
     * A paused viewing takes no place among the user's live ones.
     */
    private boolean isLive(Event event) {
        return exists(event) && !event.state.equals("pause");
    }

    /**
     * POST registers a viewing while the user has fewer live events than the limit; PUT /ID
     * refreshes a live event with its state; DELETE /ID ends it. Each needs the Basic credentials.
     */
    private JSONObject event(HttpExchange exchange, String path, JSONObject body) throws JSONException {
        String expected = "Basic " + Base64.getEncoder().encodeToString(
                mData.getString("event_auth").getBytes(StandardCharsets.UTF_8));
        if (!expected.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
            return null;
        }
        String method = exchange.getRequestMethod();
        if (path.equals("/event") && method.equals("POST")) {
            int uid = body.optInt("uid");
            if (liveEvents(uid) >= mData.getInt("event_limit")) {
                return new JSONObject().put("allow", false);
            }
            Event event = new Event();
            event.uid = uid;
            event.state = "start";
            event.seen = System.currentTimeMillis();
            int id = mNextId++;
            mEvents.put(id, event);
            return new JSONObject().put("allow", true).put("id", id);
        }
        int id;
        try {
            id = Integer.parseInt(path.substring("/event/".length()));
        } catch (RuntimeException e) {
            return null;
        }
        Event event = mEvents.get(id);
        if (event == null || !exists(event)) {
            mEvents.remove(id);
            return new JSONObject().put("id", 0);
        }
        if (method.equals("DELETE")) {
            mEvents.remove(id);
        } else {
            event.state = body.optString("state");
            event.seen = System.currentTimeMillis();
        }
        return new JSONObject().put("id", id);
    }
}
