/*
 * Hosts the GL surface view and lets the user pick which asset file and which drawable image the
 * renderer uses. At creation, two runnables queued on the main thread fill one array with the
 * entry names at the root of the app's assets and another with the names of the drawable
 * resources. Each of the two chooser menu items opens a list dialog over one of these arrays, and
 * rendering is paused while it is shown. A pick is stored in the default shared preferences under
 * "currentObj" or "currentImg", the renderer is notified through changedObj and the surface
 * resumes; a cancel only resumes.
 */
package com.tutorial.blenderimporter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import java.io.IOException;
import java.lang.reflect.Field;

public class BackupGravitySimulator extends Activity {

	private MyGLSurfaceView mSurfaceView;
	/**
	 * Filled by buildObjListArray from the asset root; null until that runnable has run.
	 */
	private String[] NAMES_OF_OBJ_FILES;
	/**
	 * Filled by buildImgListArray with drawable resource names, which carry no file extension.
	 */
	private String[] NAMES_OF_IMG_FILES;
	/**
	 * Holds whichever name array the most recently opened chooser was built from.
	 */
	String[] list;
	AlertDialog.Builder alert;
	// A chooser dismissed without a pick resumes the surface that opening it paused.
	DialogInterface.OnCancelListener resumeOnCancel = new DialogInterface.OnCancelListener() {
		public void onCancel(DialogInterface dialog) {
			mSurfaceView.onResume();
		}
	};

	/*
	 * 
	 * Runnable to initialize the obj file name array
	 * 
	 * NAMES_OF_OBJ_FILES
	 */
	private Runnable buildObjListArray = new Runnable() {
		public void run() {
			AssetManager am = getBaseContext().getAssets();
			try {
				// An empty path lists the entries at the root of the assets folder; on IOException
				// the field keeps its previous value.
				NAMES_OF_OBJ_FILES = am.list("");
				for (String x : NAMES_OF_OBJ_FILES) {
					Log.d("Assets", x);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	};
	
	/**
	 * Runnable to initialize the drawable list of image files
	 * 
	 * 
	 * NAMES_OF_IMG_FILES
	 */
	private Runnable buildImgListArray = new Runnable() {
		public void run() {
			// Reflection over the generated R.drawable class yields one public static field per
			// drawable resource, so each field name is a resource name; for example, a file
			// cube.png appears as "cube".
			final Field[] drawablesFields = com.tutorial.blenderimporter.R.drawable.class.getFields();
	        NAMES_OF_IMG_FILES = new String[drawablesFields.length];
	        for (int i = 0; i < drawablesFields.length; i++) {
	            NAMES_OF_IMG_FILES[i] = drawablesFields[i].getName();
	        }

		}
	};

	private class GetObjList extends ArrayAdapter<String> {

		/**
		 * Copy of the items in adapter order, so getStringId(position) returns the name shown in
		 * that row.
		 */
		String[] mIdMap;

		public GetObjList(Context context, int textViewResourceId,
				String[] strings) {
			super(context, textViewResourceId, strings);
			mIdMap = new String[strings.length];
			for (int i = 0; i < strings.length; ++i) {
				mIdMap[i] = strings[i];
			}
		}

		public String getStringId(int position) {
			return mIdMap[position];
		}

		@Override
		public boolean hasStableIds() {
			// ArrayAdapter's default id for a row is its position, which stays fixed because the
			// backing array is never changed here.
			return true;
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.prefs:
			Intent i = new Intent(this, ChangingObjPrefs.class);
			startActivity(i);
			break;
		case R.id.change_obj:
			list = NAMES_OF_OBJ_FILES;
			
			// Rendering pauses while the list is shown and resumes from the item click handler or
			// when the list is dismissed.
			mSurfaceView.onPause();
			LayoutInflater li = getLayoutInflater();
			ViewGroup vg = (ViewGroup) findViewById(R.id.listview);
			ListView lv = (ListView) li.inflate(R.layout.list_object_files, vg);

			final GetObjList adapter;
			adapter = new GetObjList(this, android.R.layout.simple_list_item_1,
					list);
			lv.setAdapter(adapter);
			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					Toast.makeText(getApplicationContext(),
							"Click ListItem Number " + position + "..."
									+ adapter.getStringId(position),
							Toast.LENGTH_LONG).show();
					SharedPreferences settings = PreferenceManager
							.getDefaultSharedPreferences(getApplicationContext());
					// commit writes synchronously, so the new name is already in the preferences
					// by the time the renderer is notified on the next line.
					settings.edit()
							.putString("currentObj",
									adapter.getStringId(position)).commit();
					mSurfaceView.mRenderer.changedObj();
					mSurfaceView.invalidate();
					mSurfaceView.requestLayout();
					mSurfaceView.onResume();
				}
			});

			lv.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
			lv.setTextFilterEnabled(true);

			alert = new AlertDialog.Builder(this);

			alert.setTitle("Object File Selector...");
			alert.setView(lv);
			alert.setOnCancelListener(resumeOnCancel);
			alert.show();

			break;
		/* Select the object's image from the drawable resources */
		case R.id.change_img:
			list = NAMES_OF_IMG_FILES;
			
			// Same pause-and-resume pattern as the object chooser, but this branch stores only
			// currentImg while still calling changedObj.
			mSurfaceView.onPause();
			LayoutInflater li2 = getLayoutInflater();
			ViewGroup vg2 = (ViewGroup) findViewById(R.id.listview);
			ListView lv2 = (ListView) li2.inflate(R.layout.list_object_files, vg2);

			final GetObjList adapter2;
			adapter2 = new GetObjList(this, android.R.layout.simple_list_item_1,
					list);
			lv2.setAdapter(adapter2);
			lv2.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					Toast.makeText(getApplicationContext(),
							"Click ListItem Number " + position + "..."
									+ adapter2.getStringId(position),
							Toast.LENGTH_LONG).show();
					SharedPreferences settings = PreferenceManager
							.getDefaultSharedPreferences(getApplicationContext());
					
					// Stores a drawable resource name, with no extension, under currentImg.
					settings.edit()
							.putString("currentImg",
									adapter2.getStringId(position)).commit();
					mSurfaceView.mRenderer.changedObj();
					mSurfaceView.invalidate();
					mSurfaceView.requestLayout();
					mSurfaceView.onResume();
				}
			});

			lv2.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
			lv2.setTextFilterEnabled(true);

			alert = new AlertDialog.Builder(this);

			alert.setTitle("Object Image Selector...");
			alert.setView(lv2);
			alert.setOnCancelListener(resumeOnCancel);
			alert.show();
			break;
		}
			// Every menu item, including ids the switch does not handle, is reported as consumed.
			return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Handlers created here bind to the main thread's looper, so both runnables run only after
		// onCreate returns, and the name arrays are still null while the surface view is built
		// below.
		Handler objHandler = new Handler();
		objHandler.post(buildObjListArray);
		Handler imgHandler = new Handler();
		imgHandler.post(buildImgListArray);

		// Create a GLSurfaceView instance and set it as the ContentView for
		// this Activity.

		mSurfaceView = new MyGLSurfaceView(this);
		setContentView(mSurfaceView);
	}

	@Override
	protected void onResume() {
		// Ideally a game should implement onResume() and onPause() to take
		// appropriate action when the activity looses focus
		super.onResume();
		// A GLSurfaceView must be resumed and paused with its activity so that its rendering
		// thread follows the activity lifecycle.
		mSurfaceView.onResume();
	}

	@Override
	protected void onPause() {
		// Ideally a game should implement onResume() and onPause() to take
		// appropriate action when the activity looses focus
		super.onPause();
		// Pauses the surface's rendering in step with the activity, matching the resume in
		// onResume.
		mSurfaceView.onPause();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

}
