package com.tutorial.blenderimporter;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Settings screen for the "currentObj" and "currentImg" names that the viewers read.
 */
public class ChangingObjPrefs extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.prefs);
	}
}
