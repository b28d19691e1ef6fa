/*
 * Checks a server for a newer learning word-group database and installs it in the dictionary
 * folder. checkUpdate starts an AsyncTask that fetches a version text and compares it with the
 * local version file. The task then downloads both files under names ending in "x" and renames
 * them over the live files only when both downloads arrived in full. A second line in the version
 * text can change the download base URL, which is stored as a preference. Errors are printed and
 * swallowed.
 */
package com.ixverex.powerdictionary.util;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.googlecode.mirezo.DictUtil;
import com.ixverex.powerdictionary.MainDictionaryActivity;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class LearningUpdateUtil {
	/**
	 * Fixed when the class loads, so a URL stored later by the task is used at once for the
	 * database download but reaches this version URL only after the class loads again.
	 */
	public static String VERSION_URL = PreferenceUtil.getURLPref() + "version"; 
	public static String LOCAL_LEARNING_WORD_GROUP = DictUtil.DICT_PATH + "word_groups.db";
	public static String LOCAL_VERSION = DictUtil.DICT_PATH + "version";
	
	/**
	 * Sends a POST and returns the body as a string, or null on an I/O or protocol error;
	 * DefaultHttpClient does not throw on an error status, so such a reply's body is returned too.
	 */
	public static String getResponseFromUrl(String url) {
	    String result = null;
	    try {
	        DefaultHttpClient httpclient = new DefaultHttpClient(); 
	        
	        HttpPost httpPost = new HttpPost(url); 
	        
	        HttpResponse httpResponse = httpclient.execute(httpPost);
	        HttpEntity httpEntity = httpResponse.getEntity();
	
	        result = EntityUtils.toString(httpEntity);
	
	    } catch (UnsupportedEncodingException e) {
	        e.printStackTrace();
	    } catch (ClientProtocolException e) {
	        e.printStackTrace();
	    } catch (IOException e) {
	        e.printStackTrace();
	    }
	
	    return result;
	}
	
	public static void checkUpdate() {
		new UpdateLearningDBTask().execute();
	}
	
	// AsyncTask
	public static class UpdateLearningDBTask extends AsyncTask<String, Integer, String>{
		
	 	    protected String doInBackground(String... urls) { 
				FileInputStream fis = null;
				BufferedReader br = null;
				try {
		 	    	String response = getResponseFromUrl(VERSION_URL);
		 	    	// A null reply ends the task before any local file is read or written.
		 	    	if (response == null) {
		 	    		return "unsuccess";
		 	    	}
		 	    	// The first line is expected as "name=number" and an optional second line as
		 	    	// "name=address"; for lines "v=7" and "u=<address>", the version is 7 and the
		 	    	// base URL preference becomes the address.
		 	    	String[] strs = response.split("\n");
		 	    	int version = Integer.parseInt(strs[0].split("=")[1]);
		 	    	if (strs.length > 1 && strs[1].trim().length() > 0) {
		 	    		// update the new address for downloading the learning database
		 	    		String url = strs[1].split("=")[1];
		 	    		PreferenceUtil.setURLPref(url);
		 	    	}
		 	    	// Stays -1 when no local version file exists, so any server version of 0 or
		 	    	// more triggers a download.
		 	    	int curVersion = -1;
		 	    	// get local version
					File f = new File(LOCAL_VERSION);
					if (f.exists()) {
						fis = new FileInputStream(f);

					    DataInputStream in = new DataInputStream(fis);
					    br = new BufferedReader(new InputStreamReader(in));
					    curVersion = Integer.parseInt(br.readLine().split("=")[1]);
					}
						
					boolean dVersion = false;
					boolean dDB = false;
					// Both files are fetched whenever the server version is newer; the version
					// file is downloaded again rather than written from the reply already in hand.
					if (version > curVersion) {
						dVersion = downloadUrl(VERSION_URL, LOCAL_VERSION + "x");					
						dDB = downloadUrl(PreferenceUtil.getURLPref() + "word_groups.db", LOCAL_LEARNING_WORD_GROUP + "x");
					}
					
					// The renames run only if both downloads matched their announced length, so a
					// partial download never replaces a live file.
					if (dVersion && dDB) {
						// rename files
						File sourceV = new File(DictUtil.DICT_PATH, "versionx");
						File destV = new File(DictUtil.DICT_PATH, "version");
						sourceV.renameTo(destV);
						
						File sourceDB = new File(DictUtil.DICT_PATH, "word_groups.dbx");
						File destDB = new File(DictUtil.DICT_PATH, "word_groups.db");
						sourceDB.renameTo(destDB);
						
						// toasts must be shown on the main thread
						new Handler(Looper.getMainLooper()).post(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(MainDictionaryActivity.getAppContext(), "Your learning database is updated", Toast.LENGTH_SHORT).show();
							}
						});
					}
					
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					try {
						if (fis != null) {
							fis.close();
						}
						if (br != null) {
							br.close();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
	            // This is also reached after a caught exception, so the result does not show
	            // whether an update happened.
	            return "success"; 
	        } 

	 	/**
	 	 * Copies the body to fileName in 1 KB chunks and returns true only when the byte count
	 	 * equals the Content-Length. An unknown length (-1) or a short read gives false, and the
	 	 * partial file stays on disk under its "x" name.
	 	 */
	 	private boolean downloadUrl(String url, String fileName) {
	 		boolean result = false;
	 		InputStream input = null;
	 		OutputStream output = null;
	 		try { 
	 		    URL dUrl = new URL(url); 

	 		    URLConnection conexion = dUrl.openConnection(); 
	 		    conexion.connect(); 

	 		    input = new BufferedInputStream(dUrl.openStream()); 
	 		    int lenghtOfFile = conexion.getContentLength(); 

	 		    output = new FileOutputStream(fileName); 

	 		    byte data[] = new byte[1024]; 
	 		    long total = 0; 
	 		    int count;
	 		    while((count = input.read(data)) != -1) { 
	 		        total+=count;
	 		        output.write(data, 0, count); 
	 		    } 
	 		    output.flush(); 
	 		    output.close(); 
	 		    input.close();
	 		    if (total == lenghtOfFile) {
	 		    	result = true;
	 		    }
	 		} catch (Exception e) {
	 			e.printStackTrace();
	 		} finally {
	 			CommonUtil.close(input);
	 			CommonUtil.close(output);
	 		}
	 		return result;
	 	}
	} 	

}
