/*
 * Copies the app's bundled alert sounds into the device's shared media so they appear as system
 * ringtones, notification and alarm sounds, and records, by app versionCode, whether a load
 * finished. loadStockRingtones drives the work and calls addRingtoneToManager once per sound. On
 * Android Q and later each sound is inserted through MediaStore and its bytes are written to the
 * returned URI. On older versions it is copied to the public Ringtones folder as a file, and a
 * MediaStore row is then inserted or updated for that path. All media access goes through the one
 * ContentResolver taken in the constructor.
 */
package com.brilazo.app.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Log;

import com.brilazo.app.R;
import com.brilazo.app.shared.Active911Application;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class RingtonesUtil {
	
	private Context mContext;
	/**
	 * Taken once from the constructor's context; every query, insert, update, delete and resource
	 * stream open in this class goes through it.
	 */
	private ContentResolver resolver;

	private static final String TAG = "RingtonesUtil";
	/**
	 * Preferences key holding the versionCode at the last load that finished, or 0 after a failed
	 * one.
	 */
	private static final String PROPERTY_RINGTONES_APP_VERSION = "ringtones_app_version";

	public RingtonesUtil(Context context) {
		mContext = context;
		resolver = mContext.getContentResolver();
	}

	/*
	 * addRingtoneToManager
	 * Puts the ringtone in the Media Store if it does not already exist.
	 * Does not check size because only used for stock
	 */
	private boolean addRingtoneToManager(String filename
			, String rawResourceIdName
			, String resourceName
			, String mimeType
			) {
		
		boolean fileCreated = true;
		Uri ringtoneUri = null;
		
		// The caller passes a localized display string as rawResourceIdName, not a resource id, so
		// the media title becomes the prefix string, a space and that text.
		String pretty_name = mContext.getString(R.string.ringtone_prefix) + " " + rawResourceIdName;
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			
			// From R on, an audio/mp3 type is renamed audio/mpeg before insert; the one audio/mp4
			// sound passes through unchanged.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && mimeType.equals("audio/mp3"))
				mimeType = "audio/mpeg";
			
			Uri collection = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
			Log.d(TAG, collection.toString());
			
			// Opened before the lookup because it gives the size for the new row and is later the
			// copy source; it is closed once at the end of this branch.
			FileInputStream resourceStream = getStreamFromResource(resourceName);

			// Matches the bare title or the title with any extension, so a title T matches both
			// "T" and "T.mp3".
			String[] selectionArgs = new String[]{
					pretty_name,
					pretty_name + ".%"
			};
			
			try {
				// available() on the resource stream supplies the SIZE column.
				ContentValues values = createContentValues(mimeType, resourceStream.available());
				values.put(MediaStore.Audio.Media.DISPLAY_NAME, pretty_name);
				// Places the new item in the shared Notifications folder.
				values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_NOTIFICATIONS);

				String[] projection = new String[] {
						MediaStore.Audio.Media.DISPLAY_NAME,
				};
				
				Cursor c = resolver.query(collection, projection, MediaStore.Audio.Media.DISPLAY_NAME + "=? OR " + MediaStore.Audio.Media.DISPLAY_NAME + " like ?", selectionArgs, null);
				
				// look for records that match the title (without extension)
				if (!c.moveToNext()) {
					// An insert happens only when no row matched; with a match, ringtoneUri stays
					// null, nothing is copied and the method still returns true.
					ringtoneUri = resolver.insert(collection, values);
					if (ringtoneUri == null) {
						fileCreated = false;
					}
				}
				c.close();
			} catch (IOException e) {
				Log.w(TAG, e.toString());
				fileCreated = false;
			}

			if (fileCreated) {
				// check to make sure the file saved okay
				if (ringtoneUri != null) {

					// get the resource and put the file into the media store
					fileCreated = false;
					// Used here only in log messages.
					Uri uri = getResourceUri(resourceName);
					try {
						OutputStream outputStream = resolver.openOutputStream(ringtoneUri);
						if (outputStream != null) {
							// transferStreams closes the output itself on success; closeQuietly
							// below covers the failure path.
							fileCreated = transferStreams(resourceStream, outputStream);
							closeQuietly(outputStream);
							Log.d(TAG, uri.toString()+" copied to "+ringtoneUri.toString());
						}
					} catch (FileNotFoundException e) {
						Log.w(TAG, "Resource not found " + uri.toString());
						e.printStackTrace();
					}

					if (!fileCreated) {
						// get rid of the bad reference
						Log.w(TAG, "Write failed, deleting from media store");
						// Uses the same name selection as the lookup, so it removes the row just
						// inserted along with any other row of that title.
						resolver.delete(collection, MediaStore.Audio.Media.DISPLAY_NAME + "=? OR " + MediaStore.Audio.Media.DISPLAY_NAME + " like ?", selectionArgs);
					}
				}
			}
			closeQuietly(resourceStream);
		} else {
			// Before Q, the sound is stored as a real file named by the filename argument.
			File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_RINGTONES), filename);
			
			// matches() needs the whole name to fit, so only names starting with "nz" are copied
			// again on every load, overwriting the file; all others are copied only when missing.
			if (!file.exists() || filename.matches("nz.*")) {
				Uri uri = getResourceUri(resourceName);
				FileInputStream resourceStream = getStreamFromResource(resourceName);

				try {
					FileOutputStream outputStream = new FileOutputStream(file);
					// A failed copy removes the partial file. Success is judged below by
					// whether the file exists.
					boolean copied = transferStreams(resourceStream, outputStream);
					closeQuietly(outputStream);
					if (!copied) {
						file.delete();
					}

				} catch (FileNotFoundException e) {
					Log.w(TAG, "File not found " + uri);
					e.printStackTrace();
				}
				closeQuietly(resourceStream);

				Log.d(TAG, uri.toString() + " copied to " + file.getAbsolutePath());
				
			} else {
				Log.d(TAG, "File exists " + file.getAbsolutePath());

			}
			String selectionArgs[] = new String[]{
					file.getAbsolutePath()
			};
			// Chooses the MediaStore table from the file path, so the query, update and insert
			// below all use the same volume.
			Uri fileUri = MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath());
			
			Log.d(TAG, fileUri.toString());
			
			// Size comes from the file on disk, which is 0 if the copy left no file.
			ContentValues values = createContentValues(mimeType, file.length());
			values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
			values.put(MediaStore.MediaColumns.TITLE, pretty_name);

			String[] projection = new String[] {
					MediaStore.MediaColumns.DATA,
			};
			
			// check to see if the record already exists
			Cursor c = resolver.query(fileUri, projection, MediaStore.MediaColumns.DATA + "=?", selectionArgs, null);
			
			// check made sure the file saved okay
			if (!file.exists()) {
				// On this path the result is false only when the file is absent; any row still
				// pointing at that path is removed so no entry refers to a missing file.
				fileCreated = false;
				Log.i(TAG, "Could not create the file " + file.getAbsolutePath());
				
				if (c.moveToNext()) {
					resolver.delete(fileUri, MediaStore.MediaColumns.DATA + "=?", selectionArgs);

				}
				
			} else {
				if (c.moveToNext()) {
					// Updating rather than inserting keeps one row per path when a file is
					// recopied.
					resolver.update(fileUri, values, MediaStore.MediaColumns.DATA + "=?", selectionArgs);

				} else {
					resolver.insert(fileUri, values);
				}
			}
			c.close();
		}
		return fileCreated;
	}

	/**
	 * Shared by both paths: flags the item as ringtone, notification and alarm but not music, with
	 * the app name as artist.
	 */
	private ContentValues createContentValues(String mimeType, long size) {
		ContentValues values = new ContentValues();
		
		values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
		values.put(MediaStore.MediaColumns.SIZE, size);
		values.put(MediaStore.Audio.Media.ARTIST, mContext.getString(R.string.app_name));
		values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
		values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
		values.put(MediaStore.Audio.Media.IS_ALARM, true);
		values.put(MediaStore.Audio.Media.IS_MUSIC, false);

		return values;
	}

	/**
	 * Builds an android.resource URI; callers pass a raw resource id rendered as a decimal string
	 * as the path part.
	 */
	private Uri getResourceUri(String resourceName){
		return Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://"
				+ Active911Application.getInstance().getPackageName() + "/" + resourceName);

	}

	/**
	 * Returns null if the resource cannot be opened; the IOException is only logged.
	 */
	private FileInputStream getStreamFromResource(String resourceName) {
		Uri fileUri = getResourceUri(resourceName);
		FileInputStream fileInputStream = null;

		try {
			fileInputStream = resolver.openAssetFileDescriptor(fileUri, "r").createInputStream();
		} catch (IOException e) {
			Log.w(TAG, e.toString());
		}

		return fileInputStream;
	}

	/**
	 * True when the stored versionCode is at least the installed one. With nothing stored (0) and
	 * versionCode 42 it is false; after a successful load under 42 it is true. If the package
	 * lookup fails, currentVersion stays 0 and the check is true.
	 */
	private boolean ringtonesLoaded() {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
		int storedVersion = preferences.getInt(PROPERTY_RINGTONES_APP_VERSION
				, 0);
		int currentVersion = 0;
		try {
			currentVersion = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return storedVersion >= currentVersion;
	}

	/**
	 * Stores the installed versionCode on success and 0 on failure, so a failed or new-version
	 * load is retried next time.
	 */
	private void setRingtonesLoaded(boolean loaded) {
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(mContext).edit();
		int currentVersion = 0;
		try {
			currentVersion = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		if (loaded)
			editor.putInt(PROPERTY_RINGTONES_APP_VERSION, currentVersion);
		else
			editor.putInt(PROPERTY_RINGTONES_APP_VERSION, 0);

		// commit() writes synchronously, so the flag is on disk before the method returns.
		editor.commit();
	}

	/**
	 * Copies in 1024-byte chunks until read returns -1. Any exception while reading, writing or
	 * closing is logged and gives false.
	 */
	private boolean transferStreams(InputStream inputStream, OutputStream outputStream) {
		boolean result = false;
		try {
			byte[] buffer = new byte[1024];
			int count = inputStream.read(buffer);
			while (count != -1) {
				outputStream.write(buffer, 0, count);
				count = inputStream.read(buffer);
			}
			// Closing here flushes the last bytes before success is reported; callers may close
			// the same stream again.
			outputStream.close();
			result = true;
		} catch (Exception ex) {
			Log.w(TAG, "Unknown Exception " + ex.toString());
		}
		return result;
	}

	/**
	 * Accepts null, which getStreamFromResource returns on failure, and logs rather than throws on
	 * close errors.
	 */
	private void closeQuietly(Closeable closeable) {
		if (closeable == null)
			return;
		try {
			closeable.close();
		} catch (IOException e) {
			Log.w(TAG, e.toString());
		}
	}

	public String getDefaultRingtoneUri() {
		// Returns the system's current default notification sound as a string, not one of the
		// stock sounds.
		return RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION).toString();
	}
	
	/**
	 * Loads all 32 stock sounds in the listed order and records the outcome for ringtonesLoaded.
	 */
	public void loadStockRingtones() {
		try {
			File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_RINGTONES);
			// Created on every version, though only the pre-Q path writes into this folder.
			dir.mkdirs();
			Log.i(TAG, "Loading Ringtones");

			// stops at the first ringtone that fails
			boolean ringtonesLoaded = addRingtoneToManager("alert.mp3"
					, mContext.getString(R.string.ringtone_alert)
					, String.valueOf(R.raw.alert)
					, "audio/mp3")
				&& addRingtoneToManager("box_alarm.mp3"
					, mContext.getString(R.string.ringtone_box_alarm)
					, String.valueOf(R.raw.box_alarm)
					, "audio/mp3")
				&& addRingtoneToManager("cadpage.mp3"
					, mContext.getString(R.string.ringtone_cadpage)
					, String.valueOf(R.raw.cadpage)
					, "audio/mp3")
				&& addRingtoneToManager("ems.mp3"
					, mContext.getString(R.string.ringtone_ems)
					, String.valueOf(R.raw.ems)
					, "audio/mp3")
				&& addRingtoneToManager("fastbeep.mp3"
					, mContext.getString(R.string.ringtone_fastbeep)
					, String.valueOf(R.raw.fastbeep)
					, "audio/mp3")
				&& addRingtoneToManager("fastbeep_long.mp4"
					, mContext.getString(R.string.ringtone_fastbeep_long)
					, String.valueOf(R.raw.fastbeep_long)
					, "audio/mp4")
				&& addRingtoneToManager("fdny_engine_ladder.mp3"
					, mContext.getString(R.string.ringtone_fdny_engine_ladder)
					, String.valueOf(R.raw.fdny_engine_ladder)
					, "audio/mp3")
				&& addRingtoneToManager("hosecart.mp3"
					, mContext.getString(R.string.ringtone_hosecart)
					, String.valueOf(R.raw.hosecart)
					, "audio/mp3")
				&& addRingtoneToManager("housetones.mp3"
					, mContext.getString(R.string.ringtone_housetones)
					, String.valueOf(R.raw.housetones)
					, "audio/mp3")
				&& addRingtoneToManager("ladder_49_klaxon.mp3"
					, mContext.getString(R.string.ringtone_ladder_49_klaxon)
					, String.valueOf(R.raw.ladder_49_klaxon)
					, "audio/mp3")
				&& addRingtoneToManager("leeroy.mp3"
					, mContext.getString(R.string.ringtone_leeroy)
					, String.valueOf(R.raw.leeroy)
					, "audio/mp3")
				&& addRingtoneToManager("longbeep.mp3"
					, mContext.getString(R.string.ringtone_longbeep)
					, String.valueOf(R.raw.longbeep)
					, "audio/mp3")
				&& addRingtoneToManager("longisland.mp3"
					, mContext.getString(R.string.ringtone_longisland)
					, String.valueOf(R.raw.longisland)
					, "audio/mp3")
				&& addRingtoneToManager("mini.mp3"
					, mContext.getString(R.string.ringtone_mini)
					, String.valueOf(R.raw.mini)
					, "audio/mp3")
				&& addRingtoneToManager("motorola_modat.mp3"
					, mContext.getString(R.string.ringtone_moto)
					, String.valueOf(R.raw.motorola_modat)
					, "audio/mp3")
				&& addRingtoneToManager("monty_als.mp3"
					, mContext.getString(R.string.ringtone_monty_als)
					, String.valueOf(R.raw.monty_als)
					, "audio/mp3")
				&& addRingtoneToManager("monty_bls.mp3"
					, mContext.getString(R.string.ringtone_monty_bls)
					, String.valueOf(R.raw.monty_bls)
					, "audio/mp3")
				&& addRingtoneToManager("monty_engine.mp3"
					, mContext.getString(R.string.ringtone_monty_engine)
					, String.valueOf(R.raw.monty_engine)
					, "audio/mp3")
				&& addRingtoneToManager("monty_star.mp3"
					, mContext.getString(R.string.ringtone_monty_star)
					, String.valueOf(R.raw.monty_star)
					, "audio/mp3")
				&& addRingtoneToManager("nz_callout.mp3"
					, mContext.getString(R.string.ringtone_nz_callout)
					, String.valueOf(R.raw.nz_callout)
					, "audio/mp3")
				&& addRingtoneToManager("nz_firesiren.mp3"
					, mContext.getString(R.string.ringtone_nz_firesiren)
					, String.valueOf(R.raw.nz_firesiren)
					, "audio/mp3")
				&& addRingtoneToManager("nz_txtalert.mp3"
					, mContext.getString(R.string.ringtone_nz_txtalert)
					, String.valueOf(R.raw.nz_txtalert)
					, "audio/mp3")
				&& addRingtoneToManager("powercall.mp3"
					, mContext.getString(R.string.ringtone_powercall)
					, String.valueOf(R.raw.powercall)
					, "audio/mp3")
				&& addRingtoneToManager("recall.mp3"
					, mContext.getString(R.string.ringtone_recall)
					, String.valueOf(R.raw.recall)
					, "audio/mp3")
				&& addRingtoneToManager("stationbuzz.mp3"
					, mContext.getString(R.string.ringtone_stationbuzz)
					, String.valueOf(R.raw.stationbuzz)
					, "audio/mp3")
				&& addRingtoneToManager("three_beep.mp3"
					, mContext.getString(R.string.ringtone_three_beep)
					, String.valueOf(R.raw.three_beep)
					, "audio/mp3")
				&& addRingtoneToManager("twotone.mp3"
					, mContext.getString(R.string.ringtone_twotone)
					, String.valueOf(R.raw.twotone)
					, "audio/mp3")
				&& addRingtoneToManager("soft_alert1.mp3"
					, mContext.getString(R.string.ringtone_softstart_alert)
					, String.valueOf(R.raw.soft_alert1)
					, "audio/mp3")
				&& addRingtoneToManager("soft_cadpage.mp3"
					, mContext.getString(R.string.ringtone_softstart_cadpage)
					, String.valueOf(R.raw.soft_cadpage)
					, "audio/mp3")
				&& addRingtoneToManager("soft_fastbeep_long.mp3"
					, mContext.getString(R.string.ringtone_softstart_fastbeep_long)
					, String.valueOf(R.raw.soft_fastbeep_long)
					, "audio/mp3")
				&& addRingtoneToManager("soft_twotone.mp3"
					, mContext.getString(R.string.ringtone_softstart_twotone)
					, String.valueOf(R.raw.soft_twotone)
					, "audio/mp3")
				&& addRingtoneToManager("soft_box_alarm.mp3"
					, mContext.getString(R.string.ringtone_softstart_box_alarm)
					, String.valueOf(R.raw.soft_box_alarm)
					, "audio/mp3");

			Log.i(TAG, "Finished Loading Ringtones");

			// A failure stores 0, so the next version check reports the ringtones as not loaded.
			setRingtonesLoaded(ringtonesLoaded);
		} catch (Exception ex) {
			// An exception skips setRingtonesLoaded, so the previously stored value stays in
			// place.
			Log.e(TAG, "Could not load Ringtones: " + ex.toString());
		}
	}

}
