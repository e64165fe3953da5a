package com.zenvira.library;

import android.app.Activity;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Map;

import storage.StorageFile;

/**
 * Holds one SoundPlayer per sound name. Public methods synchronize on the mixer so its map and
 * player fields are not changed concurrently.
 */
public class SoundMixer {

	/**
	 * Position is timed by wall clock rather than read from the player. elapsed holds banked
	 * milliseconds, and startTime is the current run's start, or 0 while the clock is stopped.
	 */
	private class SoundPlayer {
		String soundName;
		int state = STATE_STOPPED;
		MediaPlayer player = null;
		long duration = 0;
		long startTime = 0;
		long elapsed = 0;
		boolean finished = false;
		boolean preparing = false;

		/**
		 * Releases the MediaPlayer only after the completion listener has set finished and the
		 * clock has reached duration. Afterwards player is null, so the next playSound builds a
		 * fresh player from the start.
		 */
		synchronized void cleanup() {
			// Check if we can cleanup
			if (finished && player != null) {
				long total = getElapsedTime();
				if (total >= duration) {
					Logger.debug(TAG, "SoundPlayer::cleanup " + soundName);
					player.release();
					player = null;
					state = STATE_STOPPED;
					resetClock();
					finished = false;
					preparing = false;
				}
			}
		}

		/**
		 * Example: 1500 ms banked and a run started 2000 ms ago gives 3500.
		 */
		synchronized long getElapsedTime() {
			if (startTime == 0) return elapsed;
			return elapsed + (System.currentTimeMillis() - startTime);
		}

		synchronized void stopClock() {
			// If the clock is stopped then ignore the call
			if (startTime == 0) return;

			// Otherwise stop the clock and save elapsed
			elapsed += (System.currentTimeMillis() - startTime);
			startTime = 0;
		}

		synchronized void resetClock() {
			startTime = 0;
			elapsed = 0;
		}

		synchronized void startClock() {
			// If the clock has already started then ignore the call
			if (startTime > 0) return;

			// Otherwise start clock
			startTime = System.currentTimeMillis();
		}

	}

	static private String TAG = "SoundMixer";
	static private String userAgent = "";
	static private String referer = "";

	static private String[] SOUND_EXTENSIONS = {
		".mp3",
		".wav",
		".3gp",
		".flac",
		".ogg",
		".mp4",
		".m4a",
		".aac"
	};

	static final int STATE_STOPPED = 0;
	static final int STATE_PLAYING = 1;
	static final int STATE_PAUSED = 2;
	static final int STATE_ERROR = 3;
	static final int STATE_BUFFERING = 4;

	private Activity activity;
	private Map<String, SoundPlayer> players = new HashMap<>();

	public SoundMixer(Activity a) {
		activity = a;
	}

	/**
	 * Returns null for an empty name or when the folder or file cannot be found.
	 */
	private Uri resolveUri(String soundName) {
		if (soundName == null || soundName.length() == 0)  return null;
		StorageFile resources = ActivityResults.getSoundFolder(activity);
		if (resources == null)  return null;
		StorageFile asset = resources.findFile(soundName);
		if (asset == null)  return null;
		return asset.getUri();
	}

	/**
	 * Any failure returns null, which sends setupSound on to the stream or folder lookup.
	 */
	private AssetFileDescriptor openAssetFd(String soundName) {
		try {
			return activity.getAssets().openFd("sounds/" + soundName);
		} catch (Exception e) {
			return null;
		}
	}
	
	public static synchronized void setReferer(String ref) {
		Logger.debug(TAG, "Java::setReferer " + ref);
		referer = ref;
	}

	public static synchronized void setUserAgent(String ua) {
		Logger.debug(TAG, "Java::setUserAgent " + ua);
		userAgent = ua;
	}

	public synchronized boolean areSoundsPlaying() {
		Logger.debug(TAG, "Java::areSoundsPlaying");
		for(Map.Entry<String,SoundPlayer> entry : players.entrySet()) {
			SoundPlayer sound = entry.getValue();
			if(sound.player != null) {
				if (sound.player.isPlaying())  return true;
			}
		}
		return false;
	}

	public synchronized float getDuration(String soundName) {
		// Lookup the sound player format from the list of players
		SoundPlayer sound = players.get(soundName);
		if (sound == null) return 0;
		return sound.duration / 1000.0f;
	}

	public synchronized float getPosition(String soundName) {

		// Lookup the sound player format from the list of players
		SoundPlayer sound = players.get(soundName);
		if (sound == null || sound.player == null) return 0;
		float position = sound.getElapsedTime();
		if (position < 0) position = 0;
		// Durations are kept in milliseconds. Position is clamped to 0..duration and returned in
		// seconds.
		if (position > sound.duration) position = sound.duration;
		return position / 1000.0f;
	}

	public synchronized int getState(String soundName) {
		// Lookup the sound player format from the list of players
		SoundPlayer sound = players.get(soundName);
		if (sound == null) return STATE_STOPPED;
		// Cleanup runs here so a finished sound reports STOPPED once its clock passes duration.
		sound.cleanup();
		return sound.state;
	}

	/**
	 * Returns a comma-separated list of names in the sound folder that end in a listed extension,
	 * or "" if there are none. Matching is case-sensitive, so "A.MP3" is skipped.
	 */
	public synchronized String getSounds() {
		StorageFile resources = ActivityResults.getSoundFolder(activity);
		if (resources == null || !resources.isDirectory())
			return "";
		StorageFile[] assets = resources.listFiles();
		if (assets == null || assets.length == 0)  return "";
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < assets.length; i++) {
			String filepath = assets[i].getName();
			if (filepath == null || filepath.length() == 0)  continue;
			boolean ok = false;
			for (int j = 0; j < SOUND_EXTENSIONS.length; j++) {
				if (filepath.endsWith(SOUND_EXTENSIONS[j])) {
					ok = true;
					break;
				}
			}
			if (ok) {
				Logger.debug(TAG, "Java::getSounds found: " + filepath);
				if (sb.length() > 0)  sb.append(",");
				sb.append(filepath);
			}
		}
		return sb.toString();
	}

	public synchronized void playSound(final String soundName) {
		Logger.debug(TAG, "Java::playSound " + soundName);

		// Lookup the sound player format from the list of players
		SoundPlayer sound = players.get(soundName);

		// Make sure any stopped sound players are cleaned up
		if (sound != null) {
			sound.cleanup();
		}

		// Check if we need to setup the sound
		if (sound == null || sound.player == null) {
			setupSound(soundName);
			sound = players.get(soundName);
		}

		// Check for setup errors
		if (sound == null || sound.player == null) {
			Logger.error(TAG, "Java::playSound failed to setup sound player");
			return;
		}

		// Check if we are still waiting for the sound to prepare
		if (sound.preparing) {
			Logger.warning(TAG, "Java::playSound waiting for async prepare to complete");
			return;
		}

		// A stopped sound is marked as playing
		if (sound.state == STATE_STOPPED) {
			sound.state = STATE_PLAYING;
		}

		// Toggle play state
		activity.runOnUiThread(new Runnable() { 
			public void run() {
				SoundPlayer sound = players.get(soundName);
				
				try {
					// Register for finish
					sound.player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						public void onCompletion(MediaPlayer mp) {
							Logger.debug(TAG, "Java::playSound finished: " + soundName);
							SoundPlayer sound = players.get(soundName);
							if (sound != null) {
								sound.finished = true;
							}
						}
					});
					
					// If sound is playing pause the sound
					if (sound.player.isPlaying()) {
						Logger.debug(TAG, "Java::playSound pause sound: " + soundName);
						sound.player.pause();
						sound.state = STATE_PAUSED;
						sound.stopClock();
					} else {
						Logger.debug(TAG, "Java::playSound start sound: " + soundName);
						// A completed sound starts again from the beginning, and so does its clock
						if (sound.finished) {
							sound.finished = false;
							sound.resetClock();
						}
						sound.player.start();
						sound.state = STATE_PLAYING;
						sound.startClock();
					}

					Logger.debug(TAG, "Java::playsound media state: " + sound.player.isPlaying() + " player state: " + sound.state);

				} catch (Exception e) {
					Logger.error(TAG, "Java::Exception playing sound " + e.getMessage());
					Toast.makeText(activity, "Error playing sound", Toast.LENGTH_LONG).show();
					if (sound != null) {
						if (sound.player != null) {
							sound.player.release();
							sound.player = null;
						}
						sound.state = STATE_ERROR;
					}
				}
			}
		});
	}

	public synchronized void seekSound(String soundName, float fposition) {
		long iposition;

		// Lookup the sound player format from the list of players
		SoundPlayer sound = players.get(soundName);

		// Make sure any stopped sound players are cleaned up
		if (sound == null) return;
		sound.cleanup();

		// If the sound player is stopped then ignore the call and wait for play to
		// start first before trying to seek the sound
		if (sound.player == null) return;

		// Stop the clock and set the elapsed time to the target seek time
		sound.resetClock();
		// fposition is in seconds, so 2.5 becomes 2500 ms. The clock is reset and elapsed set
		// before seeking, so a restart counts from the new position.
		iposition = (int)(fposition * 1000);
		sound.elapsed = iposition;
		
		// Apply the seek to the actual sound player
		sound.player.seekTo((int)iposition);

		// If the sound player is playing then restart the clock from the new elapsed time
		if (sound.player.isPlaying()) {
			sound.startClock();
		}
	}

	public synchronized void setupSound(final String soundName) {

		// Lookup the sound player format from the list of players
		SoundPlayer sound = players.get(soundName);

		// If sound player was not found create a new one
		if (sound == null) {
			Logger.debug(TAG, "Java::setupSound " + soundName + " with new sound player");
			sound = new SoundPlayer();
			sound.soundName = soundName;
			players.put(soundName, sound);
		}

		// Create the media player if it is not already created
		if (sound.player == null) {
			Logger.debug(TAG, "Java::setupSound " + soundName + " with new media player");
			try {
				boolean local = true;
				sound.player = new MediaPlayer();
				
				// Try to find the sound in the assets directory
				AssetFileDescriptor afd = openAssetFd(soundName);
				if (afd != null) {
					// Offset and length select this entry within the asset file, so the descriptor
					// can be closed once the source is set, or has failed to be.
					try {
						sound.player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
					} finally {
						afd.close();
					}
				} else {
					if (soundName.contains("http:") || soundName.contains("https:")) {
						local = false;
						if (userAgent.length() == 0) {
							Logger.debug(TAG, "Java::setupSound setDataSource with no custom user agent");
							sound.player.setDataSource(soundName);
						} else {
							Logger.debug(TAG, "Java::setupSound setDataSource with agent: " + userAgent);
							Map<String,String> properties = new HashMap<String,String>();
							properties.put("User-Agent", userAgent);
							properties.put("X-App", userAgent);
							if (referer.length() > 0) {
								properties.put("Referer", referer);
							}
							sound.player.setDataSource(activity, Uri.parse(soundName), properties);
						}
					} else {
						Uri uri = resolveUri(soundName);
						sound.player.setDataSource(activity, uri);
					}
				}

				sound.player.setLooping(false);

				// Prepare the music
				if (local) {
					Logger.debug(TAG, "Java::setupSound Local playback preparing audio now");
					sound.player.prepare();
					sound.duration = sound.player.getDuration();
				} else {
					sound.player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {  
						public void onPrepared(MediaPlayer mp) {  
							Logger.debug(TAG, "Java::setupSound async finished prepare");
							SoundPlayer sound = players.get(soundName);
							if (sound != null) {
								sound.duration = sound.player.getDuration();

								// The sound is ready to be played
								sound.state = STATE_STOPPED;
								sound.preparing = false;
							}
						}  
					});  
					// A failed prepare drops the player, so the next playSound sets the sound up
					// again. Later errors are left to the completion listener.
					sound.player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
						public boolean onError(MediaPlayer mp, int what, int extra) {
							synchronized (SoundMixer.this) {
								SoundPlayer sound = players.get(soundName);
								if (sound == null || sound.player != mp || !sound.preparing) {
									return false;
								}
								Logger.error(TAG, "Java::setupSound async prepare failed: " + what + "," + extra);
								mp.release();
								sound.player = null;
								sound.state = STATE_ERROR;
								sound.preparing = false;
								return true;
							}
						}
					});

					// Start loading the sound but do not play it
					Logger.debug(TAG, "Java::setupSound Network playback preparing audio async");
					sound.preparing = true;
					sound.state = STATE_BUFFERING;
					sound.player.prepareAsync();
				}

				// Reset the clock to position 0
				sound.resetClock();

			} catch (Exception e) {
				Logger.error(TAG, "Java::Exception during setup of sound " + e.getMessage());
				if (sound.player != null) {
					sound.player.release();
					sound.player = null;
				}
				sound.state = STATE_ERROR;
			}
		}
	}

	public synchronized void stopSound(String soundName) {
		// Lookup the sound player format from the list of players
		SoundPlayer sound = players.get(soundName);
		if (sound == null) return;
		if (sound.player == null) return;
		try {
			Logger.debug(TAG, "Java::stopSound " + sound.soundName);
			sound.player.stop();
			sound.player.release();
			sound.player = null;
		} catch (Exception e) {
			Logger.error(TAG, "SoundMixer::stopSound, failed to stop sound.");
			sound.player.release();
			sound.player = null;
		}
		// The entry is removed even if stop throws, so the next play creates a new SoundPlayer.
		players.remove(soundName);
	}

	public synchronized void stopSounds() {
		Logger.debug(TAG, "Java::stopSounds");
		for(Map.Entry<String,SoundPlayer> entry : players.entrySet()) {
			SoundPlayer sound = entry.getValue();
			if(sound.player != null) {
				try {
					Logger.debug(TAG, "Java::stopSound " + sound.soundName);
					sound.player.stop();
					sound.player.release();
				} catch (Exception e) {
					sound.player.release();
				}
				sound.player = null;
			}
		}
		players.clear();
	}

}
