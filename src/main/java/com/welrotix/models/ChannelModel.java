/*
 * Reads one channel's name, body, ids, price, subscription details and image path from a JSON
 * object in the constructor, storing each value through its setter. Missing or unreadable keys
 * never abort construction. Strings fall back to "N/A" and numbers to -1, and each failure only
 * prints its stack trace.
 */
package com.welrotix.models;

import org.json.JSONException;
import org.json.JSONObject;

public class ChannelModel {

	private String mName;
	private String mBody;
	private int mNid;
	private int mPrice;
	private int mSubPid;
	private int mSubRid;
	private String mSubType;
	private String mFilePath;
	private boolean mSubFlag;
	public ChannelModel(JSONObject channel)
	{

		setName(getJsonString(channel,"name"));
		setBody(getJsonString(channel,"body"));
		setNid(getJsonInt(channel,"nid"));
		setPrice(getJsonInt(channel,"price"));
		setSubPid(getJsonInt(channel,"sub_pid"));
		setSubRid(getJsonInt(channel,"sub_rid"));
		setSubType(getJsonString(channel,"sub_type"));
		// sub_flag arrives as an integer and only 1 becomes true, so a missing key (-1) reads as
		// not subscribed.
		setSubFlag(parseBoolean(getJsonInt(channel,"sub_flag")));
		setFilePath(getJsonString(channel,"files_filepath"));

	}
	public String getJsonString(JSONObject json,String key){
		String result="N/A";
		// Each key is read on its own, so one bad key affects only its own field and the
		// constructor still fills all the others.
		try {
			result=json.getString(key);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}
	public int getJsonInt(JSONObject json, String key)
	{
		int result=-1;
		try {
			result=json.getInt(key);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;

	}
	public String getBody() {
		return mBody;
	}
	public String getFilePath() {

		return mFilePath;
	}
	public int getNid() {
		return mNid;
	}
	public int getPrice() {
		return mPrice;
	}
	public int getSubPid() {
		return mSubPid;
	}
	public int getSubRid() {
		return mSubRid;
	}
	public String getName() {
		return mName;

	}
	public String getSubType() {
		return mSubType;
	}
	public boolean isSubFlag() {
		return mSubFlag;
	}
	public boolean parseBoolean(int value)
	{
		return value==1;
	}
	public void setBody(String mBody) {
		this.mBody = mBody;
	}

	public void setFilePath(String mFilePath) {
		this.mFilePath = mFilePath;
	}

	public void setNid(int mNid) {
		this.mNid = mNid;
	}

	public void setPrice(int mPrice) {
		this.mPrice = mPrice;
	}

	public void setSubPid(int mSubPid) {
		this.mSubPid = mSubPid;
	}

	public void setSubRid(int mSubRid) {
		this.mSubRid = mSubRid;
	}

	public void setName(String mName) {
		this.mName = mName;
	}

	public void setSubFlag(boolean mSubFlag) {
		this.mSubFlag = mSubFlag;
	}

	public void setSubType(String mSubType) {
		this.mSubType = mSubType;
	}
}
