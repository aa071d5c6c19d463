/*
 * Plain holder for one promo entry: a foreground bitmap, a background bitmap and five strings,
 * filled by DBhelper when it reads a row and then read by ExitAd and by DBhelper's insert.
 */
package com.minemex.threehundredpluseffects;

import android.graphics.Bitmap;

public class Employee {
	private Bitmap bg1;
	private Bitmap bmp;
	private String name;
	private String desc;
	private String LINK;
        private String install;
	private String size;

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}

	/**
	 * The first bitmap becomes bmp, returned by getBitmap, and the second becomes bg1; DBhelper
	 * passes the photo column first and the bg column second.
	 */
	public Employee(Bitmap bmp, Bitmap bg1, String name, String desc,
			String LINK,String install, String size) {
		this.bg1 = bg1;
		this.bmp = bmp;
		this.name = name;
		this.desc = desc;
		this.size = size;
		this.LINK = LINK;
		this.setInstall(install);

	}

	public Bitmap getBg1() {
		return bg1;
	}

	public void setBg1(Bitmap bg1) {
		this.bg1 = bg1;
	}

	public Bitmap getBitmap() {
		return bmp;
	}

	public String getName() {
		return name;
	}

	public String getDesc() {
		return desc;
	}

	public String getLINK() {
		return LINK;
	}

	public void setLINK(String lINK) {
		LINK = lINK;
	}

	public  String getInstall() {
		return install;
	}

	public void setInstall(String install) {
		this.install = install;
	}

}
