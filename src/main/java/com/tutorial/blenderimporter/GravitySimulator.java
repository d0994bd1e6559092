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
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;

/**
 * Activity that renders the imported objects in a gravity scene and
 * lets the user pick object and image files from the sdcard directory.
 */
public class GravitySimulator extends Activity {

	/**
	 * These hold a list of names for the respective files
	 * in the sdcard directory.
	 */
	private String[] NAMES_OF_OBJ_FILES;
	private String[] NAMES_OF_IMG_FILES;
	
	/**
	 * CustomAdapter extends ArrayAdapter<String> to allow
	 * for easier use of Android ListView element. The ListViews
	 * will be used to allow the user to select a new object/image
	 * from the selection currently on the sdcard directory.
	 */

	String[] list;
	AlertDialog.Builder alert;
	// A chooser dismissed without a pick resumes the surface that opening it paused.
	DialogInterface.OnCancelListener resumeOnCancel = new DialogInterface.OnCancelListener() {
		public void onCancel(DialogInterface dialog) {
			mSurfaceView.onResume();
		}
	};
	
	public boolean onOptionsItemSelected(MenuItem item)
	{
		
		// Handle item selection
		switch (item.getItemId()) {
		case R.id.change_obj:
			// list is shared by both menu cases. Reassigning it later does not change an adapter
			// already built from it.
			list = NAMES_OF_OBJ_FILES;
			
			// Must pause SurfaceView so when resumed user sees new object/image
			mSurfaceView.onPause();
		    LayoutInflater inflater = getLayoutInflater();
		    View layout = inflater.inflate(R.layout.list_object_files,
		                                   (ViewGroup) findViewById(R.id.listview));
		    // The cast assumes the inflated result is the ListView itself.
		    ListView lv = (ListView) layout;
		    
		    final CustomAdapter adapter = new CustomAdapter(this, android.R.layout.simple_list_item_1, list);
		    lv.setAdapter(adapter);
		    
		    /**
		     * When user touches object on screen, the toast message will show the named object
		     * applied to the screen to ensure progress working properly and saves value to 
		     * sharedprefs. The object name will be compared to a list and used.
		     * Call onResume to redraw surfaceview with new layout and object.
		     */
		    lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	                Toast.makeText(getApplicationContext(), "Applying..."+adapter.getStringId(position), Toast.LENGTH_LONG).show();
	                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
	        		// commit() writes synchronously, so the chosen name is stored before the
	        		// renderer is told of the change and the surface resumes.
	        		prefs.edit().putString("currentObj", adapter.getStringId(position)).commit();
	                mSurfaceView.mRenderer.changedObj();
	        		mSurfaceView.invalidate();
	        		mSurfaceView.requestLayout();
	        		// This resumes the pause taken when the menu item was chosen.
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
		case R.id.change_img:
			
			// Must pause SurfaceView so when resumed user sees new object/image
			list = NAMES_OF_IMG_FILES;
			mSurfaceView.onPause();
		    
			LayoutInflater imgInflater = getLayoutInflater();
		    View imglayout = imgInflater.inflate(R.layout.list_object_files,
		                                   (ViewGroup) findViewById(R.id.listview));
		    ListView imgLV = (ListView) imglayout;
		    
		    final CustomAdapter imgAdapter = new CustomAdapter(this, android.R.layout.simple_list_item_1, list);
		    imgLV.setAdapter(imgAdapter);
		    
		    /**
		     * When user touches object on screen, the toast message will show the named image
		     * applied to the screen to ensure progress working properly and saves value to 
		     * sharedprefs. The object and image name will be compared to a list and used.
		     * Call onResume to redraw surfaceview with new layout and object.
		     */
		    imgLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	                Toast.makeText(getApplicationContext(), "Click ListItem Number " + position + "..."+imgAdapter.getStringId(position), Toast.LENGTH_LONG)
	                    .show();
	                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
	        		// Stores the chosen image under "currentImg". The renderer is notified through
	        		// the same changedObj() call used for objects.
	        		prefs.edit().putString("currentImg", imgAdapter.getStringId(position)).commit();
	                mSurfaceView.mRenderer.changedObj();
	        		mSurfaceView.invalidate();
	        		mSurfaceView.requestLayout();
	        		mSurfaceView.onResume();
	            }
		    });    
		    
		    imgLV.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		    imgLV.setTextFilterEnabled(true);
		    alert = new AlertDialog.Builder(this);
		    alert.setTitle("Object Image Selector...");
		    alert.setView(imgLV);
		    alert.setOnCancelListener(resumeOnCancel);
		    alert.show();
		    
			break;
		case R.id.prefs:
			
			// Launch the user preferences window
			Intent i = new Intent(getBaseContext(), ChangingObjPrefs.class);
	        startActivity(i);
			break;
		default:
			break;
		}
		// Returns true for every id, including unknown ones, so every menu event is treated as
		// handled here.
		return true;
	}


    /**
     * This custom surfaceview will be used to render the OpenGL ES scene.
     */
    private MyGLSurfaceView mSurfaceView;


    private PowerManager mPowerManager;
    private WindowManager mWindowManager;
    
    private Display mDisplay;
    
    private PowerManager.WakeLock mWakeLock;
	
    /**
     * Perform initialization of data structures.
     */
    @Override
    protected void onCreate ( Bundle savedInstanceState )
    {
        super.onCreate ( savedInstanceState );
        
        /**
         * The following get the display and a wake lock that keeps
         * the screen on while the scene is shown.
         */
        mPowerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        mDisplay = mWindowManager.getDefaultDisplay();
        // SCREEN_BRIGHT_WAKE_LOCK keeps the screen on at full brightness while held. It is
        // acquired only in onResume and released only in onPause.
        mWakeLock = mPowerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, getClass().getName());

        /**
         * Job of the runnables is to simply populate the variables holding
         * the names of the object files in the sdcard directory.
         * This will be used to produce a list in the custom listview.
         */
        final Handler objHandler = new Handler();
        // These Handlers bind to the main thread's looper, so both directory scans run later on
        // the UI thread, after onCreate returns. Until then both name arrays are still null.
        objHandler.post(buildObjListArray);

        final Handler imgHandler = new Handler();
        imgHandler.post(buildImgListArray);
    	
        /**
         * Sets the view to OpenGL and also to the xml layout
         * for this activity.
         */
        mSurfaceView = new MyGLSurfaceView ( this );
        
        /**
         * A view from xml layout to display some text and also house the layout
         * for through the xml as well
         */
        setContentView(R.layout.main);
        
        /**
         * Edit text from xml and set text
         */
        TextView tv = (TextView) findViewById(R.id.textView1);
        tv.setText("<-- Touch left side of screen to move up and down\n\nTouch right side of screen to move back and forth -->\n\nTap anywhere to reset object positions and bounce");
    
        /**
         * This layout also housed in view in the xml.
         */
        final RelativeLayout rl = (RelativeLayout) findViewById(R.id.relativeLayout);
        
        /**
         * Sets up the Admob view inside the activity xml
         * and loads an ad request into it.
         */
        AdView adView = (AdView) this.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        
        /**
         * Finally add the openGL surfaceview onCreate()
         */
        rl.addView(mSurfaceView);
        
        /**
         * Brings the text and ad views in front of the
         * model layer.
         */
        tv.bringToFront();
        adView.bringToFront();
        adView.invalidate();
       
        
        /**
         * Adlistener ensure proper layout.
         */
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Re-lays out the container once an ad has loaded. Layout must run on the
                        // UI thread.
                        rl.requestLayout();
                    }            
                });
            }
            
        });   
    }
    
    /**
     * This handles population of the object files list
     */
    
    private Runnable buildObjListArray = new Runnable() {
        @Override
        public void run() {
        	// This is the folder MainActivity copies assets into. A missing or unreadable folder
        	// yields an empty list rather than null.
        	File f = new File(Environment.getExternalStorageDirectory() + "/objImporter/");
        	String [] d = f.list();
        	// The directory may be missing or unreadable
        	if (d == null) {
        		d = new String[0];
        	}
        	int count = 0;
           for (int i =0; i < d.length; i++) {
        	   // The first pass only counts matches so the result array can be sized exactly.
        	   // contains() matches ".obj" anywhere in the name, so "a.obj.txt" is listed too.
        	   if (d[i].contains(".obj") ){
           count++;
        	   }
           }

           NAMES_OF_OBJ_FILES = new String[count];
           
           count = 0;
           // This must use the same test as the counting pass, or the array ends up over- or
           // under-filled.
           for (int i =0; i < d.length; i++) {
        	   if(d[i].contains(".obj") ) {
                  NAMES_OF_OBJ_FILES[count] = d[i];
                  count++;
        	   }
           }
            
        }};

    /**
     * This will handle the construction of the list array for
     * the image files on the sdcard.
     */
    private Runnable buildImgListArray = new Runnable() {
        @Override
        public void run() {
        	File f = new File(Environment.getExternalStorageDirectory() + "/objImporter/");
        	String [] d = f.list();
        	// The directory may be missing or unreadable
        	if (d == null) {
        		d = new String[0];
        	}
        	int count = 0;
           for (int i =0; i < d.length; i++) {
        	   // Same two-pass scheme as the object list. Any name containing ".png" is counted.
        	   if (d[i].contains(".png") ){
           count++;
        	   }
           }

           NAMES_OF_IMG_FILES = new String[count];
           
           count = 0;
           for (int i =0; i < d.length; i++) {
        	   // Must match the counting test above so every slot of NAMES_OF_IMG_FILES is filled.
        	   if(d[i].contains(".png") ) {
                  NAMES_OF_IMG_FILES[count] = d[i];
                  count++;
        	   }
           }
            
        }};
    
    
    /**
     * Hook onto lifecycle events
     */
    @Override
    protected void onResume()
    {
        // The activity must call the GL surface view's onResume() on activity onResume().
        super.onResume();
        mSurfaceView.onResume();
        // A WakeLock is reference counted by default, so each acquire here needs the release in
        // onPause. Pairing them with resume and pause keeps the count at no more than one.
        mWakeLock.acquire();
    }

    /**
     * Hook onto lifecycle events
     */
    @Override
    protected void onPause()
    {
        // The activity must call the GL surface view's onPause() on activity onPause().
        super.onPause();
        mSurfaceView.onPause();
        mWakeLock.release();
    }
     /**
      * Inflate the menu from res/menu/main.xml;
      * this adds items to the action bar if it is present.
      */
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }
    
    /**
     * Keeps its own copy of the names so a click position can be mapped back to the name given at
     * construction.
     */
    private class CustomAdapter extends ArrayAdapter<String> {
        String[] mIdMap; 

    	public CustomAdapter(Context context, int textViewResourceId,
                String[] names) {
            super(context, textViewResourceId, names);
            
            mIdMap = new String[names.length];
            for (int i = 0; i < names.length; ++i) {
                mIdMap[i] = names[i];
            }
    
        }
        public String getStringId(int position){
            return mIdMap[position];
        }
        
        public boolean hasStableIds() {
            // The id-to-name mapping never changes after construction.
            return true;
        }
        
    }


}
