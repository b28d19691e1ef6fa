/*
 * Downloads a dictionary archive in the background, unpacks it into DictUtil.DICT_PATH, registers
 * it and restarts the app. doInBackground writes the URL to a timestamped temp zip with up to
 * three attempts and sends percent progress to the notification through onProgressUpdate. It then
 * checks entry paths, extracts the archive and refreshes the dictionary lists. Messages reach the
 * user as toasts through the static handler, and onPostExecute relaunches MainDictionaryActivity
 * and exits the process only when isSuccess is true.
 */
package com.ixverex.download.tasks;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.googlecode.mirezo.DictUtil;
import com.ixverex.powerdictionary.DictionaryInfo;
import com.ixverex.powerdictionary.MainDictionaryActivity;
import com.ixverex.powerdictionary.VocabularyDataSource;
import com.ixverex.powerdictionary.util.CommonUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.FileHeader;

public class DownloadTask extends AsyncTask<DictionaryInfo, Integer, Void> {
	private NotificationHelper mNotificationHelper;
	/**
	 * Synchronized because it is changed from the worker thread; doInBackground removes the
	 * dictionary's uId on its retry-exhausted, success and exception paths.
	 */
	public static Set<Integer> downloadingDicts = Collections.synchronizedSet(new HashSet<Integer>());
	private Context context;
	/**
	 * Built with the no-argument constructor, so it runs on the looper of the thread that
	 * initializes this class; each message's obj is shown as a long toast, or dropped when there
	 * is no app context.
	 */
	public static Handler handler = new Handler(){
        public void handleMessage(Message msg) {
            if (MainDictionaryActivity.getAppContext() != null) {
                Toast toast = Toast.makeText(MainDictionaryActivity.getAppContext(), (String)msg.obj, Toast.LENGTH_LONG);
                toast.show();
            }
        };
    };

	public DownloadTask(Context context) {
		mNotificationHelper = new NotificationHelper(context);
		this.context = context;
	}

	@Override
	protected void onPreExecute() {
		mNotificationHelper.createNotification();
	}
	
	/**
	 * Last percent sent to publishProgress; it starts at 0 and is not reset between attempts.
	 */
	private int progress = 0;
	/**
	 * Set only after a complete download and cleared again if extraction or registration throws;
	 * onPostExecute reads it.
	 */
	private boolean isSuccess = false;

	@Override
	protected Void doInBackground(DictionaryInfo... sDicts) {
		try {
			Message msgd = new Message();
			DownloadTask.downloadingDicts.remove(sDicts[0]);
			msgd.what = 1;
			msgd.obj = "You're downloading " + sDicts[0].getName();
			DownloadTask.handler.sendMessage(msgd);
			URL url = new URL(sDicts[0].getLink());
			int retry_time = 3;
			String tempFile = null;
			isSuccess = false;
			// An IOException from connecting, reading or writing starts the next of three
			// attempts; each attempt writes a new temp file named with the current milliseconds.
			for (int i = 0; i < retry_time; i++) {
				InputStream input = null;
				OutputStream output = null;
				try {
					URLConnection connection = url.openConnection();
					// This connection supplies only the content length; the bytes come from a
					// second stream opened by url.openStream().
					connection.connect();
					// this will be useful so that you can show a typical 0-100%
					// progress bar
					int fileLength = connection.getContentLength();

					// download the file
					input = new BufferedInputStream(url.openStream());
					long miliDate = new Date().getTime();
					tempFile = DictUtil.DICT_PATH + "temp_download_file_" + miliDate + ".zip";
					output = new FileOutputStream(tempFile);

					byte data[] = new byte[1024];
					long total = 0;
					int count;
					while ((count = input.read(data)) != -1) {
						total += count;
						// publishing the progress, when the server gave the length
						int curProgress = fileLength > 0 ? (int) (total * 100 / fileLength) : progress;
						// Publishes only when the percent changes, e.g. fileLength 2048 and total
						// 512 give 25; with an unknown length (not positive) the old value is kept
						// and nothing is published.
						if (progress != curProgress) {
							progress = curProgress;
							publishProgress(progress);
						}
						output.write(data, 0, count);
					}

					output.flush();
					output.close();
					input.close();
					isSuccess = true;
					break;
				} catch (IOException e) {
					continue;
				} finally {
					CommonUtil.close(input);
					CommonUtil.close(output);
				}
			}
			// After three failed attempts the task tells the user and returns without extracting;
			// the temp files stay until a later removeTempFiles call.
			if (isSuccess == false) {
				Message msg = new Message();
				DownloadTask.downloadingDicts.remove(sDicts[0].getuId());
				msg.what = 1;
				msg.obj = "You have unexpected problem with internet connection, please try to download "
						+ sDicts[0].getName() + " later";
				DownloadTask.handler.sendMessage(msg);
				return null;
			}

			// unzip files
			String destination = DictUtil.DICT_PATH;
			String password = "<zip-password>";
			try {
				ZipFile zipFile = new ZipFile(tempFile);
				if (zipFile.isEncrypted()) {
					zipFile.setPassword(password);
				}
				// Runs before extractAll so a bad entry path stops the install before anything is
				// extracted.
				checkEntries(zipFile, destination);
				zipFile.extractAll(destination);
				VocabularyDataSource vocaDataSource = new VocabularyDataSource(MainDictionaryActivity.getAppContext());
				vocaDataSource.open();
				vocaDataSource.createNewDictOrder(sDicts[0].getuId());
				vocaDataSource.close();
				DictUtil.INSTANCE.updateDownloadDictionaries();
				MainDictionaryActivity.updateActiveDictionaries();
				
				Message msg = new Message();
				msg.what = 1;
				msg.obj = sDicts[0].getName() + " is downloaded successfully";
				handler.sendMessage(msg);
				
				// Delayed by 3000 ms so it appears after the success toast.
				if(MainDictionaryActivity.isHasSecondLanguage()){
					Message msg1 = new Message();
					msg1.what = 1;
					msg1.obj = "We are supporting Vietnamese, please change lookup language in lookup result";
					handler.sendMessageDelayed(msg1, 3000);
				}
				
				removeTempFiles();
				DownloadTask.downloadingDicts.remove(sDicts[0].getuId());

			} catch (ZipException e) {
				// a broken or refused zip ends the task as a failure, in the catch below
				removeTempFiles();
				throw e;
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Nothing was installed: no restart, the busy entry is cleared and the user is told.
			isSuccess = false;
			DownloadTask.downloadingDicts.remove(sDicts[0].getuId());
			Message msg = new Message();
			msg.what = 1;
			msg.obj = sDicts[0].getName() + " could not be installed, please try to download it later";
			handler.sendMessage(msg);
		}
		return null;
	}

	@Override
	protected void onProgressUpdate(Integer... progress) {
		mNotificationHelper.progressUpdate(progress[0]);
	}

	@Override
	protected void onPostExecute(Void result) {
		mNotificationHelper.completed();
		// On success the activity is finished and a new MainDictionaryActivity is started from the
		// application context, which needs FLAG_ACTIVITY_NEW_TASK. System.exit(0) then ends the
		// process; a failure only updates the notification.
		if (isSuccess == true) {
			if (MainDictionaryActivity.instance != null) {
				MainDictionaryActivity.instance.finish();
			}
			Intent in = new Intent(MainDictionaryActivity.getAppContext(), MainDictionaryActivity.class);
			in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			in.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			MainDictionaryActivity.getAppContext().startActivity(in);
			System.exit(0);
		}

	}

	/**
	 * Rejects any entry whose canonical path is neither the destination nor inside it: with base
	 * /sd/dict, ../x.txt resolves to /sd/x.txt and throws. The trailing separator in basePrefix
	 * stops a sibling such as /sd/dictX/a from passing. A null header list passes unchecked.
	 */
	private static void checkEntries(ZipFile zipFile, String destination) throws ZipException, IOException {
		String base = new File(destination).getCanonicalPath();
		String basePrefix = base.endsWith(File.separator) ? base : base + File.separator;
		List<?> headers = zipFile.getFileHeaders();
		if (headers == null) {
			return;
		}
		for (Object header : headers) {
			String name = ((FileHeader) header).getFileName();
			String target = new File(base, name).getCanonicalPath();
			if (!target.equals(base) && !target.startsWith(basePrefix)) {
				throw new ZipException("Entry is outside the target folder: " + name);
			}
		}
	}

	/**
	 * Deletes every temp_download_file_*.zip in the folder, including leftovers from earlier
	 * failed runs; a failed delete is only printed to standard error.
	 */
	private void removeTempFiles() {
		File folder = new File(DictUtil.DICT_PATH);
		File[] files = folder.listFiles(new FilenameFilter() {

			@Override
			public boolean accept(File dir, String name) {
				return name.matches("temp_download_file_.*\\.zip");
			}
		});
		for (File file : files) {
			if (!file.delete()) {
				System.err.println("Can't remove " + file.getAbsolutePath());
			}
		}
	}

}
