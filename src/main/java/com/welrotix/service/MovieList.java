/*
 * Wraps a JSON response whose result array begins with a metadata object (method name, offset,
 * count) followed by movie objects, and turns each movie into a Movie. Three constructors parse
 * such a response. The tid-and-genre constructor builds an empty list that callers fill with add.
 * Equality and hashing use only tid, list type and genre, so two lists holding different movies
 * can still be equal.
 */
package com.welrotix.service;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MovieList {
	private String list_type;
	private int count;
	private int offset;
	private int tid;
	private String Genre;
	private JSONArray movie_array=new JSONArray();
	private JSONObject Movie_List_OBJ;
	private ArrayList<Movie> movies= new ArrayList<Movie>();

	public MovieList(JSONObject movie_list_obj) {
		tid=0;
		this.Movie_List_OBJ = movie_list_obj;
		try {
			// A missing result array leaves movie_array empty, so both parse steps below find
			// nothing and the list stays empty.
			movie_array = Movie_List_OBJ.getJSONArray("result");
		} catch (JSONException e) {
		}

		this.parseListType();
		this.parseMovies();
	}
	public MovieList(JSONObject movie_list_obj, String Genre) {
		tid=0;
		this.Movie_List_OBJ = movie_list_obj;
		this.Genre = Genre;
		try {
			movie_array = Movie_List_OBJ.getJSONArray("result");
		} catch (JSONException e) {
		}

		this.parseListType();
		this.parseMovies();
	}
	/**
	 * Parses no JSON: list_type stays null, and count and offset stay 0.
	 */
	public MovieList(int tid, String Genre) {
		this.tid = tid;
		this.Genre = Genre;
	}
	public MovieList(int tid,String Genre, JSONObject movie_list_obj) {
		this.Movie_List_OBJ = movie_list_obj;
		this.tid = tid;
		this.Genre = Genre;
		try {
			movie_array = Movie_List_OBJ.getJSONArray("result");
		} catch (JSONException e) {
		}

		this.parseListType();
		this.parseMovies();
	}

	@Override
	public boolean equals(Object object) {
		if(this==object)
		{
			return true;
		}
		else if(object==null||this.getClass() !=object.getClass())
		{
			return false;
		}
		else

		{
			MovieList list= (MovieList) object;
			if(this.tid!=list.tid)
				return false;
			else if(this.list_type!=null?!this.list_type.equals(list.list_type):list.list_type!=null)
				return false;
			else if(Genre!=null?!Genre.equals(list.Genre):list.Genre!=null)
				return false;
			else
				return true;
		}
	}

	@Override
	public int hashCode() {
		int result=0;
		result = (list_type != null ? list_type.hashCode() : 0);
		result = 31 * result + (Genre != null ? Genre.hashCode() : 0);
		// Example: with a null list_type and a null Genre, result is 0 after the first two steps,
		// then 31*0 + 5 = 5 for tid 5.
		result = 31 * result + tid;
		return result;

	}

	// the first element of the result array holds the list metadata
	private void parseListType() {
		try {
			JSONObject method_info=movie_array.getJSONObject(0);
			this.list_type=method_info.getString("method_name");
			// Any missing key stops the remaining reads, so a missing count leaves count at 0
			// while list_type and offset are already set.
			this.offset=method_info.getInt("current_offset");
			this.count=method_info.getInt("count");
		} catch (JSONException e) {
		}

	}
	private void parseMovies() {
		try {
			// Starts at index 1 to skip the metadata object; an element that is not an object
			// throws and stops parsing, but the movies added before it are kept.
			for (int i = 1; i < movie_array.length(); i++) {
				movies.add(new Movie(movie_array.getJSONObject(i)));
			}
		} catch (JSONException e) {
		}
	}
	public void add(Movie movie)
	{
		movies.add(movie);
	}
	public int length(){
		return movies.size();
	}
	public Movie getMovie(int index){
		return movies.get(index);
	}
	public int getCount() {
		return count;
	}
	public String getGenre()
	{
		return this.Genre;
	}
	public String getListType() {
		return list_type;
	}
	public ArrayList<Movie> getMovieList()
	{
		// Returns the live list, so any change the caller makes shows up in length and getMovie.
		return this.movies;
	}

	public int getOffset()
	{
		return this.offset;
	}
	public int getTid()
	{
		return this.tid;
	}
	public void setGenre(String genre)
	{
		this.Genre=genre;
	}
	public void setTid(int tid)
	{
		this.tid=tid;
	}
}
