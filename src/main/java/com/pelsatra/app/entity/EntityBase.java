/*
 * Base class for local database entities, supplying the int id primary key, which is 0 until set.
 */
package com.pelsatra.app.entity;

import java.io.Serializable;

/**
 * 本地数据库实体的基类，id 为主键
 */
public class EntityBase implements Serializable {

	private int id;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}
}
