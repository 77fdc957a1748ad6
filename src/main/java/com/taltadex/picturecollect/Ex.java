package com.taltadex.picturecollect;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Base64;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.taltadex.picturecollect.tools.GeFunction;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Hashtable;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public abstract class Ex {

	private FileNavigationState fileNavigationState = null;

	@JavascriptInterface
	public FileNavigationState getFileNavigationState() {
		if (this.fileNavigationState == null) {
			this.fileNavigationState = new FileNavigationState();
		}
		return this.fileNavigationState;
	}

	/**
	 * Results of page fetches, keyed by the id the page supplies. An entry is replaced when the
	 * same id is reused. A Hashtable is used because the background task writes here while script
	 * calls read.
	 */
	private Map<String, HttpGetResult> asynchResults = new Hashtable<String, HttpGetResult>();

	public Ex() {
		StringBuilder sb = new StringBuilder();

		sb.append("c").append("o").append("m")
		  .append(".")
		  .append("s").append("o").append("f").append("t").append("e").append("s").append("k")
		  .append(".")
		  .append("p").append("i").append("c").append("t").append("u").append("r").append("e").append("c").append("o").append("l").append("l").append("e").append("c").append("t")
		;

		// getClass() gives the runtime subclass, so its package is checked, not this class's. For
		// example "a.b.Main" becomes "a.b".
		String actualPackage = getClass().getName();
		int last = actualPackage.lastIndexOf(".");
		actualPackage = actualPackage.substring(0, last);
		// finish() is called from inside this constructor, before any subclass field initialisers
		// have run.
		if (!actualPackage.equals(sb.toString())) {
			this.finish();
		}
	}

	@JavascriptInterface
	public boolean isEmpty(final String s) {
		return s == null || s.trim().length() == 0;
	}

	// Invokes a chain of three no-argument methods whose names are given Base64-encoded
	public String p(String m1, String m2, String m3) {
		// Returns "" if any lookup or call fails. Each named method must be public and take no
		// arguments, and the last one must return a String.
		String r = "";
		try {
			Object str = getClass().getMethod(new String(Base64.decode(m1, Base64.DEFAULT), "UTF-8")).invoke(this);
			Object cc = str.getClass().getMethod(new String(Base64.decode(m2, Base64.DEFAULT), "UTF-8")).invoke(str);
			r = (String) cc.getClass().getMethod(new String(Base64.decode(m3, Base64.DEFAULT), "UTF-8")).invoke(cc);
		} catch (final Exception e) {
			e.getStackTrace();
		}
		return r;
	}

	@JavascriptInterface
	public boolean getAndSaveWebFile(TaltadexFile dest, String urlFile, boolean setAutoextension) {

		HttpURLConnection urlConnection = null;
		FileOutputStream fos = null;
		InputStream in = null;
		boolean saved = false;

		try {
			/*
			 * Create a URL for the desired page
			 */
			URL url = new URL(urlFile);

			/*
			 * Open a connection to that URL
			 */
			urlConnection = (HttpURLConnection) url.openConnection();

			/*
			 * HttpURLConnection configuration
			 */
			urlConnection.setRequestMethod("GET");
			urlConnection.connect();
			
			// The extension comes from the content type, so "image/png" appends ".png" to the leaf
			// name in the same parent. A subtype holding '/' or '\' is skipped so the new name has
			// no path separator.
			if (setAutoextension) {
				String contentType = urlConnection.getContentType();
				if (contentType!= null && contentType.startsWith("image/")) {
					String ext = contentType.substring(6);
					if (ext.indexOf('/') < 0 && ext.indexOf('\\') < 0) {
						String fname = dest.getLeafName() + "." + ext;
						dest = dest.getParent();
						dest.append(fname);
					}
				}
			}

            // download the file
            fos = new FileOutputStream(dest.getFile());
            in = urlConnection.getInputStream();

            // The loop stops on a read of 0 as well as at end of stream (-1).
            byte data[] = new byte[1024];
            int count;
            while ((count = in.read(data)) > 0) {
                fos.write(data, 0, count);
            }
            saved = true;
        } catch (final Exception e) {
            Log.d("PictureCollect", e.getMessage(), e);
            // fos is set only once the file has been opened, so a partial download is deleted. A
            // failure before that point leaves any existing file untouched.
            if (fos != null) {
                dest.getFile().delete();
            }
        } finally {
            try {
                if (fos != null)
                    fos.close();
            } catch (final Exception e) {
                Log.d("PictureCollect", e.getMessage(), e);
            }
            try {
                if (in != null)
                    in.close();
            } catch (final Exception e) {
                Log.d("PictureCollect", e.getMessage(), e);
            }
            if (urlConnection != null) {
                try {
                    urlConnection.disconnect();
                } catch (final Exception e) {
                    Log.d("PictureCollect", e.getMessage(), e);
                }
            }
        }
        return saved;
    }

    private GeFunction HIDE_POPIN_ON_BACK = new GeFunction() {
		public void execute() {
            execJavascript("hidePopins();");
		}
	};

    protected abstract Context getContext();

    @JavascriptInterface
    public String getConfigValue(final String key) {
        final TaltadexFile configFile = TaltadexFile.getBaseFileAppInternal("config", false, getContext());
        final org.json.simple.JSONObject config = configFile.readJson();
        // Returns null when the file is missing or unreadable, or the key is absent.
        // saveConfigValue stores only Strings, which keeps the cast valid.
        return config == null ? null : (String)config.get(key);
    }

    @JavascriptInterface
    public void saveConfigValue(final String key, final String value) {
        final TaltadexFile configFile = TaltadexFile.getBaseFileAppInternal("config", false, getContext());
        // This is read-modify-write: if the file is missing or unreadable, a fresh object replaces
        // its content.
        org.json.simple.JSONObject config = configFile.readJson();
        if (config == null) {
            config = new org.json.simple.JSONObject();
        }
        config.put(key, value);
        configFile.writeJson(config);
    }

    private boolean popinDisplayed = false;

	public boolean isPopinDisplayed() {
		return this.popinDisplayed;
	}

	@JavascriptInterface
	public void setPopinDisplayed(boolean popinDisplayed) {
		this.popinDisplayed = popinDisplayed;
		// While a popin is shown, the back button runs hidePopins() in the page; clearing the flag
		// removes that handler.
		if (popinDisplayed == true) {
			setActionOnBackButton(this.HIDE_POPIN_ON_BACK);
		} else {
			setActionOnBackButton(null);
		}
	}

	protected abstract void notifyAsynchResultReady(String idAsynchOperation);

	@JavascriptInterface
	public HttpGetResult getAsynchResult(String idAsynchOperation) {
		return this.asynchResults.get(idAsynchOperation);
	}

	@JavascriptInterface
	public void handleAsynchOperation(String jsonParams) {
		try {
			JSONObject json = new JSONObject(jsonParams);
			String idAsynchOperation = json.getString("asynchOperationId");
			String operation = json.getString("asynchOperationType");
			if (operation.equals("getPage")) {
				getPage(json.getString("url"), idAsynchOperation, json.getString("userAgent"), null, null);
			}
		} catch (Exception e) {
			e.getStackTrace();
		}
	}

    /**
     * The closing quote is required here, which matches both charset="utf-8" and the end of
     * content="text/html; charset=utf-8". The header form below needs no quote.
     */
    private static final String CHARSET_IN_PAGE_REGEXP = "charset=\\\"?([\\w\\-]+)\\\"";

    private static final String CHARSET_IN_CONTENT_TYPE_REGEXP = "charset=\\\"?([\\w\\-]+)";

	/**
	 * result is null on the first call. Redirects call back in with the same result, so triedUrls
	 * accumulates across hops and a URL seen twice ends the chain as a failure. Each hop runs in
	 * its own AsyncTask and sends only the latest Set-Cookie.
	 */
	public void getPage(final String initialUrl, final String idAsynchOperation, final String userAgent, String initialCookies, HttpGetResult result) {
		final HttpGetResult resultHolder = result;

		AsyncTask<Object, Integer, Object> getPageAsync = new AsyncTask<Object, Integer, Object>() {
			protected Object doInBackground(Object... params) {
				HttpGetResult result = resultHolder;
				String url = initialUrl;
				if (result == null) {
					result = new HttpGetResult();
					result.setUrl(url);
				}

				// Stored before fetching, so getAsynchResult returns the in-progress object;
				// success stays false until set.
				Ex.this.asynchResults.put(idAsynchOperation, result);

				if (result.getTriedUrls().contains(url)) {
					result.setSuccess(false);
					notifyAsynchResultReady(idAsynchOperation);
					return null;
				} else {
					result.getTriedUrls().add(url);
				}
				InputStream in = null;
				HttpURLConnection urlConnection = null;

				try {
					URL urlObj = new URL(url);
					urlConnection = (HttpURLConnection) urlObj.openConnection();
					urlConnection.setReadTimeout(5000);
					urlConnection.addRequestProperty("User-Agent", userAgent);
					if (initialCookies != null) {
						urlConnection.addRequestProperty("Cookie", initialCookies);
					}

					int rspCode = urlConnection.getResponseCode();
					boolean success = rspCode == HttpURLConnection.HTTP_OK;
					boolean redirected = success == false && (rspCode == HttpURLConnection.HTTP_MOVED_TEMP || rspCode == HttpURLConnection.HTTP_MOVED_PERM || rspCode == HttpURLConnection.HTTP_SEE_OTHER);


					if (redirected) {
						url = urlConnection.getHeaderField("Location");
						result.setRedirectedUrl(url);
						String cookiesHeader = urlConnection.getHeaderField("Set-Cookie");
						urlConnection.disconnect();
						getPage(url, idAsynchOperation, userAgent, cookiesHeader, result);
						// Nothing is notified here; the task started for the next hop does that.
						return null;
					}

					if (!success) {
						urlConnection.disconnect();
						result.setSuccess(false);
						notifyAsynchResultReady(idAsynchOperation);
						return null;
					}


					String contentType = urlConnection.getContentType();
					if (contentType != null && contentType.indexOf("image/") == 0) {
						urlConnection.disconnect();
						result.setSuccess(false);
						notifyAsynchResultReady(idAsynchOperation);
						return null; // images are not read as page content
					}

					String enc = null;
					// A charset in the header wins. Otherwise the body is decoded as UTF-8 to look
					// for a declared charset, then decoded again with it.
					Matcher matcherContentType = Pattern.compile(CHARSET_IN_CONTENT_TYPE_REGEXP).matcher(contentType == null ? "" : contentType);
					if (matcherContentType.find()) {
						enc = matcherContentType.group(1);
					}

					in = urlConnection.getInputStream();

					ByteArrayOutputStream baos = new ByteArrayOutputStream();

					int readc;
					byte[] buffer = new byte[16384];
					while ((readc = in.read(buffer, 0, buffer.length)) != -1) {
						baos.write(buffer, 0, readc);
					}
					baos.flush();
					byte[] bytes = baos.toByteArray();
					baos.close();
					String content;
					if (enc != null) {
						// An unknown charset name throws and is caught below as a failure.
						content = new String(bytes, enc);
					} else {
						enc = "utf-8";
						content = new String(bytes, enc);
						Pattern patternCharset = Pattern.compile(CHARSET_IN_PAGE_REGEXP);
						Matcher matcher = patternCharset.matcher(content);
						if (matcher.find()) {
							enc = matcher.group(1);
							content = new String(bytes, enc);
						}
					}

					result.setData(content);

					result.setSuccess(true);

				} catch (Exception e) {
					result.setSuccess(false);
				}
				// Runs after both success and exceptions; the early returns above do their own
				// notification.
				try {
					if (in != null) {
						in.close();
					}
					if (urlConnection != null) {
						urlConnection.disconnect();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				notifyAsynchResultReady(idAsynchOperation);
				return "";
			}
		};
		getPageAsync.execute();
	}


	public abstract void finish();

	public abstract void loaded();

	public abstract void setActionOnBackButton(GeFunction f);

	public abstract void execJavascript(String js);
}
