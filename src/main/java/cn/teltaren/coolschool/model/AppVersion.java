/*
 * Holds the reply of system/update: the newest version string, a description and a download
 * address. It is a plain bean, and nothing in it compares versions.
 */
package cn.teltaren.coolschool.model;

import java.io.Serializable;

/**
 * Latest version of the app on the server. version is dotted numbers, e.g. "1.2.3".
 */
public class AppVersion implements Serializable {
	private static final long serialVersionUID = -1480763675788069172L;
	private String version;
	private String intro;
	private String url;

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getIntro() {
		return intro;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

}
