/*
 * Builds this settings screen from a preference XML resource whose id is read from the app's
 * manifest meta-data, logging instead of failing if that lookup breaks.
 */
package com.galvarex.fkf2;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.galvarex.MabLog;

public class FKF2SettingsActivity extends PreferenceActivity
{
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        try
        {
			ApplicationInfo ai = this.getPackageManager().getApplicationInfo(this.getPackageName(),
					PackageManager.GET_META_DATA);
	        // metaData is null when the application declares no meta-data at all, so this line
	        // then throws the NullPointerException caught below.
	        int preferences_id = ai.metaData.getInt("com.galvarex.PREFERENCES");
	        addPreferencesFromResource(preferences_id);
		}
		catch (PackageManager.NameNotFoundException e)
		{
			MabLog.msg("Failed to load meta-data, NameNotFound: " + e.getMessage());
		}
		catch (NullPointerException e)
		{
			MabLog.msg("Failed to load meta-data, NullPointer: " + e.getMessage());
		}  	    
    }
}
