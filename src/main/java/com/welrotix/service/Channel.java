/*
 * A named movie list for one channel that adds premium and subscription flags, a node id and a
 * cover path to MovieList.
 */
package com.welrotix.service;

public class Channel extends MovieList {
	private String channel_cover;
	private boolean sub_flag;
	private boolean prem_flag;
	private int nid;
	
	public Channel(String name,boolean prmFlg,boolean subFlg, int tid, int nid)
	{
		// Uses the tid-and-genre constructor, so no JSON is parsed and the movie list starts empty
		// until add is called; the cover stays null until setCover is called.
		super(tid,name);
		sub_flag=subFlg;
		prem_flag=prmFlg;
		this.nid=nid;
	}
	public String getCover()
	{
		return this.channel_cover;
	}
	public int getNid()
	{
		return this.nid;
	}
	public boolean isPrem()
	{
		return this.prem_flag;
	}
	public boolean isSub()
	{
		return this.sub_flag;
	}
	public void setCover(String cover)
	{
		channel_cover=cover;
	}
	
}
