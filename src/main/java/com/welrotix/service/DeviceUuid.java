/*
 * Returns a device identifier that is looked up once per process and then served from a static
 * cache.
 */
package com.welrotix.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

public class DeviceUuid {
	public static synchronized String id(Context context) {
			  // Lookup order is the static field, then the private preferences entry, then the
			  // system ANDROID_ID. The ANDROID_ID is written back with a synchronous commit so
			  // later starts read it from preferences. synchronized keeps concurrent first calls
			  // from racing on the cache.
			  if (uniqueID == null) {
			      SharedPreferences sharedPrefs = context.getSharedPreferences( 
			            PREF_UNIQUE_ID, Context.MODE_PRIVATE);
			      uniqueID = sharedPrefs.getString(PREF_UNIQUE_ID, null);
			      if (uniqueID == null) {
			          uniqueID = Settings.Secure.getString(context.getContentResolver(), 
			                  Settings.Secure.ANDROID_ID); 
			          SharedPreferences.Editor editor = sharedPrefs.edit();
			          editor.putString(PREF_UNIQUE_ID, uniqueID);
			          editor.commit();  
			      }
			  }
			  return uniqueID;
			}
	    private static final String PREF_UNIQUE_ID = "WELROTIX_DEVICE_ID";
	    private static String uniqueID = null;

}
