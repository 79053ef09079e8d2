/*
 * Stand-in for the phone's media player: lets ShadowMediaPlayer play an audio file that exists,
 * for the length that the file itself gives, and gives nothing for any other source, so that
 * setDataSource fails there as on a phone. Robolectric resets it after each test.
 */
package stubs;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

public class MediaFiles {

	public static void install() {
		ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
			@Override
			public MediaInfo get(DataSource dataSource) {
				File file = new File((String) ReflectionHelpers.getField(dataSource, "dataSource"));
				try (AudioInputStream in = AudioSystem.getAudioInputStream(file)) {
					return new MediaInfo((int) (in.getFrameLength() * 1000 / in.getFormat().getFrameRate()), 0);
				} catch (Exception e) {
					return null;
				}
			}
		});
	}
}
