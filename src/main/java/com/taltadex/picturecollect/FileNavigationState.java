package com.taltadex.picturecollect;

import android.os.Environment;
import android.util.Log;
import android.webkit.JavascriptInterface;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Directory browser state for the page. It starts at the external storage root, and names passed
 * in are resolved against the current directory.
 */
public class FileNavigationState {

	
	private JSONObject getFileInfo(File file, boolean getPath) {
		
		JSONObject jsonFileObject = null;
		
		try {
			jsonFileObject = new JSONObject();
			jsonFileObject.putOpt("leafName", file.getName());
			jsonFileObject.putOpt("isDirectory", file.isDirectory());

			if (getPath) {
				jsonFileObject.putOpt("path", file.getCanonicalPath());
				
			}
		} catch (Exception e) {
			Log.e("TaltadexFile", e.getMessage(), e);
			// A null entry is left out of the listing.
			jsonFileObject = null;
		}
		
		return jsonFileObject;
		
	}
	
	private File currentDirectory;

	public FileNavigationState() {

		this.currentDirectory = Environment.getExternalStorageDirectory();

	}

	@JavascriptInterface
	public String getCurrentDirectoryContent() {
		
		String jsonString = null;
		
		try {
			
			JSONObject currentDirectoryInfoJSONObject;
			JSONObject currentFileInfoJSONObject;
			JSONArray filesJSONArray;
			JSONObject result = new JSONObject();
			
			currentDirectoryInfoJSONObject = this.getFileInfo(this.currentDirectory, true);
			result.put("currentDirectory", currentDirectoryInfoJSONObject);
			
			filesJSONArray = new JSONArray();
			File[] files = this.currentDirectory.listFiles();
			// listFiles gives null for a non-directory or an unreadable one; the listing is then
			// empty.
			if (files == null) {
				files = new File[0];
			}
			
			List<File> filesList = Arrays.asList(files);
			// Directories come first, then files, each group by name ignoring case. Sorting the
			// Arrays.asList view sorts the array itself.
			Collections.sort(filesList, new Comparator<File>() {

				public int compare(File file1, File file2) {
					if ((file1.isDirectory() && file2.isDirectory()) || ((!file1.isDirectory()) && (!file2.isDirectory()))) {
						return file1.getName().compareToIgnoreCase(file2.getName());
					} else {
						if (!file1.isDirectory()) {
							return 1;
						} 
						return -1;
					}
				}
				
			});
			
			for (File currentFile : filesList) { 
				
				currentFileInfoJSONObject = this.getFileInfo(currentFile, false);
				if (currentFileInfoJSONObject != null) {
					filesJSONArray.put(currentFileInfoJSONObject);
					
				}
				
			}
			
			result.put("files", filesJSONArray);
			
			jsonString = result.toString();
		} catch (Exception e) {
			Log.e("TaltadexFile", e.getMessage(), e);
		}
		
		
		
		// Null if building the JSON failed.
		return jsonString;
		
	}
	
	@JavascriptInterface
	public void goIn(String directoryName) {

		// The target is not checked for existence; up() or setCurrentDirectory move back.
		this.currentDirectory = new File(currentDirectory, directoryName);
		
	}
	
	@JavascriptInterface
	public boolean newFolder(String newFolderName) {
		
		boolean success = false;
		
		// The name is trimmed. Null, blank or already-existing names return false; on success the
		// state moves into the new folder.
		if (newFolderName != null) {
			newFolderName = newFolderName.trim();
			if (newFolderName.trim().length() != 0) {
				
				File newFileFolder = new File(this.currentDirectory, newFolderName);
				if (!newFileFolder.exists()) {
					try {
						success = newFileFolder.mkdir();
						if (success) {
							this.goIn(newFolderName);
						}
						
					} catch (Exception e) {
						e.getStackTrace();
					}
					
				}
			}
		}
		return success;
	}
	
	@JavascriptInterface
	public void up() {

		File parent = this.currentDirectory.getParentFile();
		
		// At the root there is no parent, so the directory stays unchanged.
		if (parent != null) {
			this.currentDirectory = parent;
		}
		
	}
	
	@JavascriptInterface
	public TaltadexFile getSelectedFile(String fileName) {

		return new TaltadexFile(new File(this.currentDirectory, fileName));

		
	}

	public TaltadexFile getCurrentDirectory() {

		return new TaltadexFile(this.currentDirectory);
		
	}

	@JavascriptInterface
	public void setCurrentDirectory(String path) {

		File newDirectory = new File(path);
		// Ignored unless the path is an existing directory.
		if (newDirectory.exists() && newDirectory.isDirectory()) {
			this.currentDirectory = newDirectory;
		}
	}
	
	
	

}
