/*
 * Reuses RingtoneListTest.finishTasks to wait for the startup task, then reads only the views
 * already laid out, so rows beyond the screen are not printed. The image comes from drawing the
 * decor view into an ARGB_8888 bitmap, which gives real pixels only because the class runs in
 * native graphics mode.
 */
package com.ringtones;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evnelia.adapter.ListViewAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;

import stubs.FileServer;
import stubs.MediaFiles;
import stubs.MediaStoreProvider;

/**
 * Starts the app as the phone's launcher would, with the stand-ins from stubs/, then prints what
 * RingtoneList shows and writes its window to target/RingtoneList.png.
 * Run it with: mvn test -Dtest=StartRingtoneList
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartRingtoneList {

	@Test
	public void start() throws Exception {
		FileServer.start();
		MediaStoreProvider.install();
		MediaFiles.install();
		// Granted so that onCreate makes no permission request during startup.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);

		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		RingtoneList activity = Robolectric.buildActivity(RingtoneList.class, launch).setup().get();
		RingtoneListTest.finishTasks();

		System.out.println("Title: " + activity.getTitle());
		ListView drawer = (ListView) activity.findViewById(R.id.drawer);
		for (int i = 0; i < drawer.getChildCount(); i++) {
			// Drawer children are the platform's simple text rows, so each child is itself the
			// TextView.
			System.out.println("Category: " + ((TextView) drawer.getChildAt(i)).getText());
		}
		ListView list = (ListView) activity.findViewById(R.id.list);
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			ImageView icon = (ImageView) row.findViewById(R.id.imgDownloadPlayPause);
			// Any icon other than the download cloud is printed as play, including pause.
			System.out.println("Row: " + ((TextView) row.findViewById(R.id.title)).getText() + " ["
					+ (ListViewAdapter.checkImageResource(activity, icon, R.drawable.ic_cloud_download_white_24dp)
							? "download" : "play") + "]");
		}

		View window = activity.getWindow().getDecorView();
		// Sized from the decor view that setup has laid out; a zero width or height would make
		// createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(bitmap));
		// The path is relative to the working directory, and FileOutputStream fails if the target
		// folder does not exist there.
		try (OutputStream out = new FileOutputStream("target/RingtoneList.png")) {
			// The quality value of 100 has no effect for lossless PNG.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Window: target/RingtoneList.png");
	}
}
