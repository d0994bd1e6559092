/*
 * Displays a model in a GL surface and lets the user pick the .obj model and .png texture from an
 * objImporter folder on external storage, then step the object or light position with plus and
 * minus buttons. onCreate posts two runnables that list that folder into name arrays, then builds
 * the surface, layout, ad banner and a spinner that chooses the axis and whether the object or the
 * light moves. Each menu chooser writes the picked name into default shared preferences and flags
 * the renderer to reload. The button handler writes straight into renderer fields that the GL
 * thread reads every frame.
 */
package com.tutorial.blenderimporter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;

public class SingleImporter extends Activity implements View.OnTouchListener{

	private MySingleGLSurfaceView mSurfaceView;
	private WindowManager mWindowManager; 
	private Display mDisplay;
	private PowerManager mPowerManager;
	private PowerManager.WakeLock mWakeLock;
	/**
	 * The runnables posted in onCreate fill these arrays on the main thread after onCreate
	 * returns. Until then they are null.
	 */
	private String[] NAMES_OF_OBJ_FILES;
	private String[] NAMES_OF_IMG_FILES;
	AlertDialog.Builder alert;
	/**
	 * This holds whichever of the two name arrays the open chooser shows.
	 */
	String[] list;
	// A chooser dismissed without a pick resumes the surface that opening it paused.
	DialogInterface.OnCancelListener resumeOnCancel = new DialogInterface.OnCancelListener() {
		public void onCancel(DialogInterface dialog) {
			mSurfaceView.onResume();
		}
	};
	/**
	 * lightPos and currentPos are set by the spinner. Together they choose which one of six values
	 * the plus and minus buttons change.
	 */
	private boolean lightPos =false;
	char currentPos = 'x';

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		final ArrayAdapter<String> objAdapter;
		final ArrayAdapter<String> imgAdapter;
		
		Intent i;
		switch (item.getItemId()) {
		case R.id.change_obj:
			list = NAMES_OF_OBJ_FILES;
			// Rendering is paused while the chooser is open and resumed after a pick or a dismissal.
			mSurfaceView.onPause();
			final ListView objList = (ListView) getLayoutInflater().inflate(R.layout.list_object_files, (ViewGroup) findViewById(R.id.listview));
			// The adapter keeps its own copy of the names, so a clicked position maps straight
			// back to a file name.
			objAdapter = new GetObjList(this, android.R.layout.simple_list_item_1, list);
			objList.setAdapter(objAdapter);
			objList.setOnItemClickListener(new AdapterView.OnItemClickListener() {  
				public void onItemClick(AdapterView<?> parent, View view,  
						int position, long id) {  
					Toast.makeText(
							getApplicationContext(),
							"Applying..."
							+ ((GetObjList) objAdapter).getStringId(position),
							Toast.LENGTH_LONG).show();
					SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

					// commit writes synchronously, so the new name is already stored when the
					// renderer next compares it during a frame.
					prefs.edit().putString("currentObj", ((GetObjList) objAdapter).getStringId(position)).commit();
					mSurfaceView.mRenderer.changedObj();
					mSurfaceView.invalidate();
					mSurfaceView.requestLayout();
					
					// The surface is resumed here because opening the chooser paused it. A
					// dismissal is handled by resumeOnCancel.
					mSurfaceView.onResume();

				}  
			}); 
			objList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
			objList.setTextFilterEnabled(true);
			alert = new AlertDialog.Builder(this);

			alert.setTitle("Object File Selector...");
			alert.setView(objList);
			alert.setOnCancelListener(resumeOnCancel);
			alert.show();
			break;
		case R.id.change_img:
			list = NAMES_OF_IMG_FILES;
			mSurfaceView.onPause();
			final ListView imgList = (ListView) getLayoutInflater().inflate(R.layout.list_object_files, (ViewGroup) findViewById(R.id.listview));
			imgAdapter = new GetObjList(this, android.R.layout.simple_list_item_1, list);
			imgList.setAdapter(imgAdapter);
			imgList.setOnItemClickListener(new AdapterView.OnItemClickListener() {  
				public void onItemClick(AdapterView<?> parent, View view,  
						int position, long id) {  
					Toast.makeText(
							getApplicationContext(),
							"Click ListItem Number " + position
							+ "..."
							+ ((GetObjList) imgAdapter).getStringId(position),
							Toast.LENGTH_LONG).show();
					SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

					// The texture name is stored under currentImg. The renderer reads it only when
					// it builds a model.
					prefs.edit().putString("currentImg", ((GetObjList) imgAdapter).getStringId(position)).commit();
					mSurfaceView.mRenderer.changedObj();
					mSurfaceView.invalidate();
					mSurfaceView.requestLayout();
					
					mSurfaceView.onResume();

				}  
			}); 
			imgList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
			imgList.setTextFilterEnabled(true);
			alert = new AlertDialog.Builder(this);
			alert.setTitle("Object Image Selector...");
			alert.setView(imgList);
			alert.setOnCancelListener(resumeOnCancel);
			alert.show();
			break;
			
		case R.id.prefs:
			// Opens the preferences activity on top of this one.
			i = new Intent(getBaseContext(), ChangingObjPrefs.class);
            startActivity(i);
			break;

		}  
		// True is returned for every item, including ids not matched above.
		return true;  
	}  




	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mPowerManager = (PowerManager) getSystemService(POWER_SERVICE);

		mWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
		mDisplay = mWindowManager.getDefaultDisplay();

		mWakeLock = mPowerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, getClass().getName());



		Handler objHandler = new Handler();
		// The handler belongs to the main looper, so the folder listing runs after onCreate
		// finishes, not inline.
		objHandler.post(buildObjListArray);
		
		Handler imgHandler = new Handler();
		imgHandler.post(buildImgListArray);
		mSurfaceView = new  MySingleGLSurfaceView(this);

		setContentView(R.layout.singlemain);
		
		final RelativeLayout rl = (RelativeLayout) findViewById(R.id.relativeLayout);

		final AdView adView = (AdView) findViewById(R.id.adView);

		AdRequest adRequest = new AdRequest.Builder().build();
		try {
			adView.loadAd(adRequest);
	    } catch (Exception e) {
	            e.printStackTrace();
	    }
		
		final Spinner spinner = (Spinner) findViewById(R.id.spinner1);
		final Button add = (Button) findViewById(R.id.add);
		add.setOnTouchListener(this);
		final Button minus = (Button) findViewById(R.id.minus);
		minus.setOnTouchListener(this);
		// Positions 0 to 6 in this array match the cases in onItemSelected.
		String[] cameraPos = new String[] { "Object Position X", "Object Position Y", "Object Position Z", "Light Position X", "Light Position Y",
				"Light Position Z", "Reset Positions"};
		final ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, cameraPos);
		spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item); // The drop down view

		spinner.setAdapter(spinnerArrayAdapter);


		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int pos, long arg3) {
				// For example, position 4 sets lightPos true and currentPos 'y', so plus then adds
				// 0.5 to mLightPos[1].
				switch (pos) {
				case 0:
					Toast.makeText(
							getApplicationContext(), "Object X",
							Toast.LENGTH_LONG).show();
				
						lightPos = false;
						currentPos = 'x';
					
					

					break;
				case 1:
					Toast.makeText(
							getApplicationContext(), "Object Y",
							Toast.LENGTH_LONG).show();
					lightPos = false;
					currentPos = 'y';
					
					
					
					break;
				case 2:
					Toast.makeText(
							getApplicationContext(), "Object Z",
							Toast.LENGTH_LONG).show();
					lightPos = false;
					currentPos = 'z';
					break;
				case 3:
					Toast.makeText(
							getApplicationContext(), "Light X",
							Toast.LENGTH_LONG).show();
					lightPos = true;
					currentPos = 'x';
					break;
				case 4:
					Toast.makeText(
							getApplicationContext(), "Light Y",
							Toast.LENGTH_LONG).show();
					lightPos = true;
					currentPos = 'y';
					break;
				case 5:
					Toast.makeText(
							getApplicationContext(), "Light Z",
							Toast.LENGTH_LONG).show();
					lightPos = true;
					currentPos = 'z';
					break;
				
				// Resetting restores the camera and rotation fields to their initial values and
				// gives the light a fresh array.
				case 6:
					lightPos = false;
					mSurfaceView.mRenderer.cameraX = 0.0f;
					mSurfaceView.mRenderer.cameraY = 0.0f;
					mSurfaceView.mRenderer.cameraZ = 5.0f;
					mSurfaceView.mRenderer.rotx = 0.0f;
					mSurfaceView.mRenderer.roty = 0.0f;
					// A new array is installed, so later button presses edit this array and not
					// the old one.
					mSurfaceView.mRenderer.objFile.mLightPos = new float[] {0.0f, 10.0f, -10.0f};
					// Moving the selection back to 0 fires onItemSelected again, which leaves the
					// buttons moving object X.
					spinner.setSelection(0);
					
					
					
					break;

				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				// Do Nothing
			}
		});


		// The surface is added after inflation, so it covers the earlier children until the calls
		// below raise the controls and the ad.
		rl.addView(mSurfaceView);

		spinner.bringToFront();
		add.bringToFront();
		minus.bringToFront();
		adView.bringToFront();
		adView.invalidate();

		adView.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				super.onAdLoaded();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						rl.requestLayout();
					}});
			}

		});

	}

	@Override
	protected void onResume() {
		super.onResume();
		mSurfaceView.onResume();
		mWakeLock.acquire();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mSurfaceView.onPause();
		mWakeLock.release();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}


	private Runnable buildObjListArray = new Runnable() {
		
		@Override
		public void run() {
			File file = new File(Environment.getExternalStorageDirectory() + "/objImporter/");
			// list returns null when the path is missing or is not a readable directory.
			String[] files = file.list();
			// The directory may be missing or unreadable
			if (files == null) {
				files = new String[0];
			}
			int counter = 0;
			for (int i = 0; i < files.length; i++) {
				// The first pass only counts matches so the array can be sized exactly. For a.obj,
				// b.png, c.obj it gives 2, and the second pass stores a.obj and c.obj. contains
				// matches ".obj" anywhere in the name.
				if (files[i].contains(".obj")) {
					
					
					counter++;
				}
			}
			NAMES_OF_OBJ_FILES = new String[counter];
			counter=0;
			for (int i = 0; i < files.length; i++) {
			
				if (files[i].contains(".obj")) {
					
					NAMES_OF_OBJ_FILES[counter] = files[i];
					counter++;
				}
			}
			
		}
	};
	
	private Runnable buildImgListArray = new Runnable() {
		
		@Override
		public void run() {
			File file = new File(Environment.getExternalStorageDirectory() + "/objImporter/");
			String[] files = file.list();
			// The directory may be missing or unreadable
			if (files == null) {
				files = new String[0];
			}
			int counter = 0;
			for (int i = 0; i < files.length; i++) {
				// This is the same count-then-fill scan as the object list, matching ".png"
				// anywhere in the name.
				if (files[i].contains(".png")) {
					
					
					counter++;
				}
			}
			NAMES_OF_IMG_FILES = new String[counter];
			counter=0;
			for (int i = 0; i < files.length; i++) {
			
				if (files[i].contains(".png")) {
					
					NAMES_OF_IMG_FILES[counter] = files[i];
					counter++;
				}
			}
			
		}
	};
	
	private class GetObjList extends ArrayAdapter<String> {
		/**
		 * This is a copy of the names in adapter order, indexed by list position.
		 */
		String[] mIdMap;

		public GetObjList(Context context, int textViewResourceId,
				String[] strings) {
			super(context, textViewResourceId, strings);
			mIdMap = new String [strings.length];
			for (int i = 0; i < strings.length; ++i) {
				mIdMap[i] = strings[i];
			}
		}
		public String getStringId(int position) {
			// A position outside the array throws ArrayIndexOutOfBoundsException.
			return mIdMap[position];
		}
		@Override
		public boolean hasStableIds() {
			return true;
		}


	}
	/**
	 * Each handled down or move event steps the chosen value by this amount.
	 */
	float moveFactor = 0.5f;
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Down and move take the same action, so one press steps the value once, and a drag steps
		// it again on every move event.
		switch(event.getAction()) {
		  case MotionEvent.ACTION_DOWN:
			  switch (v.getId()) {
			  case R.id.add:
				  if (lightPos) {
					  switch (currentPos) {

					  case 'x':
						  mSurfaceView.mRenderer.objFile.mLightPos[0] += moveFactor;
						  break;
					  case 'y':
						  mSurfaceView.mRenderer.objFile.mLightPos[1] += moveFactor;
						  break;
					  case 'z':
						  // On the z axis plus subtracts, for both the light and the object. For
						  // example, cameraZ goes from 5 to 4.5.
						  mSurfaceView.mRenderer.objFile.mLightPos[2] -= moveFactor;
						  break;
					  }
				  } else {
					  switch (currentPos) {

					  case 'x':
						  mSurfaceView.mRenderer.cameraX += moveFactor;
						  break;
					  case 'y':
						  mSurfaceView.mRenderer.cameraY += moveFactor;
						  break;
					  case 'z':
						  mSurfaceView.mRenderer.cameraZ -= moveFactor;
						  break;
					  }
				  }
			 
				  break;
			  case R.id.minus:
				  if (lightPos) {
					  switch (currentPos) {

					  case 'x':
						  mSurfaceView.mRenderer.objFile.mLightPos[0] -= moveFactor;
						  break;
					  case 'y':
						  mSurfaceView.mRenderer.objFile.mLightPos[1] -= moveFactor;
						  break;
					  case 'z':
						  mSurfaceView.mRenderer.objFile.mLightPos[2] += moveFactor;
						  break;
					  }
				  } else {
					  switch (currentPos) {

					  case 'x':
						  mSurfaceView.mRenderer.cameraX -= moveFactor;
						  break;
					  case 'y':
						  mSurfaceView.mRenderer.cameraY -= moveFactor;
						  break;
					  case 'z':
						  mSurfaceView.mRenderer.cameraZ += moveFactor;
						  break;
					  }
				  }
			 
				  break;
			  }
		    break;

		  // This repeats the down branch, so holding and moving a finger keeps stepping the same
		  // value.
		  case MotionEvent.ACTION_MOVE:
			  switch (v.getId()) {
			  case R.id.add:
				  if (lightPos) {
					  switch (currentPos) {

					  case 'x':
						  mSurfaceView.mRenderer.objFile.mLightPos[0] += moveFactor;
						  break;
					  case 'y':
						  mSurfaceView.mRenderer.objFile.mLightPos[1] += moveFactor;
						  break;
					  case 'z':
						  mSurfaceView.mRenderer.objFile.mLightPos[2] -= moveFactor;
						  break;
					  }
				  } else {
					  switch (currentPos) {

					  case 'x':
						  mSurfaceView.mRenderer.cameraX += moveFactor;
						  break;
					  case 'y':
						  mSurfaceView.mRenderer.cameraY += moveFactor;
						  break;
					  case 'z':
						  mSurfaceView.mRenderer.cameraZ -= moveFactor;
						  break;
					  }
				  }
			 
				  break;
			  case R.id.minus:
				  if (lightPos) {
					  switch (currentPos) {

					  case 'x':
						  mSurfaceView.mRenderer.objFile.mLightPos[0] -= moveFactor;
						  break;
					  case 'y':
						  mSurfaceView.mRenderer.objFile.mLightPos[1] -= moveFactor;
						  break;
					  case 'z':
						  mSurfaceView.mRenderer.objFile.mLightPos[2] += moveFactor;
						  break;
					  }
				  } else {
					  switch (currentPos) {

					  case 'x':
						  mSurfaceView.mRenderer.cameraX -= moveFactor;
						  break;
					  case 'y':
						  mSurfaceView.mRenderer.cameraY -= moveFactor;
						  break;
					  case 'z':
						  mSurfaceView.mRenderer.cameraZ += moveFactor;
						  break;
					  }
				  }
			 
				  break;
			  }
			    break;
		
		  case MotionEvent.ACTION_UP:
		    break;
		}
		// Returning true consumes every touch on the buttons, so their own touch handling does not
		// run.
		return true;
	}

}
