package com.taltadex.picturecollect;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.Reader;
import java.io.Writer;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class TaltadexFile {

	private File file;

	public TaltadexFile(File file) {
		this.file = file;
	}

	public static TaltadexFile getBaseFileAppInternal(String name, boolean isDirectory, Context context) {
		File file = new File(context.getFilesDir(), name);
		if (isDirectory) {
			file.mkdirs();
		}
		return new TaltadexFile(file);
	}

	public File getFile() {
		return this.file;
	}

	public String getLeafName() {
		return this.file.getName();
	}

	public TaltadexFile getParent() {
		return new TaltadexFile(this.file.getParentFile());
	}

	public void append(String name) {
		this.file = new File(this.file, name);
	}

	public JSONObject readJson() {
		if (!this.file.exists()) {
			return null;
		}
		try (Reader reader = new FileReader(this.file)) {
			return (JSONObject) new JSONParser().parse(reader);
		} catch (Exception e) {
			Log.e("TaltadexFile", e.getMessage(), e);
			return null;
		}
	}

	public void writeJson(JSONObject json) {
		try (Writer writer = new FileWriter(this.file)) {
			json.writeJSONString(writer);
		} catch (Exception e) {
			Log.e("TaltadexFile", e.getMessage(), e);
		}
	}
}
