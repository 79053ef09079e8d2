/*
 * Shows a list of ringtones in which each row has a title, a settings button and one button that
 * either downloads the file or toggles playback through the shared Mp3Player. The settings button
 * opens a quick-action menu that registers the stored file with the media store and makes it the
 * default ringtone, alarm or notification sound. Row state lives in the RingtoneDetails items and
 * in the tag of the play button, which holds "position#downloaded". The onClick method, playMusic
 * and the download task all parse that tag, so getView must set it before any click. The local
 * file of an item is always the app folder plus the item id plus whatever Utils.getExt returns for
 * its raw file name.
 */
package com.evnelia.adapter;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.Utility.AppConst;
import com.Utility.Utils;
import com.pojo.RingtoneDetails;
import com.quickaction.ActionItem;
import com.quickaction.QuickAction;
import com.ringtones.Mp3Player;
import com.ringtones.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

public class ListViewAdapter extends BaseAdapter implements View.OnClickListener {

	private Context context;
	private ArrayList<RingtoneDetails> ringtoneListItems;
	private ProgressDialog prgDialog;

	/**
	 * Row whose settings button was pressed last; the quick-action listener reads it because the
	 * menu callback gets only the menu position.
	 */
	int currentSelectedIndex = 0;
	/**
	 * Row last played or paused through the play button; every play-button click first clears the
	 * played flag of this row.
	 */
	int currentIndex = 0;
	/**
	 * Cleared when a download starts and set again in onPostExecute, so only one download runs at
	 * a time; a click while it is false only shows an alert.
	 */
	boolean flagForMultipleDownload = true;

	QuickAction quickAction;
	private static final int ID_SET_RINGTONE = 1;
	private static final int ID_SET_ALARM = 2;
	private static final int ID_NOTIFICATION = 3;
	private static final int ID_RATING = 4;
	ActionItem ringtoneItem;
	ActionItem alarmItem;
	ActionItem notificationItem;
	
	/**
	 * The row view played last in this list.
	 */
	public ImageView prePlayedIV;

	/**
	 * The list is held by reference, and the adapter changes its items in place through setPlayed
	 * and setDownloaded.
	 */
	public ListViewAdapter(Context context, ArrayList<RingtoneDetails> ringtoneListItems) {
		this.context = context;
		this.ringtoneListItems = ringtoneListItems;
		setQuickAction();
	}

	@Override
	public int getCount() {
		return ringtoneListItems.size();
	}

	@Override
	public Object getItem(int position) {
		return ringtoneListItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids are only stable while the list order does not
		// change.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled rows keep their holder in the view tag, so each holder field is set again
		// below; a reused row may still carry another item's icon and tag.
		View row = convertView;
		if (row == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = inflater.inflate(R.layout.ringtone_list_item, null);

			ViewHolderItem holder = new ViewHolderItem();
			holder.txtTitle = (TextView) row.findViewById(R.id.title);
			holder.imgSetting = (ImageView) row.findViewById(R.id.imgSetting);
			holder.imgDownloadPlayPause = (ImageView) row.findViewById(R.id.imgDownloadPlayPause);
			row.setTag(holder);
		}

		ViewHolderItem holder = (ViewHolderItem) row.getTag();

		holder.txtTitle.setText(ringtoneListItems.get(position).getRingtoneTitle());
		holder.txtTitle.setTextColor(Color.WHITE);

		// Downloaded and played shows pause, downloaded and idle shows play, and not downloaded
		// shows the cloud icon; row 3 not yet downloaded gets the tag "3#false".
		if (ringtoneListItems.get(position).isDownloaded()) {
			if (ringtoneListItems.get(position).isPlayed()) {
				holder.imgDownloadPlayPause.setImageResource(R.drawable.ic_pause_circle_outline_white_48dp);
			} else {
				holder.imgDownloadPlayPause.setImageResource(R.drawable.ic_play_circle_outline_white_48dp);
			}
			holder.imgDownloadPlayPause.setTag(position + "#" + ringtoneListItems.get(position).isDownloaded());
		} else {
			holder.imgDownloadPlayPause.setImageResource(R.drawable.ic_cloud_download_white_24dp);
			holder.imgDownloadPlayPause.setTag(position + "#" + ringtoneListItems.get(position).isDownloaded());
		}

		// The settings button carries the bare position as an Integer, which onClick casts back.
		holder.imgSetting.setTag(position);
		holder.imgSetting.setOnClickListener(this);
		holder.imgDownloadPlayPause.setOnClickListener(this);
		
		return row;
	}

	static class ViewHolderItem {
		TextView txtTitle;
		ImageView imgSetting;
		ImageView imgDownloadPlayPause;
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imgSetting:
			// The menu only opens when the file is on disk, because every setting action points
			// the media store at that file.
			int position = (Integer) v.getTag();
			currentSelectedIndex = position;
			File destinationFile = new File(Environment.getExternalStorageDirectory().getPath()
					+ "/" + AppConst.FOLDER_NAME + "/" + ringtoneListItems.get(position).getId()
					+ Utils.getExt(ringtoneListItems.get(position).getRawfileName()));
			if (destinationFile.exists()) {
				quickAction.show(v);
			} else {
				Utils.showAlertOK(
						context,
						"Alert!",
						"No file found for set default ringtone. First download then try setting options.");
			}
			break;
		case R.id.imgDownloadPlayPause:
			
			ImageView currentClickedIV = (ImageView)v;
			
			// On the first click there is no earlier view, so the clicked view fills in, which
			// makes the comparison below equal and leaves its icon alone.
			if(prePlayedIV == null){
				prePlayedIV = currentClickedIV;
			}
			
			// The last played row loses its played flag before this click is handled; the flag is
			// set again below only when playback starts.
			RingtoneDetails pojo1 = ringtoneListItems.get(currentIndex);
			pojo1.setPlayed(false);
			ringtoneListItems.set(currentIndex, pojo1);
			// The second part of the tag decides the action: "5#true" means the file is stored, so
			// play or pause it, and "5#false" means download it.
			if (Boolean.parseBoolean(v.getTag().toString().split("#")[1])) {
				currentIndex = Integer.parseInt(v.getTag().toString().split("#")[0]);
				
				// Moving to another row puts the earlier row's icon back to play, since the single
				// shared player can hold only one track.
				if(currentClickedIV.equals(prePlayedIV)){
					//do nothing 
				}else{
					prePlayedIV.setImageResource(R.drawable.ic_play_circle_outline_white_48dp);
				}
				
				// The icon itself is the play state: a pause icon means this row is playing, so
				// the player is reset and play is shown; a play icon means it is idle, so the row
				// is marked played, remembered and started.
				if(checkImageResource(context, currentClickedIV, R.drawable.ic_pause_circle_outline_white_48dp)){
					try{
						Mp3Player.getInstance().reset();
					}catch (Exception e) {
						e.printStackTrace();
					}
					currentClickedIV.setImageResource(R.drawable.ic_play_circle_outline_white_48dp);
				}else if(checkImageResource(context, currentClickedIV, R.drawable.ic_play_circle_outline_white_48dp)){
					RingtoneDetails pojo = ringtoneListItems.get(Integer.parseInt(v.getTag().toString().split("#")[0]));
					pojo.setPlayed(true);
					ringtoneListItems.set(Integer.parseInt(v.getTag().toString().split("#")[0]), pojo);
					prePlayedIV = currentClickedIV;
					playMusic(v);
				}
			} else {
				
				// Utils performs the network check and then the data-connection check, and each
				// failing check shows its own alert.
				if (Utils.isNetworkAvailable(context)) {
					if (Utils.isDataConnectionAvailable(context)) {
						if (flagForMultipleDownload) {
							flagForMultipleDownload = false;
							// The remote path uses the item's type and raw file name, while the
							// local copy is named by its id.
							new DownloadMusicfromInternet(v).execute("https://media.example/audio/"
									+ ringtoneListItems.get(Integer.parseInt(v.getTag().toString().split("#")[0])).getType()
									+ "/" + ringtoneListItems.get(Integer.parseInt(v.getTag().toString().split("#")[0])).getRawfileName());
						} else {
							Utils.showAlertOK(context, "Multiple Download Alert!",
									"Multiple download not allowed in this version.");
						}
					} else {
						Utils.showAlertOK(context, "Network Data Alert!",
								"Please check network data connection.");
					}
				} else {
					Utils.showAlertOK(context, "Network Alert!",
							"Please check network connection.");
				}
			}
			break;
		default:
			break;
		}
	}

	private void refreshMedia() {
		try{
			if (Mp3Player.getInstance().isPlaying()) {
				Mp3Player.getInstance().release();
			} 
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The listener switches on each item's place in the menu, so the add order (ringtone, alarm,
	 * notification) gives positions 0, 1 and 2, which pass to saveas as the type.
	 */
	private void setQuickAction() {
		ringtoneItem = new ActionItem(ID_SET_RINGTONE, "Set Default Ringtone", context.getApplicationContext()
				.getResources().getDrawable(R.drawable.ic_call_white_48dp));
		alarmItem = new ActionItem(ID_SET_ALARM, "Set Default Alarm", context.getApplicationContext().getResources()
				.getDrawable(R.drawable.ic_alarm_white_48dp));
		notificationItem = new ActionItem(ID_NOTIFICATION, "Set Default Notification", context.getApplicationContext()
				.getResources().getDrawable(R.drawable.ic_notifications_white_48dp));

		quickAction = new QuickAction(context.getApplicationContext(), 1);
		quickAction.addActionItem(ringtoneItem);
		quickAction.addActionItem(alarmItem);
		quickAction.addActionItem(notificationItem);

		quickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
			@Override
			public void onItemClick(QuickAction source, int pos, int actionId) {

				switch (pos) {
				case 0:
					try {
						boolean isSuccess = saveas(currentSelectedIndex, pos);
						if (isSuccess) {
							Toast.makeText(context, "The Song is set as Ringtone!", Toast.LENGTH_LONG).show();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case 1:
					try {
						boolean isSuccess = saveas(currentSelectedIndex, pos);
						if (isSuccess) {
							Toast.makeText(context, "The Song is set as Alarm!", Toast.LENGTH_LONG).show();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case 2:
					try {
						boolean isSuccess = saveas(currentSelectedIndex, pos);
						if (isSuccess) {
							Toast.makeText(context, "The Song is set as Notification!", Toast.LENGTH_LONG).show();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case 3:
					try {
						Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.CartoonRingtones"));
						context.getApplicationContext().startActivity(i);
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				default:
					break;

				}
			}
		});

		quickAction.setOnDismissListener(new QuickAction.OnDismissListener() {
			@Override
			public void onDismiss() {
			}
		});

	}

	/**
	 * Shows pause at once, then resets the shared player, loads the local file, prepares it
	 * synchronously and starts it. When playback ends, the icon goes back to play and the player
	 * is reset. Each exception type shows its own toast, and the pause icon stays.
	 */
	protected void playMusic(View v) {
		final ImageView image = (ImageView) v;
		image.setImageResource(R.drawable.ic_pause_circle_outline_white_48dp);
		Uri myUri = Uri.parse(Environment.getExternalStorageDirectory().getPath()
				+ "/" + AppConst.FOLDER_NAME + "/"
				+ ringtoneListItems.get(Integer.parseInt(v.getTag().toString().split("#")[0])).getId()
				+ Utils.getExt(ringtoneListItems.get(Integer.parseInt(v.getTag().toString().split("#")[0])).getRawfileName()));

		try {
			Mp3Player.getInstance().reset();
			Mp3Player.getInstance().setDataSource(context, myUri);
			Mp3Player.getInstance().prepare();
			Mp3Player.getInstance().start();
			Mp3Player.getInstance().setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

				@Override
				public void onCompletion(MediaPlayer mp) {
					image.setImageResource(R.drawable.ic_play_circle_outline_white_48dp);
					Toast.makeText(context, "Music completed playing", Toast.LENGTH_LONG).show();
					mp.reset();
				}
			});
		} catch (IllegalArgumentException e) {
			Toast.makeText(context, "You might not set the URI correctly!", Toast.LENGTH_LONG).show();
		} catch (SecurityException e) {
			Toast.makeText(context, "URI cannot be accessed, permissed needed", Toast.LENGTH_LONG).show();
		} catch (IllegalStateException e) {
			Toast.makeText(context, "Media Player is not in correct state", Toast.LENGTH_LONG).show();
		} catch (IOException e) {
			Toast.makeText(context, "IO Error occured", Toast.LENGTH_LONG).show();
		}

	}

	/**
	 * Returns false when the media store or the default cannot be set, so the caller shows no
	 * success toast.
	 */
	public boolean saveas(int pos, int type) {
		// The path rule matches the one used by onClick and by the download task, so the same item
		// always maps to one file.
		File destinationFile = new File(Environment.getExternalStorageDirectory().getPath() + "/" + AppConst.FOLDER_NAME + "/"
				+ ringtoneListItems.get(pos).getId() + Utils.getExt(ringtoneListItems.get(pos).getRawfileName()));
		try {
			// Asks the media scanner to index the file before the media store row is written.
			context.getApplicationContext().sendBroadcast(
					new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + destinationFile)));

			ContentValues values = new ContentValues();

			values.put(MediaStore.MediaColumns.DATA, destinationFile.getAbsolutePath());
			values.put(MediaStore.MediaColumns.TITLE, ringtoneListItems.get(pos).getRingtoneTitle());
			values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");
			values.put(MediaStore.Audio.Media.ARTIST, "audiostudio");
			values.put(MediaStore.MediaColumns.SIZE, destinationFile.length());
			values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
			values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
			values.put(MediaStore.Audio.Media.IS_ALARM, true);
			values.put(MediaStore.Audio.Media.IS_MUSIC, true);

			// The old row for the same path is deleted first, so repeated settings on one file do
			// not pile up duplicate media entries.
			Uri uri = MediaStore.Audio.Media.getContentUriForPath(destinationFile.getAbsolutePath());
			context.getApplicationContext().getContentResolver()
					.delete(uri, MediaStore.MediaColumns.DATA + "=?", new String[] { destinationFile.getAbsolutePath() });

			Uri newUri = context.getApplicationContext().getContentResolver().insert(uri, values);
			// Type 0 sets the ringtone, 1 the alarm and 2 the notification; any other type still
			// writes the row and returns true but sets no default.
			if (type == 1) {
				RingtoneManager.setActualDefaultRingtoneUri(context.getApplicationContext(), RingtoneManager.TYPE_ALARM,
						newUri);
			} else if (type == 2) {
				RingtoneManager.setActualDefaultRingtoneUri(context.getApplicationContext(),
						RingtoneManager.TYPE_NOTIFICATION, newUri);
			} else if (type == 0) {
				RingtoneManager.setActualDefaultRingtoneUri(context.getApplicationContext(), RingtoneManager.TYPE_RINGTONE,
						newUri);
			}

		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * Holds the clicked button, whose tag gives the row for the dialog title, the destination file
	 * and the update after success.
	 */
	class DownloadMusicfromInternet extends AsyncTask<String, String, Boolean> {

		View v;

		public DownloadMusicfromInternet(View v) {
			this.v = v;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog cannot be cancelled, and its maximum of 100 matches the percentages sent
			// from doInBackground.
			prgDialog = new ProgressDialog(context);
			prgDialog.setTitle(ringtoneListItems.get(Integer.parseInt(v.getTag().toString().split("#")[0]))
					.getRingtoneTitle()
					+ " - " + ringtoneListItems.get(Integer.parseInt(v.getTag().toString().split("#")[0])).getSize());
			prgDialog.setMessage("Downloading file. Please wait...");
			prgDialog.setIndeterminate(false);
			prgDialog.setMax(100);
			prgDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			prgDialog.setCancelable(false);
			prgDialog.show();
		}

		protected Boolean doInBackground(String... f_url) {
			int count;
			// Named before the try so that the catch can remove a partial file.
			File ringtoneFile = new File(Environment.getExternalStorageDirectory().getPath() + "/" + AppConst.FOLDER_NAME
					+ "/"
					+ ringtoneListItems.get(Integer.parseInt(v.getTag().toString().split("#")[0])).getId()
					+ Utils.getExt(ringtoneListItems
							.get(Integer.parseInt(v.getTag().toString().split("#")[0])).getRawfileName()));
			try {
				URL url = new URL(f_url[0]);
				URLConnection connection = url.openConnection();
				connection.connect();

				// This drives the percentage; for a 20480-byte file, after 5120 bytes the progress
				// is 5120 * 100 / 20480 = 25.
				int lenghtOfFile = connection.getContentLength();

				// url.openStream opens a second connection, separate from the one used above to
				// read the length.
				InputStream input = new BufferedInputStream(url.openStream(), 10240);

				File folder = new File(Environment.getExternalStorageDirectory().getPath() + "/" + AppConst.FOLDER_NAME);
				File mediaFolder = new File(Environment.getExternalStorageDirectory().getPath()
						+ "/" + AppConst.FOLDER_NAME, ".nomedia");
				// The .nomedia file is only created when the folder is new; by Android convention
				// it keeps media scanners from listing the folder's files.
				if (!folder.exists()) {
					folder.mkdir();
					if (!mediaFolder.exists()) {
						try {
							mediaFolder.createNewFile();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}

				// Writes over any earlier file at the same path.
				OutputStream output = new FileOutputStream(ringtoneFile);

				// Any exception skips the close calls, leaving the streams open; the catch removes
				// the partial file.
				byte data[] = new byte[1024];

				long total = 0;
				while ((count = input.read(data)) != -1) {
					total += count;
					// The percentage is sent as a string because the task's progress type is
					// String.
					publishProgress("" + (int) ((total * 100) / lenghtOfFile));
					output.write(data, 0, count);
				}

				output.flush();
				output.close();
				input.close();

			} catch (Exception e) {
				Log.e("Error: ", String.valueOf(e.getMessage()));
				// Removes what a failed download wrote, so the row is not taken as downloaded later.
				ringtoneFile.delete();
				return false;
			}

			return true;
		}

		protected void onProgressUpdate(String... progress) {
			// Parses the percentage string from doInBackground back into the dialog's progress.
			prgDialog.setProgress(Integer.parseInt(progress[0]));
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// Reset whatever the result, so a failed download does not block the next one.
			flagForMultipleDownload = true;
			if (prgDialog != null) {
				prgDialog.dismiss();
			}
			prgDialog = null;
			// On success the item is marked downloaded, the icon switches to play and the tag
			// changes from "5#false" to "5#true", so the next click plays instead of downloading.
			// On failure the row keeps its cloud icon and its false tag.
			if (result) {
				RingtoneDetails pojo = ringtoneListItems.get(Integer.parseInt(v.getTag().toString().split("#")[0]));
				pojo.setDownloaded(result);
				ringtoneListItems.set(Integer.parseInt(v.getTag().toString().split("#")[0]), pojo);
				((ImageView) v).setImageResource(R.drawable.ic_play_circle_outline_white_48dp);

				v.setTag(v.getTag().toString().split("#")[0] + "#" + result);
				Toast.makeText(context, "Download completed", Toast.LENGTH_LONG).show();
			}

		}
	}
	
	/**
	 * Tells whether the view shows the given drawable resource by comparing constant-state
	 * identity, which relies on drawables loaded from one resource id sharing their state. It uses
	 * the theme-aware overload from Lollipop on, and returns false when the context, the view or
	 * its drawable is null.
	 */
	@SuppressLint("NewApi")
	public static boolean checkImageResource(Context ctx, ImageView imageView, int imageResource) {
	    boolean result = false;
	    if (ctx != null && imageView != null && imageView.getDrawable() != null) {
	        Drawable.ConstantState constantState;
	        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
	            constantState = ctx.getResources().getDrawable(imageResource, ctx.getTheme()).getConstantState();
	        else
	            constantState = ctx.getResources().getDrawable(imageResource).getConstantState();
	        if (imageView.getDrawable().getConstantState() == constantState) {
	            result = true;
	        }
	    }
	    return result;
	}

}
