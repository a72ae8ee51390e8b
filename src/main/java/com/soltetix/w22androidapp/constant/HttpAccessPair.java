/*
 * Pairs a URL with the name/value parameters to post to it; both are set through setters after the
 * empty constructor and stay null until then.
 */
package com.soltetix.w22androidapp.constant;

import java.util.List;

import org.apache.http.NameValuePair;

/**
 * A request for HttpAsynctask: the URL and its POST parameters.
 */
public class HttpAccessPair {

	private String url;
	private List<NameValuePair> pairList;

	public HttpAccessPair() {
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public List<NameValuePair> getPairList() {
		return pairList;
	}

	public void setPairList(List<NameValuePair> pairList) {
		this.pairList = pairList;
	}

}
