/*
 * The launcher activity. onCreate fills the category drawer from the database, shows the first
 * category's ringtones, asks for storage write permission on Android 6 and later when it is
 * missing, then starts a CallWS task. The drawer click handler and displayView both rely on the
 * categories field, whose index matches the drawer position. A refused permission brings up an
 * alert whose positive button opens the app's settings page.
 */
package com.ringtones;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.Util.Constants;
import com.database.DBHelper;
import com.evnelia.adapter.ListViewAdapter;
import com.pojo.RingtoneDetails;
import com.valtelor.process.CallWS;

import java.util.ArrayList;

/**
 * The launcher activity: a drawer of categories beside the ringtones of the chosen one.
 */
public class RingtoneList extends Activity {

	DBHelper dbHelper;
	ListView drawerList;
	ListView ringtoneList;
	/**
	 * Filled by setNavDrawerItems in drawer order; the click listener indexes it by position, so
	 * it must be filled before any tap.
	 */
	ArrayList<String> categories;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ringtone_list);
		dbHelper = new DBHelper(this);
		drawerList = (ListView) findViewById(R.id.drawer);
		ringtoneList = (ListView) findViewById(R.id.list);
		drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				displayView(categories.get(position), position);
			}
		});

		setNavDrawerItems();
		// Shown at position 0, which the drawer marks as checked to match this category.
		displayView(dbHelper.getFirstCategory(), 0);

		// Runtime permissions exist only from API 23, so older versions skip the request.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
				&& checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			requestPermissions(new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, 1);
		}
		new CallWS(this).execute();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Only the first result is checked, since a single permission is requested; an empty
		// array, as for a cancelled request, shows nothing.
		if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
			Constants constants = Constants.Instance();
			new AlertDialog.Builder(this).setTitle(constants.SETTING_ALERT)
					.setMessage(constants.PERMISSION_MESSAGE)
					.setPositiveButton(constants.OK, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
									Uri.fromParts("package", getPackageName(), null)));
						}
					}).setNegativeButton(constants.CANCEL, null).show();
		}
	}

	public void setNavDrawerItems() {
		categories = new ArrayList<String>();
		for (RingtoneDetails details : dbHelper.getNavDrawerItems()) {
			categories.add(details.getCategory());
		}
		drawerList.setAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_activated_1, categories));
	}

	public void displayView(String category, int position) {
		// Builds a new adapter each time, so the rows are reloaded from the database rather than
		// filtered.
		ringtoneList.setAdapter(new ListViewAdapter(this, dbHelper.getRingtoneListItems(category)));
		// Marks the drawer row as chosen, and the activated list item layout highlights it.
		drawerList.setItemChecked(position, true);
		setTitle(category);
	}
}
