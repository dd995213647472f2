package com.welrotix.models;

import org.json.JSONException;
import org.json.JSONObject;

public class ChannelModel {

	private String mName;
	private String mBody;
	private int mnid;
	private int mprice;
	private int msub_pid;
	private int msub_rid;
	private String mSubType;
	private String mFilePath;
	private boolean mSubFlag;
	public ChannelModel(JSONObject channel)
	{

		setName(getJsonString(channel,"name"));
		setBody(getJsonString(channel,"body"));
		setMnid(getJsonInt(channel,"nid"));
		setMprice(getJsonInt(channel,"price"));
		setMsub_pid(getJsonInt(channel,"sub_pid"));
		setMsub_rid(getJsonInt(channel,"sub_rid"));
		setSubType(getJsonString(channel,"sub_type"));
		setSubFlag(parseBoolean(getJsonInt(channel,"sub_flag")));
		setFilePath(getJsonString(channel,"files_filepath"));

	}
	public String getJsonString(JSONObject json,String key){
		String result="N/A";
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
	public int getMnid() {
		return mnid;
	}
	public int getMprice() {
		return mprice;
	}
	public int getMsub_pid() {
		return msub_pid;
	}
	public int getMsub_rid() {
		return msub_rid;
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

	public void setMnid(int mnid) {
		this.mnid = mnid;
	}

	public void setMprice(int mprice) {
		this.mprice = mprice;
	}

	public void setMsub_pid(int msub_pid) {
		this.msub_pid = msub_pid;
	}

	public void setMsub_rid(int msub_rid) {
		this.msub_rid = msub_rid;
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
