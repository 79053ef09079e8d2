/*
 * Checks the ringtone catalogue off the main thread while a non-cancelable progress dialog is
 * shown. doInBackground compares the remote version with the saved one as numbers and downloads
 * and stores the list only when they differ. onPostExecute then saves the new version and
 * refreshes a RingtoneList host, or reports that no update exists.
 */
package com.valtelor.process;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.Utility.Utils;
import com.database.DBHelper;
import com.zennenex.Preferences;
import com.brinerex.Refresh;
import com.ringtones.RingtoneList;

public class CallWS extends AsyncTask<Void, Integer, Void> {

	ProgressDialog mProgressDialog;
	Activity activity;
	String msgForProgress, curVersion;
	/**
	 * Both flags are set only in doInBackground and read in onPostExecute; both stay false when a
	 * version fails to parse, so only the dialog is dismissed.
	 */
	boolean listStored, upToDate;
	Refresh refresh;
	DBHelper dbHelper;

	public CallWS(Activity activity) {

		this.activity = activity;
		refresh = new Refresh(this.activity);
		dbHelper = new DBHelper(this.activity);
		msgForProgress = "Checking List...";

	}

	@Override
	protected void onProgressUpdate(Integer... progress) {
		super.onProgressUpdate(progress);

		// myPublish sets msgForProgress just before publishProgress, so the message and the value
		// arrive together.
		mProgressDialog.setMessage(msgForProgress);
		mProgressDialog.setProgress(progress[0]);

	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

		mProgressDialog = new ProgressDialog(activity);
		mProgressDialog.setMessage(msgForProgress);
		mProgressDialog.setIndeterminate(false);
		mProgressDialog.setMax(100);
		mProgressDialog.setProgress(0);
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		mProgressDialog.setCancelable(false);
		mProgressDialog.show();
	}

	@Override
	protected Void doInBackground(Void... params) {

		/* Getting current version */
		curVersion = refresh
				.getJsonData(
						this,
						"https://s3.amazonaws.com/ringtonesraw/Cartoon/cur_version.txt",
						1);

		try {
			// Because the versions are compared as numbers, "1" and "1.0" are equal; an unsaved
			// version reads as "0", so the first run downloads unless the remote version is zero.
			if (Double.parseDouble(Preferences.getVersion(activity)) != Double
					.parseDouble(curVersion)) {
				String url = "https://s3.amazonaws.com/ringtonesraw/aws/Cartoon_Ringtone_List.txt"
						+ "?versionId=null";
				listStored = refresh.storeRingtoneList(refresh.getJsonData(this, url, 2));
			} else {
				upToDate = true;
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}

		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
			if (listStored) {
				// Saved only after the list was stored, so a later run with the same version does
				// not download again, and a failed check or download is tried again next time.
				Preferences.saveVersion(activity, curVersion);

				if (activity instanceof RingtoneList) {
					((RingtoneList) activity).setNavDrawerItems();
					((RingtoneList) activity).displayView(
							dbHelper.getFirstCategory(), 0);
				}
			} else if (upToDate) {
				Utils.showAlertOK(activity, "Version Alert", "No Updates Available.");
			}
		}
	}

	/**
	 * Code that is handed this task, as Refresh is in doInBackground, calls this from the
	 * background thread to report a percentage and a message.
	 */
	public void myPublish(int progress, String titleToDisplay) {
		msgForProgress = titleToDisplay;
		publishProgress(progress);
	}

}
