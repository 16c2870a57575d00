/*
 * Wraps a voOSBasePlayer behind per-event listener interfaces and media-player style calls. The
 * constructor copies two asset files into the app data directory and initializes the player. The
 * caller then sets a data source, calls prepareAsync to open it and setView to attach a surface.
 * Player events come back through onEvent, which maps event codes to the registered listeners.
 * Subtitle events record a start position and duration, and background timers post a null subtitle
 * back to the UI thread when that time runs out, so the context must be an Activity. After release
 * the player field is null and every call becomes a no-op.
 */
package com.cydara.iNews.Player;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.SurfaceView;
import android.view.WindowManager;

import com.visualon.OSMPBasePlayer.voOSBasePlayer;
import com.visualon.OSMPSubTitle.voSubTitleManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

public class VisualOnVideoPlayerWrapper implements voOSBasePlayer.onEventListener {
	/**
	 * Interface definition for a callback to be invoked when the end of a
	 * media source has been reached during playback.
	 */
	public interface OnCompletionListener
	{
		/**
		 * Called when the end of a media source has been reached during
		 * playback.
		 *
		 */
		void onCompletion(VisualOnVideoPlayerWrapper mp);
	}	
	
	/**
	 * Interface definition of a callback to be invoked when the player
	 * reports an error event.
	 */
	public interface OnErrorListener
	{
		/**
		 * Called when an error occurs.
		 * 
		 * @param mp the player the error pertains to
		 * @param what the first error argument reported by the player
		 * @param extra the second error argument reported by the player
		 */
		boolean onError(VisualOnVideoPlayerWrapper mp, int what, int extra);
	}
	
	
	/**
	 * Interface definition of a callback to be invoked indicating
	 * the completion of a seek operation.
	 */
	public interface OnSeekCompleteListener
	{
		/**
		 * Called to indicate the completion of a seek operation.
		 *
		 */
		void onSeekComplete(VisualOnVideoPlayerWrapper mp);
	}	
	
	
	/**
	 * Interface definition of a callback to be invoked when the
	 * video size is first known or updated
	 */
	public interface OnVideoSizeChangedListener
	{
		/**
		 * Called to indicate the video size. 
		 *
		 * @param width the width of the video
		 * @param height the height of the video
		 */
		void onVideoSizeChanged(VisualOnVideoPlayerWrapper mp, int width, int height);
	}
	
	/**
	 * Interface definition of a callback to be invoked when the
	 * source has been opened and the player is ready
	 */
	public interface OnPreparedListener
	{
		/**
		 * Called when the player is ready
		 *
		 */
		void onPrepared(VisualOnVideoPlayerWrapper mp);
	}
	
	/**
	 * Receives the joined text of the first subtitle entry from onEvent, and receives null from
	 * the timers in onEvent, seekTo and onResume once the shown text's end position has been
	 * reached.
	 */
	public interface OnSubtitleUpdateListener
	{
		/**
		 * Called when the displayed subtitle changes; subtitle is null
		 * when it should be cleared
		 *
		 */
		void onSubtitleUpdated(VisualOnVideoPlayerWrapper mp, String subtitle);
	}
	
	public static class Security
	{
		/**
		 * Hashes the platform-default bytes of strSrc with the named digest, or with MD5 when
		 * encName is null or empty, and returns lowercase hex; an unknown algorithm name returns
		 * null. For example, MD5 gives 16 bytes and so 32 hex characters.
		 */
		public static String Encrypt(String strSrc, String encName) {
			MessageDigest md = null;
			String strDes = null;
			
			byte[] bt = strSrc.getBytes();
			try {
				if (encName == null || encName.equals("")) {
					encName = "MD5";
				}
				md = MessageDigest.getInstance(encName);
				md.update(bt);
				strDes = bytes2Hex(md.digest());
			} catch (NoSuchAlgorithmException e) {
				System.out.println("Invalid algorithm./n" + e.getMessage());
				return null;
			}
			return strDes;
		}
		
		private static String bytes2Hex(byte[] bts) {
			String des = "";
			String tmp = null;
			for (int i = 0; i < bts.length; i++) {
				// Masking with 0xFF turns the signed byte into 0..255, so byte -1 becomes "ff"
				// rather than "ffffffff", and byte 10 becomes "a", which is padded to "0a".
				tmp = (Integer.toHexString(bts[i] & 0xFF));
				if (tmp.length() == 1) {
					des += "0";
				}
				des += tmp;
			}
			return des;
		}
	}
	
	public static class CommonFunc
	{
		/**
		 * Falls back to "/data/data/" plus the package name when the package lookup throws
		 * NameNotFoundException.
		 */
		public static String getUserPath(Context context)
		{
			String packageName = context.getPackageName();
			String datadir = "/data/data/" + packageName;
			try
			{
				PackageInfo packageinfo = context.getPackageManager().getPackageInfo(packageName, 0);
				datadir = packageinfo.applicationInfo.dataDir;
			} catch (PackageManager.NameNotFoundException ex)
			{
			}
			return datadir;
		}

		/**
		 * Copies an asset into the app data directory under desName. IOExceptions are printed, not
		 * thrown, so a failed copy is silent to the caller.
		 */
		public static void copyfile(Context context, String filename, String desName)
		{
			try
			{
				/** Open from assets */
				InputStream InputStreamis = context.getAssets().open(filename);

				/** Save To Data */
				File desFile = new File(getUserPath(context) + "/" + desName);
				// Returns false when the file already exists, but FileOutputStream truncates it
				// anyway, so the asset content replaces the old content.
				desFile.createNewFile();
				FileOutputStream fos = new FileOutputStream(desFile);

				// Copies in 4096-byte chunks and writes only the i bytes actually read, since the
				// last read is usually short.
				byte[] buf = new byte[4096];
				int i = -1;
				while ((i = InputStreamis.read(buf)) != -1)
				{
					fos.write(buf, 0, i);
				}
				fos.flush();
				fos.close();

			} catch (IOException e)
			{
				e.printStackTrace();
			}
		}
		
		/**
		 * Appends each line of the file in order to the caller's list, without clearing it and
		 * keeping duplicates. Returns false only when the file does not exist; a read error stops
		 * reading but still returns true.
		 */
		public static boolean ReadUrlInfoToList(List<String> listUrl, String configureFile)
		{
			String sUrl = configureFile;
			File UrlFile = new File(sUrl);
			if (!UrlFile.exists())
				return false;
			try
			{
				FileReader fileread = new FileReader(UrlFile);
				BufferedReader bfr = new BufferedReader(fileread);
				String line = "";
				while (line != null)
				{
					try
					{
						line = bfr.readLine();
						if (line != null)
							listUrl.add(line);
					} catch (IOException e)
					{
						e.printStackTrace();
						break;
					}
				}
				try
				{
					fileread.close();
				} catch (IOException e)
				{
					e.printStackTrace();
				}
			} catch (FileNotFoundException e)
			{
				e.printStackTrace();
			}

			return true;
		}
		
		/**
		 * Converts bits to whole kilo units by integer division, and from 1024k upward shows mega
		 * units with at most one decimal, cut off rather than rounded. Examples: 500000 gives 488,
		 * so "488k"; 3000000 gives 2929, 2929/1024 is about 2.86, so "2.8m"; 1048576 gives "1.0m".
		 */
		public static String bitrateToString(int nBitr) {
			String s;
			int i = nBitr / 1024;
			if (i < 1024) {
				s = Integer.toString(i);
				s += "k";
			} else {
				float f = (float) i / 1024;
				s = Float.toString(f);
				int n = s.indexOf('.');
				if (n >= 0) {
					// Keeps only one digit after the point; a string with one digit or fewer after
					// it is left as it is.
					if (n < s.length() - 2)
						s = s.substring(0, n + 2);
				}
				s += "m";
			}
			
			return s;
		}
		
	}
	
	private voOSBasePlayer player;
	private String datasource;
	/**
	 * Subtitle source last given to setDataSource or switchSubtitle.
	 */
	private String subtitle;
    private Context context;
    
    private OnPreparedListener onPreparedListener;
    private OnVideoSizeChangedListener onVideoSizeChangedListener;
    private OnCompletionListener onCompletionListener;
    private OnErrorListener onErrorListener;
    private OnSeekCompleteListener onSeekCompleteListener;
    private OnSubtitleUpdateListener onSubtitleUpdateListener;
    
    /**
     * Player position when the last subtitle event arrived; together with subtitleDuration it sets
     * the end position that every clear timer checks, and both are passed to Thread.sleep, so they
     * count milliseconds.
     */
    private long subtitleStart = 0;
    private long subtitleDuration = 0;
	
	/**
	 * Both assets are copied before Init, and prepareAsync later reads cap.xml from the data
	 * directory. The 1280x768 display size stays in force until setView replaces it with the
	 * measured screen size.
	 */
	public VisualOnVideoPlayerWrapper(Context context) {
		this.context = context;
		
		CommonFunc.copyfile(context, "voVidDec.dat", "voVidDec.dat");
		CommonFunc.copyfile(context, "cap.xml", "cap.xml");
		
		player = new voOSBasePlayer();		
		player.SetDisplaySize(1280, 768);
		player.Init(context, CommonFunc.getUserPath(context) + "/lib/", null, 0, 0, 0);
	}	
	
	/**
	 * Registers this object as the event listener before Open, so the player's events reach
	 * onEvent; readiness is reported later through onPrepared. Uses the datasource stored by
	 * setDataSource, so that must be called first.
	 */
	public void prepareAsync() {
		if (player != null) {
			player.setEventListener(this);
			player.SetParam(50331649, "voDRM");
			player.SetParam(50331650, "voGetDRMAPI");		
			player.SetParam(8, 0);
			player.SetParam(50331660, CommonFunc.getUserPath(context) + "/cap.xml");
			player.Open(datasource, 33, 0, 0, 0);
		}
	}
	
	@SuppressLint("NewApi")
	public void setView(SurfaceView surfaceview) {
		if (player != null) {
	        DisplayMetrics dm = new DisplayMetrics();  
	        // Picks the metrics source by SDK level: 17 and up reads the default display, 14 to 16
	        // reads the raw size by reflection, and older levels use the resource metrics. If
	        // reflection fails, width and height stay 0.
	        if(Build.VERSION.SDK_INT>=17){
	            ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);  
	        }else if (Build.VERSION.SDK_INT>=14)
	        {  
	            try  
	            {  
	                // raw display size is only reachable through reflection on these versions
	                Display display = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();  
	                dm.widthPixels  = (Integer)Display.class.getMethod("getRawWidth").invoke(display);  
	                dm.heightPixels = (Integer)Display.class.getMethod("getRawHeight").invoke(display);  
	            } catch (Exception ex)  
	            {  
	                Log.i("Logger", ex.toString());  
	            }  
	        }else{
	        	dm = context.getResources().getDisplayMetrics();
	        }
	        
	        // Overrides the 1280x768 set in the constructor with the measured size.
	        player.SetDisplaySize(dm.widthPixels, dm.heightPixels);
			player.SetView(surfaceview);
		}
	}
	
	public String getDataSource() {
		return datasource;
	}
	
	public String getSubtitle(){
		return subtitle;
	}
	
	public void setDataSource(String datasource) {
		this.setDataSource(datasource, null);
	}
	
	/**
	 * Only stores the values; they take effect at the next prepareAsync.
	 */
	public void setDataSource(String datasource, String subtitle) {
		this.datasource = datasource;
		this.subtitle = subtitle;
	}
	
	/**
	 * A null subtitle is ignored and leaves the stored value unchanged; exceptions from the player
	 * are printed and swallowed.
	 */
	public void switchSubtitle(String subtitle) {
		try {
			if (this.player != null && subtitle != null) {
				this.subtitle = subtitle;
				this.player.SetParam(55, subtitle);
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public int getCurrentPosition() {
		// Returns -1 once release has cleared the player.
		return this.player == null ? -1 : this.player.GetPos();
	}
	
	public int getDuration() {
		return this.player == null ? -1 : this.player.GetDuration();
	}
	
	public void start() {
		if (player != null) {
			player.Run();
		}
	}
	
	public void stop() {
		if (player != null) {
			player.Stop();
		}
	}
	
	/**
	 * Runs the seek on the UI thread, which needs an Activity context. It then re-arms the
	 * subtitle clear for the new position. Example: start 10000, duration 3000, and position 11000
	 * after the seek give a 2000 ms wait, then a clear if the position is at least 13000. When the
	 * new position is already past the end, no timer is started.
	 */
	public void seekTo(int msec) {
		if (player != null) {
			((Activity)context).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					player.SetPos(msec);
					final long duration = subtitleStart + subtitleDuration - getCurrentPosition();
					if (duration > 0) {
						// clear the subtitle once its display time has passed
						new Thread(new Runnable() {
							@Override
							public void run() {
								try {
									if (duration > 0)
										Thread.sleep(duration);
									((Activity)context).runOnUiThread(new Runnable() {
										@Override
										public void run() {
											try {
												// Checks the position again because a newer subtitle
												// event may have moved subtitleStart forward; a
												// stale timer then finds the position before the new
												// end and leaves the newer text in place.
												if (onSubtitleUpdateListener != null && getCurrentPosition() >= subtitleStart + subtitleDuration)
													onSubtitleUpdateListener.onSubtitleUpdated(VisualOnVideoPlayerWrapper.this, null);
											}
											catch (Exception e) {
												e.printStackTrace();
											}
										}
									});
								}
								catch (Exception e) {
									e.printStackTrace();
								}
							}
						}).start();
					}
				}				
			});
		}
	}
	
	public void pause() {
		if (player != null) {
			player.Pause();
		}
	}
	
	/**
	 * Closes the opened source but keeps the player object, unlike release.
	 */
	public void reset() {
		stop();
		if (player != null) {
			player.Close();
		}
	}
	
	/**
	 * Nulling the player makes every later call a no-op and makes the position and duration
	 * getters return -1.
	 */
	public void release() {
		reset();
		if (player != null) {
			player.Uninit();
		}
		player = null;
	}

	/**
	 * Only the codes in the switch reach a listener, and a code with no registered listener is
	 * dropped. The return value is always 0.
	 */
	@Override
	public int onEvent(int eventcode, int arg1, int arg2, Object arg3) {

		switch (eventcode) {
		case 1:
			if (onCompletionListener != null) {
				onCompletionListener.onCompletion(this);
			}
			break;
		case 13:
			if (onSeekCompleteListener != null) {
				onSeekCompleteListener.onSeekComplete(this);
			}
			break;			
		case 15:
			if (onVideoSizeChangedListener != null) {
				onVideoSizeChangedListener.onVideoSizeChanged(this, arg1, arg2);
			}
			break;
		// Only the first subtitle entry is used. Text from every row is joined with newlines and
		// trimmed at both ends, so rows "Hi" and "there" become "Hi\nthere".
		case 8193:
			if (this.onSubtitleUpdateListener != null && arg3 != null) {
				voSubTitleManager.voSubtitleInfo info = (voSubTitleManager.voSubtitleInfo)arg3;
				String subtitle = null;
				if (info.getSubtitleEntry() != null && info.getSubtitleEntry().size() > 0) {
					voSubTitleManager.voSubtitleInfoEntry e = info.getSubtitleEntry().get(0);
					// If the entry list is empty, subtitle stays null and the previous duration is
					// kept, so a positive old duration sends null and clears the display.
					this.subtitleDuration = e.getDuration();
					if (e.getSubtitleDispInfo() != null && e.getSubtitleDispInfo().getTextRowInfo() != null) {
						for (voSubTitleManager.voSubtitleTextRowInfo row : e.getSubtitleDispInfo().getTextRowInfo()) {
							if (row.getTextInfoEntry() != null) {
								for (voSubTitleManager.voSubtitleTextInfoEntry text : row.getTextInfoEntry()) {
									if (subtitle == null)
										subtitle = text.getStringText();
									else
										subtitle += "\n" + text.getStringText();
								}
							}
						}
					}
				}
				if (subtitle != null)
					subtitle = subtitle.trim();
				this.subtitleStart = getCurrentPosition();
				// With a duration of 0 or less the listener is not called at all.
				if (this.subtitleDuration > 0) {
					this.onSubtitleUpdateListener.onSubtitleUpdated(this, subtitle);
					// Sleeps the full duration, then clears only if the position has reached the
					// end. While paused the position does not advance, so nothing is cleared, and
					// onResume re-arms the timer.
					new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								Thread.sleep(subtitleDuration);
								((Activity)context).runOnUiThread(new Runnable() {
									@Override
									public void run() {
										if (onSubtitleUpdateListener != null && getCurrentPosition() >= subtitleStart + subtitleDuration)
											onSubtitleUpdateListener.onSubtitleUpdated(VisualOnVideoPlayerWrapper.this, null);
									}
								});
							}
							catch (Exception e) {
								e.printStackTrace();
							}
						}
					}).start();
				}
			}
			break;
		case 33554448:
			if (onPreparedListener != null) {
				onPreparedListener.onPrepared(this);
			}
			break;
		default:
			break;
		}
		// Runs after the switch for any negative code, passing arg1 and arg2 as the error
		// arguments.
		if (eventcode < 0 && onErrorListener != null) {
			onErrorListener.onError(this, arg1, arg2);
		}
		return 0;
	}
	
	public void onPause() {
		if (player != null) {
			player.SetParam(58, 0);
			pause();
		}
	}

	/**
	 * Hands the new surface to the player and re-arms the subtitle clear with the remaining time.
	 * Example: start 5000, duration 4000 and position 7000 give a 2000 ms wait; if the end has
	 * already passed, the clear is posted at once without sleeping.
	 */
	public void onResume(SurfaceView surfaceview) {
		if (player != null) {
			player.SetParam(51, surfaceview);
			
			final long duration = this.subtitleStart + this.subtitleDuration - getCurrentPosition();
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						if (duration > 0)
							Thread.sleep(duration);
						((Activity)context).runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (onSubtitleUpdateListener != null && getCurrentPosition() >= subtitleStart + subtitleDuration)
									onSubtitleUpdateListener.onSubtitleUpdated(VisualOnVideoPlayerWrapper.this, null);
							}
						});
					}
					catch (Exception e) {
						e.printStackTrace();
					}
				}
			}).start();
		}
	}
	
	public void onSurfaceChanged() {
		if (player != null) {
			player.SetParam(4135, 1);
		}
	}

	/**
	 * Exposes the underlying player, which is null after release.
	 */
	public voOSBasePlayer getPlayer() {
		return player;
	}

	/**
	 * Each setter keeps one listener and replaces the previous one; passing null stops that
	 * callback.
	 */
	public void setOnCompletionListener(OnCompletionListener onCompletionListener) {
		this.onCompletionListener = onCompletionListener;
	}

	public void setOnErrorListener(OnErrorListener onErrorListener) {
		this.onErrorListener = onErrorListener;
	}

	public void setOnPreparedListener(OnPreparedListener onPreparedListener) {
		this.onPreparedListener = onPreparedListener;
	}

	public void setOnSeekCompleteListener(
			OnSeekCompleteListener onSeekCompleteListener) {
		this.onSeekCompleteListener = onSeekCompleteListener;
	}

	public void setOnVideoSizeChangedListener(
			OnVideoSizeChangedListener onVideoSizeChangedListener) {
		this.onVideoSizeChangedListener = onVideoSizeChangedListener;
	}
	
	public void setOnSubtitleUpdateListener(
			OnSubtitleUpdateListener onSubtitleUpdateListener) {
		this.onSubtitleUpdateListener = onSubtitleUpdateListener;
	}
}
