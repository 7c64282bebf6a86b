package com.quatanor.updatesoftware.db;

/**
 * One row of the saved update list: its id and the package name.
 */
public class SQLiteData {

	private int id;
	private String pkName;

	/**
	 * The id stays 0 here, and addGroup writes only the package name.
	 */
	public SQLiteData(String pkName) {
		this.pkName = pkName;
	}

	SQLiteData(int id, String pkName) {
		this.id = id;
		this.pkName = pkName;
	}

	public int getId() {
		return id;
	}

	public String getPkName() {
		return pkName;
	}
}
