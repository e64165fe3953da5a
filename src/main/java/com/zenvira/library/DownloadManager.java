/*
 * Queues HTTP downloads keyed by URL and runs at most maxConcurrent of them at once, each on its
 * own background thread. requestDownload, requestDownloadWithEvent and requestImage add an entry
 * to the shared list, and scheduleDownloads posts start() for queued entries to the UI thread.
 * Each worker either streams the body to a temp file and renames it, or decodes an image and
 * re-encodes it as PNG with an optional thumbnail. The worker then records a response code or
 * error, flags the entry as updated and calls scheduleDownloads again to fill its slot. Callers
 * poll isDownloadUpdated and getDownloads, and remove entries with resetAllFinished or
 * resetDownload.
 */
package com.zenvira.library;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.PowerManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Authenticator;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.net.PasswordAuthentication;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Iterator;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;

public class DownloadManager {
	
	private static String TAG = "Downloader";
	private Activity activity;
	/**
	 * Cap on active requests plus those just posted to start; scheduleDownloads stops posting once
	 * the sum reaches it.
	 */
	private int maxConcurrent = 2;
	/**
	 * Manager-level change flag, separate from each request's flag; isDownloadUpdated clears it on
	 * the read that reports it.
	 */
	private boolean updated = false;
	/**
	 * One store shared by every file download, because each one installs it as the process-wide
	 * CookieHandler; cookies persist across downloads until clearCookies empties it.
	 */
	private CookieManager cookieManager = new CookieManager();

	public DownloadManager(Activity activity) {
		this.activity = activity;
		// A hidden folder under external storage, with a trailing separator so a file name can be
		// appended directly.
		downloadDir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separatorChar + ".Downloads" + File.separatorChar;
	}
	
	public void clearCookies() {
		// The count is read only to choose the log message; removeAll empties the store that every
		// later file download reuses.
		int count = cookieManager.getCookieStore().getCookies().size();
		if (count > 0) {
			Logger.info(TAG, "Deleting " + count + " cookies");
			cookieManager.getCookieStore().removeAll();
		} else {
			Logger.debug(TAG, "No cookies to delete");
		}
	}
	
	public void clearUpdatedFlags() {
		Logger.debug(TAG, "Java::clearDownloadUpdated");

		// Clears the manager flag and every request flag, so isDownloadUpdated reports false until
		// something changes again.
		updated = false;

		synchronized (downloads) {
			for (DownloadRequest request : downloads) {
				if (request.updated) {
					request.updated = false;
				}
			}
		}
	}
	
	/**
	 * Linear search for an exact URL match, returning the first hit or null; url must be non-null.
	 * The request methods refuse duplicate URLs, so a match is the only entry for that URL. The
	 * lock is reentrant, which lets resetDownload call this while already holding it.
	 */
	public DownloadRequest findDownload(String url) {
		synchronized (downloads) {
			for (DownloadRequest request : downloads) {
				if (url.equals(request.url)) {
					return request;
				}
			}
		}
		return null;
	}

	/**
	 * When true, each worker prunes every finished request, its own included, as soon as it ends.
	 */
	public boolean resetOnFinish = false;
	/**
	 * Also the monitor that every synchronized block in this class locks.
	 */
	private ArrayList<DownloadRequest> downloads = new ArrayList<DownloadRequest>();
	public String downloadDir;

	/**
	 * One download's state. It is queued while not started, then active while started with no
	 * result, then finished once it has a response code, an error or the cancelled flag. Workers
	 * write these fields outside the list lock.
	 */
	private class DownloadRequest {
		public String url;
		public String filePath;
		public String thumbnailPath;
		public String eventName;
		private DownloadWorker worker = null;
		/**
		 * Empty means no error so far; the state checks call length() on it, so it has to stay
		 * non-null.
		 */
		public String errorMessage = "";
		/**
		 * 0 means no result yet, 200 means success, another HTTP code means the server refused,
		 * and 1 marks a failure with no usable HTTP code.
		 */
		public int responseCode = 0;
		public long contentLength = 0;
		public long bytesDownloaded = 0;
		/**
		 * 0 until start, 1 once started, clamped to 1..99 while bytes arrive, and 100 only after
		 * run records success.
		 */
		public int progress = 0;
		public boolean updated = false;
		public boolean started = false;
		public boolean isImage = false;
		public int thumbnailSize = 0;
		public boolean cancelled = false;
		/**
		 * Runs on the UI thread. A request stays queued until this sets started, so two
		 * scheduleDownloads calls can post it twice; the started check absorbs the second post.
		 * The cancelled check covers a resetDownload that lands between posting and running.
		 */
		void start() {
			if (started) {
				Logger.error(TAG, "Attempted re-download of " + url);
			} else if (cancelled) {
				Logger.debug(TAG, "Download reset before it started: " + url);
			} else {
				Logger.debug(TAG, "Starting new download of " + url);
				started = true;
				responseCode = 0;
				progress = 1;
				worker = new DownloadWorker(activity, this);
				Thread thread = new Thread(worker);
				// Priority 3 is below Thread.NORM_PRIORITY, so download threads yield to
				// normal-priority work.
				thread.setPriority(3);
				thread.start();
				updated = true;
			}
        }
		boolean isQueued() {
			return !started && responseCode == 0 && errorMessage.length() == 0 && !cancelled;
		}
		boolean isActive() {
			return started && progress < 100 && responseCode == 0 && errorMessage.length() == 0 && !cancelled;
		}
		/**
		 * Any nonzero code counts, including 200, so finished covers success, failure and
		 * cancellation alike.
		 */
		boolean isFinished() {
			return responseCode != 0 || errorMessage.length() > 0 || cancelled;
        }
	}
	
	public int countActive() {
		synchronized (downloads) {
			int count = 0;
			for (DownloadRequest request : downloads) {
				if (request.isActive()) {
					count++;
				}
			}
			return count;
		}
	}
	
	public int countWaiting() {
		synchronized(downloads) {
			int count = 0;
			for (DownloadRequest request : downloads) {
				if (request.isQueued()) {
					count++;
				}
			}
			return count;
		}
	}

	/**
	 * Removes through the iterator so that deleting entries during the walk does not throw
	 * ConcurrentModificationException.
	 */
	public void resetAllFinished() {
		Logger.debug(TAG, "Java::resetAllFinished resetting finished downloads");
		int count = 0;
		int downloaded = 0;
		synchronized (downloads) {
			count = downloads.size();
			Iterator<DownloadRequest> iter = downloads.iterator();
			while (iter.hasNext()) {
				DownloadRequest request = iter.next();
				if (request.isFinished()) {
					downloaded++;
					iter.remove();
				}
			}
		}
		Logger.debug(TAG, "Java::resetAllFinished reset " + downloaded + " downloads leaving " + count);
	}

	public void resetDownload(String url) {
		Logger.debug(TAG, "Java::resetDownload removing download " + url);
		synchronized(downloads) {
			DownloadRequest request = findDownload(url);
			if (request == null) {
				Logger.warning(TAG, "Java::resetDownload failed to find request for " + url);
				return;
			}
			// A started worker sees the flag on its next read and deletes its temp file; a start
			// already posted but not yet run sees it and does nothing.
			request.cancelled = true;
			Logger.debug(TAG, "Java::resetDownload marked as cancelled for " + url);
			// Removing the entry lets the same URL be requested again right away, even while the
			// old worker is still running.
			downloads.remove(request);
		}
		updated = true;
	}

	/**
	 * The manager flag is consumed here, but request flags are only reported and stay set until
	 * getDownloads or clearUpdatedFlags clears them. A pending request flag therefore keeps this
	 * returning true on every call.
	 */
	public boolean isDownloadUpdated() {
		if (updated) {
			updated = false;
			return true;
		}

		synchronized (downloads) {
			for (DownloadRequest request : downloads) {
				if (request.updated) {
					Logger.debug(TAG, "Java::isDownloadUpdated - YES");
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * Builds one line per request as responseCode,progress,updatedFlag,url. For example,
	 * "0,42,1,<url>" is an active download at 42% that changed since the last call. Reading clears
	 * each request flag, so an immediate second call shows 0 for it. An empty list gives an empty
	 * string.
	 */
	public String getDownloads() {
		Logger.debug(TAG, "Java::getDownloads");
		String output = "";

		synchronized (downloads) {
			for (DownloadRequest request : downloads) {
				int value = request.progress;
				int updatedVal = request.updated ? 1 : 0;
				String line = request.responseCode + "," + value + "," + updatedVal + "," + request.url + "\n";
				request.updated = false;

				output += line;
			}
		}

		Logger.debug(TAG, "Java::getDownloads done - " + output);
		return output;
	}

	/**
	 * Only active requests count, so a list holding queued entries alone returns false.
	 */
	public boolean isDownloading() {
		Logger.debug(TAG, "Java::isDownloading");
		boolean found = false;
		synchronized (downloads) {
			for (DownloadRequest request : downloads) {
				if (request.isActive()) {
					found = true;
					break;
				}
			}
		}
		return found;
	}
	
	public void requestDownload(String url, String destinationFilePath) {
		// An empty event name means run dispatches no event on success.
		requestDownloadWithEvent(url, destinationFilePath, "");
	}
	
	public void requestDownloadWithEvent(String url, String destinationFilePath, String eventName) {
		// Any entry with this URL blocks a new request, even a finished one, until
		// resetAllFinished or resetDownload removes it.
		DownloadRequest existingRequest = findDownload(url);
		if (existingRequest != null) {
			Logger.debug(TAG, "Java::requestDownload already issued");
			return;
		}

        Logger.debug(TAG, "Java::requestDownload " + url + " to " + destinationFilePath);
		DownloadRequest request = new DownloadRequest();
		request.url = url;
		request.filePath = destinationFilePath;
		request.eventName = eventName;
		synchronized (downloads) {
			downloads.add(request);	
		}
		
		scheduleDownloads();

		updated = true;
	}

	/**
	 * isImage sends the worker to downloadImage, which also writes a square thumbnail when a path
	 * and a positive size are given.
	 */
	public void requestImage(String url, String destinationFilePath, String thumbnailFilePath, int thumbnailSize, String eventName) {
		DownloadRequest existingRequest = findDownload(url);
		if (existingRequest != null) {
			Logger.debug(TAG, "Java::requestImage already issued");
			return;
		}

		Logger.debug(TAG, "Java::requestImage " + url + " to " + destinationFilePath);
		DownloadRequest request = new DownloadRequest();
		request.url = url;
		request.filePath = destinationFilePath;
		request.isImage = true;
		request.thumbnailPath = thumbnailFilePath;
		request.thumbnailSize = thumbnailSize;
		request.eventName = eventName;
		synchronized (downloads) {
			downloads.add(request);
		}

		scheduleDownloads();
	}

	/**
	 * Counts are taken before the list lock, then queued entries are posted until active plus
	 * posted reaches maxConcurrent. Example: with max 2, one active and three queued, one start is
	 * posted and the loop breaks since 1 + 1 >= 2. With two already active, nothing is posted.
	 */
	public void scheduleDownloads() {
		int activeCount = countActive();
		int waitingCount = countWaiting();
		if (activeCount >= maxConcurrent) {
			Logger.debug(TAG, "Waiting for active downloads to finish (Active: " + activeCount + " Max: " + maxConcurrent + " Waiting: " + waitingCount + ")");
			return;
		}
		Logger.debug(TAG, "Scheduling next batch of downloads (Active: " + activeCount + " Max: " + maxConcurrent + " Waiting: " + waitingCount + ")");

		// Schedule any next up downloads so long as we're still below max concurrent downloads
		int taskCount = 0;
		synchronized (downloads) {
			for (final DownloadRequest request : downloads) {
				if (request.isQueued()) {
					Logger.debug(TAG, "Start new async request for " + request.url);
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							try {
								request.start();
							} catch (Exception e) {
								Logger.error(TAG, "Java::Exception DownloadTask: " + e.getMessage());
								// Keeps a real HTTP error code, but replaces 0 or 200 with 1 so
								// the request counts as finished with an error.
								if (request.responseCode == 0 || request.responseCode == HttpURLConnection.HTTP_OK) {
									request.responseCode = 1; // Mark it as erroneous
								}
								request.errorMessage = e.getMessage();
								request.worker = null;
							}
						}
					});
					taskCount++;
					if (activeCount + taskCount >= maxConcurrent) {
						break;
					}
				}
			}
		}
		Logger.debug(TAG, "Started " + taskCount + " download(s)");
	}
	
	/**
	 * Runs on its own thread for one request, picks the file or image path, and then publishes the
	 * outcome into the shared request.
	 */
	private class DownloadWorker implements Runnable {
		private Context context;
		private DownloadRequest request;
		
		public DownloadWorker(Context context, DownloadRequest request) {
			this.context = context;
			this.request = request;
		}
		
		/**
		 * Returns null on success or an error text otherwise, and stores a non-200 status in
		 * responseCode itself.
		 */
		private String downloadFile() {
			PowerManager.WakeLock wakeLock = null;
			
			// Without the permission the download simply runs without a wake lock. A partial wake
			// lock keeps the CPU running while the screen is off, and the finally block releases
			// it.
			if (context.checkCallingOrSelfPermission(android.Manifest.permission.WAKE_LOCK) == PackageManager.PERMISSION_GRANTED) {
				PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
				wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
				wakeLock.acquire();
			}
			
			InputStream input = null;
			OutputStream output = null;
			HttpURLConnection connection = null;
			
			try {
				CookieHandler.setDefault(cookieManager);
				URL url = new URL(request.url);
				// User info is taken out of the URL and supplied through an Authenticator instead.
				// For example, "user:p%40ss" becomes user "user" and password "p@ss" after
				// decoding. Without a colon after the first character, no authenticator is
				// installed, but the URL is still stripped.
				String userInfo = url.getUserInfo();
				if (userInfo != null && userInfo.length() > 0) {
					url = new URL(url.getProtocol(), url.getHost(), url.getPort(), url.getFile());
					Logger.debug(TAG, "Created New URL: [" + url.toString() + "] with user info: [" + userInfo.replaceFirst(":.*", ":***") + "]");
					int index = userInfo.indexOf(":");
					if (index > 0) {
						String user = URLDecoder.decode(userInfo.substring(0, index), "UTF-8");
						String pw = URLDecoder.decode(userInfo.substring(index + 1), "UTF-8");
						final String finalUser = user;
						final String finalPw = pw;
						final String finalHost = url.getHost();
						Authenticator authenticator = new Authenticator() {
							
							@Override
							protected PasswordAuthentication getPasswordAuthentication() {
								// Returns null on any second challenge so rejected credentials end
								// the request instead of retrying, and to any other host, which
								// must not get these credentials.
								if (attempts > 0 || !finalHost.equalsIgnoreCase(getRequestingHost())) return null;
								attempts++;
								Logger.debug(TAG, "Authenticator being used for user [" + finalUser + "] pw: [***] try #" + attempts);
								return new PasswordAuthentication(finalUser, finalPw.toCharArray());
							}

							int attempts = 0;
						};
						// Authenticator.setDefault is process-wide, so the last download that
						// carried credentials replaces any earlier authenticator.
						Authenticator.setDefault(authenticator);
					}
				}
				connection = (HttpURLConnection) url.openConnection();
				connection.connect();
				
				// expect HTTP 200 OK, so we don't mistakenly save error report
				// instead of the file
				if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
					// run keeps this code, since it is neither 0 nor 200, and adds the returned
					// text as errorMessage.
					request.responseCode = connection.getResponseCode();
					Logger.error(TAG, "Response for URL " + url + " failed with " + request.responseCode);
					return "Server returned HTTP " + connection.getResponseCode()
					+ " " + connection.getResponseMessage();
				}
				
				// Is -1 when the server sends no length; progress then stays at 1 until success
				// sets it to 100.
				request.contentLength = connection.getContentLength();
				Logger.debug(TAG, "Server returned: " + connection.getResponseCode() + " total size reported: " + request.contentLength);
					
				// Bytes go to filePath plus ".temp", and the file is renamed only after a full
				// read, so filePath appears only when complete.
				File tempFile = new File(request.filePath + ".temp");
				
				// download the file
				input = connection.getInputStream();
				output = new FileOutputStream(tempFile);
				Logger.debug(TAG, "Created temp file " + tempFile.getPath() + " for download of content length: " + request.contentLength);
				
				byte data[] = new byte[4096];
				int count;
				request.bytesDownloaded = 0;
				while ((count = input.read(data)) != -1) {
					// Checked after each read and before the write; the partial temp file is
					// deleted, and run turns the returned text into responseCode 1.
					if (request.cancelled) {
						output.close();
						boolean deleted = tempFile.delete();
						Logger.info(TAG, "User cancelled download. Deleting temp file = " + deleted);
						return "User cancelled";
					}
					request.bytesDownloaded += count;
					if (request.contentLength > 0) {
						// only if total length is known
						int newProgress = (int)(request.bytesDownloaded * 100 / request.contentLength);
						if (newProgress < 1) {
							newProgress = 1;
						} else if (newProgress > 99) {
							newProgress = 99;
						}
						// The flag is set only when the whole percentage changes, not on every
						// 4096-byte read.
						if (request.progress != newProgress) {
							request.progress = newProgress;
							request.updated = true;
						}
					}
					
					output.write(data, 0, count);
				}

				// Closed before the length check and rename so that everything is flushed; the
				// second close in finally has no further effect.
				output.close();

				// A mismatch is only logged; the rename and success still go ahead.
				if (request.bytesDownloaded != tempFile.length()) {
					Logger.warning(TAG, "Downloaded file appears corrupt " + request.bytesDownloaded + " != " + tempFile.length());
				}
				
				String temp = tempFile.getPath();
				// Cutting at the last ".temp" gives back the original filePath.
				int suffixPosition = temp.lastIndexOf(".temp");
				String newName = temp.substring(0, suffixPosition);
				
				Logger.debug(TAG, "Renaming temp file " + tempFile.getPath() + " to " + newName);
				File finalFile = new File(newName);
				if (tempFile.renameTo(finalFile)) {
					Logger.debug(TAG, "Download of file successful. Filename: " + newName + " Size: " + request.bytesDownloaded);
				} else {
					Logger.error(TAG, "Failed to rename temp file to " + newName);
					return "Failed to rename temp file to " + newName;
				}
				
			} catch (Exception e) {
				Logger.error(TAG, "Exception: " + e.getMessage());
				// toString includes the exception class, which keeps the error text non-empty even
				// when the message is null.
				return e.toString();
			} finally {
				// Close failures are ignored so that the wake lock below is still released.
				try {
					if (output != null)
						output.close();
					if (input != null)
						input.close();
					if (connection != null)
						connection.disconnect();
				} catch (IOException ignored) {
				}
				
				if (wakeLock != null) {
					wakeLock.release();
				}
			}
			
			return null;
		}
		
		/**
		 * Buffers the whole body in memory, decodes it to a Bitmap and re-encodes it as PNG, so
		 * the quality argument 60 has no effect. The status code is never read, so success depends
		 * only on the body decoding. Returns errorMessage, which is still empty on success.
		 */
		private String downloadImage() {
			try {
				HttpClient client = new DefaultHttpClient();
				HttpGet getRequest = new HttpGet(request.url);
				HttpResponse response = client.execute(getRequest);
				HttpEntity entity = response.getEntity();
				BufferedHttpEntity bufHttpEntity = new BufferedHttpEntity(entity);
				
				request.contentLength = bufHttpEntity.getContentLength();
				Logger.debug(TAG, "Received response for photo with content length: " + request.contentLength);
				
				// A length of zero or below is treated as a failed download.
				if (request.contentLength > 0) {
					InputStream instream = bufHttpEntity.getContent();
					Bitmap bitmap = BitmapFactory.decodeStream(instream);
					if (bitmap != null) {
						File f = new File(request.filePath);
						FileOutputStream fos = new FileOutputStream(f);
						bitmap.compress(Bitmap.CompressFormat.PNG, 60, fos);
						fos.close();
						Logger.debug(TAG, "Saved photo to: " + f.getAbsolutePath());

						// Check if we should save a thumbnail
						if (request.thumbnailPath != null && request.thumbnailPath.length() > 0 && request.thumbnailSize > 0) {
							// Both sides are set to thumbnailSize, so a non-square image is
							// stretched to a square.
							Bitmap smallerBitmap = Bitmap.createScaledBitmap(bitmap, request.thumbnailSize, request.thumbnailSize, true);
							if (smallerBitmap != null) {
								File thumb = new File(request.thumbnailPath);
								fos = new FileOutputStream(thumb);
								smallerBitmap.compress(Bitmap.CompressFormat.PNG, 60, fos);
								fos.close();
								Logger.debug(TAG, "Saved thumbnail " + request.thumbnailSize + "x" + request.thumbnailSize + " to: " + thumb.getAbsolutePath());
								// createScaledBitmap can return the source bitmap itself, which is
								// recycled just below, so it is recycled here only when it is a
								// separate object.
								if (smallerBitmap != bitmap) {
									smallerBitmap.recycle();
								}
							} else {
								request.errorMessage = "Failed to create thumbnail photo.";
							}
						}

						bitmap.recycle();
					} else {
						request.errorMessage = "Failed to retrieve photo.";
					}
					instream.close();
				} else {
					request.errorMessage = "Failed to download image.";
				}
				
			} catch (ClientProtocolException e) {
				request.errorMessage = "Error fetching user photo: " + e.getMessage();
			} catch (IOException e) {
				request.errorMessage = "Error fetching user photo: " + e.getMessage();
			} catch (Exception e) {
				request.errorMessage = "Error fetching user photo: " + e.getMessage();
			}
			if (request.errorMessage != null) {
				Logger.error(TAG, request.errorMessage);
			}
			return request.errorMessage;
		}
		
		/**
		 * A non-empty result marks failure, with code 1 unless a real HTTP error code was stored.
		 * Otherwise progress becomes 100, the code becomes 200 and the event is dispatched. Both
		 * paths then flag the request, optionally prune, and schedule more work.
		 */
		@Override
		public void run() {
			String error;
			if (!request.isImage) {
				error = downloadFile();
			} else {
				error = downloadImage();
			}
			
			if (error != null && error.length() > 0) {
				request.errorMessage = error;
				if (request.responseCode == 0 || request.responseCode == HttpURLConnection.HTTP_OK) {
					request.responseCode = 1; // Mark it as erroneous
				}
				Logger.error(TAG, "onPostExecute: Error: " + request.responseCode);
			} else {
				request.progress = 100;
				request.responseCode = HttpURLConnection.HTTP_OK;
				Logger.debug(TAG, "onPostExecute: Success");


                if (request.eventName != null && request.eventName.length() > 0) {
                    CoreActivity.dispatchCustomEvent(request.eventName);
                }
			}
			request.updated = true;

			// The prune removes this request too, so pollers see only the manager flag and never
			// its final line.
			if (resetOnFinish) {
				resetAllFinished();
				updated = true;
			}

			// This request no longer counts as active, so countActive drops by one and the next
			// queued request can start.
			scheduleDownloads();
		}
	}
}
