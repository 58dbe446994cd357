// Stand-in for the xUtils 2 library, which cannot be had here; written for this project from its callers.
package com.lidroid.xutils.db.sqlite;

/** A query of DbUtils: the entity class, and an optional condition "column op ?" with its value. */
public class Selector {

	private final Class<?> entityType;
	private String where;
	private String[] args = new String[0];

	private Selector(Class<?> entityType) {
		this.entityType = entityType;
	}

	public static Selector from(Class<?> entityType) {
		return new Selector(entityType);
	}

	/** op is an SQL comparison such as "="; the value goes in as a parameter. */
	public Selector where(String column, String op, Object value) {
		where = column + " " + op + " ?";
		// Null becomes the text "null" here; xUtils writes IS NULL for "=".
		args = new String[] { String.valueOf(value) };
		return this;
	}

	public Class<?> getEntityType() {
		return entityType;
	}

	/** The condition, or null for all rows. */
	public String getWhere() {
		return where;
	}

	public String[] getArgs() {
		return args;
	}
}
