/*
 * Mutable holder for a uid's identity, filled field by field through its setters. getName and
 * getPackageName are the values read back.
 */
package com.bralelix.wakelockdetector.stats;

/**
 * Who a uid is: its name and, for a single-package uid, the package.
 */
public final class AppInfo
{
	private int						uid;
	private String					name;
	private String					packageName;
	private boolean					singlePackage;

	public void setUid(int uid)
	{
		this.uid = uid;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getPackageName()
	{
		return packageName;
	}

	public void setPackageName(String packageName)
	{
		this.packageName = packageName;
	}

	public void setSinglePackage(boolean singlePackage)
	{
		this.singlePackage = singlePackage;
	}
}
