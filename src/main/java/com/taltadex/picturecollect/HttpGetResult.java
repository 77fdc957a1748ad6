package com.taltadex.picturecollect;

import android.webkit.JavascriptInterface;

import java.util.ArrayList;
import java.util.List;

/**
 * Shared between the background fetch and the page. triedUrls holds every URL requested in one
 * redirect chain, to detect loops.
 */
public class HttpGetResult {

	private String data;
	
    @JavascriptInterface
    public String getData() {
		return data;
	}

	public String getRedirectedUrl() {
		return redirectedUrl;
	}

	public List<String> getTriedUrls() {
		return triedUrls;
	}

	@JavascriptInterface
	public boolean isSuccess() {
		return success;
	}

	public void setData(final String data) {
		this.data = data;
	}

	public void setRedirectedUrl(final String redirectedUrl) {
		this.redirectedUrl = redirectedUrl;
	}

	public void setSuccess(final boolean success) {
		this.success = success;
	}

	private boolean success = false;

	private String redirectedUrl = null;

    public String getUrl() {
        return url;
    }

    public void setUrl(final String url) {
        this.url = url;
    }

    private String url;

    private List<String> triedUrls = new ArrayList<String>();

    @JavascriptInterface
    public String getFinalUrl() {
        // The last redirect target, or the requested URL when there was no redirect.
        return this.redirectedUrl != null ? this.redirectedUrl : url;
    }

}
