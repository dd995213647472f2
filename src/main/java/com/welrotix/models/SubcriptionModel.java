/*
 * Holds one subscription entry read straight from JSON in the constructor; unlike ChannelModel, it
 * keeps sub_flag as a raw int.
 */
package com.welrotix.models;

import org.json.JSONException;
import org.json.JSONObject;

public class SubcriptionModel {

	
	public SubcriptionModel(JSONObject subscription)
	{
		try {
			// Fields are read in order, and the first JSONException silently stops the rest. For
			// example, if sub_pid is missing, nid, name and sub_flag are set, sub_pid and sub_rid
			// stay 0, and sub_type stays null.
			setNid(subscription.getInt("nid"));
			setName(subscription.getString("name"));
			setSub_flag(subscription.getInt("sub_flag"));
			setSub_pid(subscription.getInt("sub_pid"));
			setSub_rid(subscription.getInt("sub_rid"));
			setSub_type(subscription.getString("sub_type"));
		}
		catch (JSONException e) {
		}
	}
	
	private int nid;
	private String name;
	private int sub_flag;
	private int sub_pid;
	private int sub_rid;
	private String sub_type;
	public int getNid() {
		return nid;
	}
	public String getName() {
		return name;
	}
	public int getSub_flag() {
		return sub_flag;
	}
	public int getSub_pid() {
		return sub_pid;
	}
	public int getSub_rid() {
		return sub_rid;
	}
	public String getSub_type() {
		return sub_type;
	}
	public void setNid(int nid) {
		this.nid = nid;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setSub_flag(int sub_flag) {
		this.sub_flag = sub_flag;
	}
	public void setSub_pid(int sub_pid) {
		this.sub_pid = sub_pid;
	}
	public void setSub_rid(int sub_rid) {
		this.sub_rid = sub_rid;
	}
	public void setSub_type(String sub_type) {
		this.sub_type = sub_type;
	}
}
