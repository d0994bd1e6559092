/*
 * Shows a picker screen whose buttons start the viewer activities, and on creation runs a
 * background task that copies bundled assets and drawable images into an objImporter directory on
 * external storage. The task creates the directory and counts the work in onPreExecute on the UI
 * thread, copies in doInBackground, and reports through a horizontal progress dialog that is
 * dismissed when copying ends. The worker writes currentCount and currentFile, and
 * onProgressUpdate reads those fields rather than the published values.
 */
package com.tutorial.blenderimporter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;

public class MainActivity extends Activity implements View.OnClickListener {
	private ProgressDialog mProgressDialog;
	TextView tv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mainpicker);

		Button singlebtn = (Button) findViewById(R.id.single);
		singlebtn.setOnClickListener(this);

		Button gravitybtn = (Button) findViewById(R.id.gravity);
		gravitybtn.setOnClickListener(this);

		Button simplebtn = (Button) findViewById(R.id.simple);
		simplebtn.setOnClickListener(this);

		tv = (TextView) findViewById(R.id.text);
		tv.setText("The more vertices in file, the longer it will take to load.\n\nTo add more files to viewer, just upload to the following directory on sdcard:\n");

		mProgressDialog = new ProgressDialog(MainActivity.this);
		mProgressDialog.setIndeterminate(false);
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		mProgressDialog.setMessage("Syncing to local...");

		// The two empty arguments are never read by doInBackground.
		final UploadFilesTask uploadFiles = new UploadFilesTask();
		uploadFiles.execute("", "");

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.single:
			Intent i1 = new Intent(this, SingleImporter.class);
			startActivity(i1);
			break;
		case R.id.gravity:
			Intent i2 = new Intent(this, GravitySimulator.class);
			startActivity(i2);
			break;
		case R.id.simple:
			Intent i3 = new Intent(this, SimpleSimulator.class);
			startActivity(i3);
			break;
		}

	}

	/************************************************
	 * UploadFileTask
	 ***********************************************/

	/**
	 * This will handle the transfer of assets from res to sdcard in background.
	 */

	private class UploadFilesTask extends AsyncTask<String, Integer, String> {
		/**
		 * Used as the progress maximum: one step per asset name plus one per drawable field.
		 */
		int totalCount;
		int currentCount = 0;
		String currentFile;
		String[] ImgFiles;
		File dir;
		String[] assetFile;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dir = new File(Environment.getExternalStorageDirectory(),
					"/objImporter");
			if (!dir.exists())
				dir.mkdir();

			// Lists the files in the assets root
			AssetManager assets = getBaseContext().getAssets();
			try {
				assetFile = assets.list("");

			} catch (IOException e) {
				e.printStackTrace();
			}

			// Handles the images that were included in the drawable files
			Field[] fields = R.drawable.class.getFields();
			// Drawable field names are resource names without an extension, which is why saved
			// images later get ".png" appended.
			ImgFiles = new String[fields.length];
			for (int count = 0; count < fields.length; count++) {
				ImgFiles[count] = fields[count].getName();
			}

			// The count shown is taken before any copying, so it reflects files already present
			// from earlier runs.
			String[] SDFiles = dir.list();
			// currentCount advances once per asset and once per drawable name.
			totalCount = assetFile.length + ImgFiles.length;
			tv.append(dir.getAbsolutePath() + "\n\nCurrent Total Valid File Count:\n"
							+ String.valueOf(SDFiles == null ? 0 : SDFiles.length));

			mProgressDialog.setMax(totalCount);
			mProgressDialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			// Every asset advances progress, even ones that are neither .obj nor .mtl. For
			// example, 3 assets and 2 drawables give a maximum of 5, reached exactly.
			for (String f : assetFile) {
				currentFile = f;
				this.currentCount++;
				publishProgress(currentCount);
				if (f.contains(".obj")) {
					final File localFile = new File(dir + "/" + f);

					// An existing file is never overwritten, so a changed asset with the same name
					// is not recopied.
					if (localFile.exists()) {
						// The file is already in local storage so don't copy
					} else {
						Log.i("UploadingFiles...",
								"" + localFile.exists() + "Copying file..."
										+ localFile.getAbsolutePath());
						try {
							InputStream myInput = getBaseContext().getAssets()
									.open(localFile.getName());

							String outFileName = dir + "/" + localFile.getName();
							OutputStream myOutput = new FileOutputStream(
									outFileName);
							byte[] buffer = new byte[1024];
							int length;
							// read returns -1 at end of stream, so the loop copies chunks of up to
							// 1024 bytes until the asset is exhausted.
							while ((length = myInput.read(buffer)) > 0) {
								myOutput.write(buffer, 0, length);
							}

							myOutput.flush();
							myOutput.close();
							myInput.close();

						} catch (FileNotFoundException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}

					}
				}
				// Material files follow the same copy path as object files.
				if (f.contains(".mtl")) {
					final File localFile = new File(dir + "/" + f);

					if (localFile.exists()) {
						// The file is already in local storage so don't copy
					} else {
						Log.i("UploadingFiles...",
								"" + localFile.exists() + "Copying file..."
										+ localFile.getAbsolutePath());
						try {
							InputStream myInput = getBaseContext().getAssets()
									.open(localFile.getName());

							String outFileName = dir + "/" + localFile.getName();
							OutputStream myOutput = new FileOutputStream(
									outFileName);
							byte[] buffer = new byte[1024];
							int length;
							while ((length = myInput.read(buffer)) > 0) {
								myOutput.write(buffer, 0, length);
							}

							myOutput.flush();
							myOutput.close();
							myInput.close();

						} catch (FileNotFoundException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}

					}
				}
			}
			for (String s : ImgFiles) {
				//Ensure proper format of file
				currentFile = s;
				currentCount++;
				publishProgress(currentCount);
				// Names containing an underscore are skipped but were already counted, so progress
				// still reaches the maximum.
				if(s.contains("_")){
					;
				}
				else{
				final int res = getBaseContext().getResources().getIdentifier(
						"drawable/" + s, null, getBaseContext().getPackageName());
				final File localFile = new File(dir + "/" + s);

				// The saved file carries the ".png" suffix while localFile does not, so existence
				// is checked on the suffixed path.
				if (new File(localFile.getAbsolutePath()+".png").exists()) {
					// We already have this file so nothing

				} else {
					Log.i("UploadingFiles...",
							"" + localFile.exists() + "Copying file..."
									+ localFile.getAbsolutePath());

					Bitmap bitmap = BitmapFactory.decodeResource(
							getResources(), res);
					String outFileName = dir + "/" + localFile.getName() + ".png";

					FileOutputStream out;
					try {
						out = new FileOutputStream(outFileName);
						// PNG is lossless, so the quality value of 90 has no effect.
						bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
						out.close();
					} catch (Exception e) {
						e.printStackTrace();
						// An image that could not be written must not be taken as copied next time.
						new File(outFileName).delete();

					}
				}
			}}

			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			// Runs on the UI thread and shows the latest file name the worker recorded.
			mProgressDialog.setMessage("Syncing to local..." + currentFile);
			mProgressDialog.setProgress(currentCount);
		}

		protected void onPostExecute(String result) {
			mProgressDialog.dismiss();
		}
	}
}
