/*
 * Plain holder for one stored app row, filled by AppDatabase.queryApps from the cursor columns of
 * the same names.
 */
package com.elrotor.lordayyappa.livewallpaper;

public class AppItem {

	public void setDate(String date) {
		this.date = date;
	}

	/**
	 * Icon arrays hold the PNG bytes produced by AppsLoader.downloadIcon, or null when no icon tag
	 * was given or the download failed. The array is stored as passed.
	 */
	public void setAppIcon(byte[] appIcon) {
		this.appIcon = appIcon;
	}

	public byte[] getAppIcon() {
		return appIcon;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public void setSpecialIcon(byte[] specialIcon) {
		this.specialIcon = specialIcon;
	}

	public byte[] getSpecialIcon() {
		return specialIcon;
	}

	public String getAppName() {
		return appName;
	}

	public void setAppUrl(String url) {
		this.appUrl = url;
	}

	public String getAppUrl() {
		return appUrl;
	}

	private String appName;
	private String appUrl;
	private String date;
	private byte[] appIcon;
	private byte[] specialIcon;
}
