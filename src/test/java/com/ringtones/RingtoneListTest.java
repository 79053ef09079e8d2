/*
 * Robolectric tests that drive RingtoneList end to end, against a local HTTP file server, a media
 * store provider and a media player info source set up before each test. Most tests call start,
 * which grants storage permission, builds the activity and waits until no progress dialog shows,
 * then read rows, icons, alerts and toasts through small helpers. The saved version and downloaded
 * files last across starts within one test, and that is what lets a second start check updates and
 * playback.
 */
package com.ringtones;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.Util.Constants;
import com.evnelia.adapter.ListViewAdapter;
import com.zennenex.Preferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.FakeMediaProvider;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.FileServer;
import stubs.MediaFiles;
import stubs.MediaStoreProvider;

@RunWith(RobolectricTestRunner.class)
public class RingtoneListTest {

	/**
	 * The test's application; permissions and popup windows are read through its shadow.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * The download folder; tests look for files named by row id with a .wav extension, such as
	 * 2.wav.
	 */
	private final File folder = new File(Environment.getExternalStorageDirectory(), "com.CartoonRingtones");

	@Before
	public void installStandIns() throws Exception {
		// Starts once per JVM and returns at once on later calls, so every test shares one server.
		FileServer.start();
		// Registered anew in each test, since providers do not carry over between tests.
		MediaStoreProvider.install();
		MediaFiles.install();
		// Robolectric keeps external storage from test to test: start each without downloads.
		if (folder.exists()) {
			// Files are deleted before the folder, because File.delete fails on a folder that is
			// not empty.
			for (File file : folder.listFiles())
				file.delete();
			folder.delete();
		}
	}

	/** Idles the main thread until no progress dialog shows, so that the running task has ended. */
	static void finishTasks() throws InterruptedException {
		// At most 1000 rounds, each advancing the main looper 10 ms and sleeping 10 ms of real
		// time, so the wait gives up after about ten seconds.
		for (int i = 0; i < 1000; i++) {
			// Advancing the looper delivers the results that the background task has posted back
			// to the main thread.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			boolean running = false;
			for (Dialog dialog : ShadowDialog.getShownDialogs()) {
				// Any ProgressDialog still showing means a task is running; dialogs of other types
				// are ignored.
				running |= dialog instanceof ProgressDialog && dialog.isShowing();
			}
			if (!running)
				return;
			// The real sleep gives background threads, such as the HTTP transfer, time to progress
			// between looper steps.
			Thread.sleep(10);
		}
		fail("the task did not end");
	}

	private RingtoneList start() throws InterruptedException {
		// Granted first so onCreate makes no permission request, which firstStart checks.
		shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE);
		// setup runs create, start and resume, so onCreate's CallWS task begins here.
		RingtoneList activity = Robolectric.buildActivity(RingtoneList.class).setup().get();
		// Waits for the task to end, so callers see the rows it loads.
		finishTasks();
		return activity;
	}

	/** Starts once to load the list, then again with the Classic rows' files (IDs 2 and 4) in place. */
	private RingtoneList startWithClassicDownloaded() throws Exception {
		start();
		// mkdirs comes first, because Files.copy does not create parent folders; the file names
		// follow the row ids.
		folder.mkdirs();
		Files.copy(Paths.get("stubs/files/audio/wav/morning_whistle.wav"), new File(folder, "2.wav").toPath());
		Files.copy(Paths.get("stubs/files/audio/wav/old_piano.wav"), new File(folder, "4.wav").toPath());
		// The second start builds a fresh activity whose rows are created after the files exist.
		return start();
	}

	/**
	 * Reads one TextView by id from each child; only rows laid out on screen are children, so a
	 * long list is cut short.
	 */
	private static List<String> texts(ListView list, int id) {
		List<String> texts = new ArrayList<>();
		for (int i = 0; i < list.getChildCount(); i++) {
			texts.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
		}
		return texts;
	}

	private static List<String> rowTitles(RingtoneList activity) {
		return texts((ListView) activity.findViewById(R.id.list), R.id.title);
	}

	private static ImageView rowIcon(RingtoneList activity, int row, int id) {
		return (ImageView) ((ListView) activity.findViewById(R.id.list)).getChildAt(row).findViewById(id);
	}

	/**
	 * Delegates to the adapter's check of which drawable an icon holds.
	 */
	private static boolean shows(ImageView icon, int drawable) {
		return ListViewAdapter.checkImageResource(icon.getContext(), icon, drawable);
	}

	/**
	 * Looks only at the latest alert, so an earlier one with the same text cannot satisfy it.
	 */
	private static void assertAlert(String title, String message) {
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(title, shadowOf(alert).getTitle());
		assertEquals(message, shadowOf(alert).getMessage());
	}

	@Test
	public void firstStartLoadsTheServersListAndSavesItsVersion() throws Exception {
		RingtoneList activity = start();

		// Drawer rows use the platform's text1 view, and their order is the order the categories
		// are stored in.
		assertEquals(Arrays.asList("Classic", "Funny"), texts((ListView) activity.findViewById(R.id.drawer), android.R.id.text1));
		assertEquals("Classic", activity.getTitle());
		assertEquals(Arrays.asList("Morning Whistle", "Old Piano"), rowTitles(activity));
		assertTrue(shows(rowIcon(activity, 0, R.id.imgDownloadPlayPause), R.drawable.ic_cloud_download_white_24dp));
		// The saved version is a string; parsing it lets both "2" and "2.0" pass.
		assertEquals(2.0, Double.parseDouble(Preferences.getVersion(activity)), 0);
		// Null because start granted the permission before the activity was created.
		assertNull(shadowOf(activity).getLastRequestedPermission());
	}

	@Test
	public void startWithTheSameVersionKeepsTheRowsAndSaysNoUpdates() throws Exception {
		start();
		// The second start finds the saved version equal to the server's, so it shows the
		// no-update alert and keeps the rows.
		RingtoneList again = start();

		assertAlert("Version Alert", "No Updates Available.");
		assertEquals(Arrays.asList("Morning Whistle", "Old Piano"), rowTitles(again));
	}

	@Test
	public void aFailedCheckKeepsTheListAndTheSavedVersionToTryAgain() throws Exception {
		start();
		// With an empty folder as the server root, every request answers 404.
		File root = Files.createTempDirectory("server").toFile();
		// The server reads this property on each request, so changing it after the server has
		// started takes effect.
		System.setProperty("stubs.fileserver.root", root.getPath());
		try {
			// The server has no version file: no alert says there is no update.
			RingtoneList activity = start();
			assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
			// The rows loaded by the first start remain even though the server now answers 404.
			assertEquals(Arrays.asList("Morning Whistle", "Old Piano"), rowTitles(activity));

			// A new version, but no list to download.
			File version = new File(root, "ringtonesraw/Cartoon/cur_version.txt");
			version.getParentFile().mkdirs();
			// Version 3 is above the saved 2, so an update is attempted, but the list file is
			// missing.
			Files.write(version.toPath(), "3".getBytes());
			activity = start();
			// The version stays at 2 after the failed download, so the next start tries again.
			assertEquals(2.0, Double.parseDouble(Preferences.getVersion(activity)), 0);
			assertEquals(Arrays.asList("Morning Whistle", "Old Piano"), rowTitles(activity));
		} finally {
			// Cleared in finally so that later tests in the same JVM are served from stubs/files
			// again, since the server is shared.
			System.clearProperty("stubs.fileserver.root");
		}
	}

	@Test
	public void choosingACategoryShowsItsRowsInStoredOrder() throws Exception {
		RingtoneList activity = start();
		ListView drawer = (ListView) activity.findViewById(R.id.drawer);

		// Clicks the second drawer row, which calls displayView with the Funny category and
		// position 1.
		shadowOf(drawer).performItemClick(1);
		// Idles the looper so the new adapter lays out its rows before they are read.
		finishTasks();

		assertEquals("Funny", activity.getTitle());
		assertTrue(drawer.isItemChecked(1));
		// The stored order, not alphabetical order: Giggle Loop comes before Boing.
		assertEquals(Arrays.asList("Giggle Loop", "Boing"), rowTitles(activity));
	}

	@Test
	public void downloadSavesTheFileAndTurnsTheIconToPlay() throws Exception {
		RingtoneList activity = start();
		ImageView icon = rowIcon(activity, 0, R.id.imgDownloadPlayPause);

		icon.performClick();
		// The dialog titled with the row's title and size is checked before the task ends and
		// closes it.
		assertEquals("Morning Whistle - 5 KB", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle());
		finishTasks();

		// A .nomedia file keeps media scanners from listing the folder's files.
		assertTrue(new File(folder, ".nomedia").exists());
		// Byte equality shows the server file was copied whole, under the name 2.wav taken from
		// the row id.
		assertArrayEquals(Files.readAllBytes(Paths.get("stubs/files/audio/wav/morning_whistle.wav")),
				Files.readAllBytes(new File(folder, "2.wav").toPath()));
		assertTrue(shows(icon, R.drawable.ic_play_circle_outline_white_48dp));
		assertEquals("Download completed", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void downloadIsRefusedWithoutANetworkOrWhileAnotherRuns() throws Exception {
		RingtoneList activity = start();
		ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(ConnectivityManager.class);
		// The connected network is saved so it can be restored after the two refusal cases.
		NetworkInfo connected = manager.getActiveNetworkInfo();

		// With no active network, the first network check fails.
		shadowOf(manager).setActiveNetworkInfo(null);
		rowIcon(activity, 0, R.id.imgDownloadPlayPause).performClick();
		assertAlert("Network Alert!", "Please check network connection.");

		// A network that exists but is disconnected passes the first check and fails the data
		// connection check.
		shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED));
		rowIcon(activity, 0, R.id.imgDownloadPlayPause).performClick();
		assertAlert("Network Data Alert!", "Please check network data connection.");

		shadowOf(manager).setActiveNetworkInfo(connected);
		rowIcon(activity, 0, R.id.imgDownloadPlayPause).performClick();
		// The second tap comes while the first download is still running, so it is refused with an
		// alert.
		rowIcon(activity, 1, R.id.imgDownloadPlayPause).performClick();
		assertAlert("Multiple Download Alert!", "Multiple download not allowed in this version.");
		finishTasks();
		// After the first download ends, the refused row's file, 4.wav, has never been written.
		assertFalse(new File(folder, "4.wav").exists());
	}

	@Test
	public void playShowsPauseAndPauseStopsAndTheEndShowsPlayAgain() throws Exception {
		RingtoneList activity = startWithClassicDownloaded();
		ImageView first = rowIcon(activity, 0, R.id.imgDownloadPlayPause);
		ImageView second = rowIcon(activity, 1, R.id.imgDownloadPlayPause);

		// A tap on a downloaded row plays it on the app's shared MediaPlayer.
		first.performClick();
		assertTrue(shows(first, R.drawable.ic_pause_circle_outline_white_48dp));
		assertTrue(Mp3Player.getInstance().isPlaying());

		// Starting another row returns the first to its play icon, so at most one row shows pause.
		second.performClick();
		assertTrue(shows(first, R.drawable.ic_play_circle_outline_white_48dp));
		assertTrue(shows(second, R.drawable.ic_pause_circle_outline_white_48dp));

		// Tapping the playing row pauses it and the player stops.
		second.performClick();
		assertTrue(shows(second, R.drawable.ic_play_circle_outline_white_48dp));
		assertFalse(Mp3Player.getInstance().isPlaying());

		first.performClick();
		// One second of looper time lets the shadow player reach the end of the clip, whose length
		// MediaFiles reads from the wav file, so completion restores the play icon and shows a
		// toast.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(shows(first, R.drawable.ic_play_circle_outline_white_48dp));
		assertEquals("Music completed playing", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void eachSettingsItemMakesTheFileThatDefault() throws Exception {
		RingtoneList activity = startWithClassicDownloaded();
		int[] types = { RingtoneManager.TYPE_RINGTONE, RingtoneManager.TYPE_ALARM, RingtoneManager.TYPE_NOTIFICATION };
		// Matched by index to the popup's items: ringtone, alarm, then notification.
		String[] toasts = { "Ringtone", "Alarm", "Notification" };

		for (int i = 0; i < 3; i++) {
			// Opens the settings popup for row 1, Old Piano, whose file is 4.wav.
			rowIcon(activity, 1, R.id.imgSetting).performClick();
			PopupWindow popup = shadowOf(app).getLatestPopupWindow();
			((ViewGroup) popup.getContentView()).getChildAt(i).performClick();

			// A tap on any item dismisses the popup, as QuickAction does for every row.
			assertFalse(popup.isShowing());
			Uri uri = RingtoneManager.getActualDefaultRingtoneUri(activity, types[i]);
			assertEquals("audio/*", activity.getContentResolver().getType(uri));
			assertEquals("The Song is set as " + toasts[i] + "!", ShadowToast.getTextOfLatestToast());
		}

		// A media store that refuses the file: no success toast.
		Robolectric.setupContentProvider(FakeMediaProvider.class, "media");
		// Reset so the count below leaves out the three earlier success toasts.
		ShadowToast.reset();
		rowIcon(activity, 1, R.id.imgSetting).performClick();
		((ViewGroup) shadowOf(app).getLatestPopupWindow().getContentView()).getChildAt(0).performClick();
		// A count of zero means no toast at all was shown, not even an error one.
		assertEquals(0, ShadowToast.shownToastCount());
	}

	@Test
	public void settingsOfARowNotDownloadedAsksForTheDownload() throws Exception {
		RingtoneList activity = start();

		// Row 0 has no file after a plain start.
		rowIcon(activity, 0, R.id.imgSetting).performClick();

		assertAlert("Alert!", "No file found for set default ringtone. First download then try setting options.");
	}

	@Test
	public void refusedStoragePermissionOffersTheAppsSettingsPage() throws Exception {
		// Built without granting storage permission, so onCreate requests it.
		RingtoneList activity = Robolectric.buildActivity(RingtoneList.class).setup().get();
		finishTasks();
		PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
		assertArrayEquals(new String[] { WRITE_EXTERNAL_STORAGE }, request.requestedPermissions);

		// Calls the result handler directly, as the platform would after the user denies the
		// request.
		activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
				new int[] { PackageManager.PERMISSION_DENIED });
		assertAlert(Constants.Instance().SETTING_ALERT, Constants.Instance().PERMISSION_MESSAGE);
		// Clears the intents started so far, so the next one read is the settings page.
		shadowOf(activity).clearNextStartedActivities();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Dialog button callbacks are delivered through a handler message, so the looper must run
		// before the intent appears.
		shadowOf(Looper.getMainLooper()).idle();

		Intent settings = shadowOf(activity).getNextStartedActivity();
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
		// The data is a package URI built from getPackageName, here com.ringtones.
		assertEquals("package:com.ringtones", settings.getDataString());
	}
}
