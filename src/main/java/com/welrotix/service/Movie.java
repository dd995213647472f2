/*
 * Parses one movie from JSON at construction. The id and title are required, while the premium,
 * hot and new flags, the weights, the poster path and a comma-separated list of taxonomy ids are
 * optional. getBundle packs the id and poster path, and getTids exposes the parsed ids.
 */
package com.welrotix.service;

import android.os.Bundle;

import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class Movie {
	public Movie(JSONObject movie_obj){
		this.movie_obj=movie_obj;
		setup();
	}
	private void setup()
	{
		try {
			// nid and title use throwing getters; if either is missing, the rest of setup is
			// skipped, leaving the flags false, file_path null and tids empty.
			nid=movie_obj.getInt("nid");
			title=movie_obj.getString("node_title");
			// optInt returns 0 for a missing key, so each flag is set only by an explicit 1;
			// either premium key alone makes the movie premium.
			if(movie_obj.optInt("premium")==1){
				isPremium=true;
			}
			if(movie_obj.optInt("premium_exclusive")==1)
			{
				isPremium=true;
			}
			// optString yields an empty string for a missing poster, so the path is then BASE_URL
			// alone.
			file_path=buildFilePath(movie_obj.optString("poster_file"));
			if(movie_obj.optInt("hot_or_not")==1)
				hotflix=true;
			if(movie_obj.optInt("new_or_not")==1)
				newflix=true;
			hot_weight=movie_obj.optInt("weight_hot");
			new_weight=movie_obj.optInt("weight_new");
			setTids(movie_obj.optString("tids"));
		} catch (JSONException e) {
		}
	}
	public Bundle getBundle()
	{
		Bundle bundle= new Bundle();
		bundle.putInt("nid",nid);
		bundle.putString("file_path", file_path);
		return bundle;

	}

	private String buildFilePath(String movie_name)
	{
		return BASE_URL+movie_name;
	}
	// parses a comma separated list of taxonomy ids; empty entries are skipped
	private void setTids(String tid_str)
	{

		// Example "12,,7": 12 is added and the string becomes ",7"; the leading comma is skipped,
		// leaving "7", which the step after the loop adds, giving [12, 7]. A trailing comma leaves
		// an empty string, which adds nothing.
		while(tid_str.indexOf(",")<tid_str.length() && tid_str.indexOf(",")!=-1)
		{
			if(tid_str.indexOf(",")>0)
				tids=expandArray(tids,Integer.parseInt(	tid_str.substring(0,tid_str.indexOf(","))));
			tid_str=tid_str.substring(tid_str.indexOf(",")+1);
		}
		if(tid_str.indexOf(",")==-1 && tid_str.length()>0)
		{
			int int_tid=Integer.parseInt(	tid_str.substring(0));
			tids=expandArray(tids,int_tid);
		}
	}

	private int[] expandArray(int original[],int tid)
	{
		// Grows by copying into an array one element longer, so each added id costs a full copy.
		int[] new_tids=new int[original.length+1];
		System.arraycopy(original,0, new_tids, 0, original.length);
		new_tids[new_tids.length-1]=tid;
		return new_tids;

	}
	public URL getStream()
	{
		URL url=null;
		// Returns null when the stored URL string cannot be parsed.
		try {
			url=new URL(movie_url);
		} catch (MalformedURLException e) {
		}
		return url;
	}
	public String getTitle()
	{
		return this.title;
	}
	public int[] getTids()
	{
		return tids;
	}

	public int nid;
	public String title;
	private String movie_url;
	public String trailer_url;
	public boolean isPremium=false;
	private static final String BASE_URL="http://admin.example/sites/default/files/imagecache/desktop/";
	public String file_path;
	public String description;
	public String status;
	public int status_code=0;
	public boolean hotflix=false;
	public boolean newflix=false;
	public boolean premium=false;
	public int[] tids=new int[0];
	public int hot_weight=0;
	public int new_weight=0;
	public String[] director;
	public String[] cast;
	public int weight;
	public String rating;
	public String time_left;
	public String buy;
	public String rent;
	public String feed_id;
	public String actions;
	public double user_rating;
	public double runtime;
	public double[] prices=new double[2];
	private String release_date;
	private JSONObject movie_obj;
}
