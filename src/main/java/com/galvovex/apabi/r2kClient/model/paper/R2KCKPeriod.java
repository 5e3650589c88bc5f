/*
 * A plain issue record whose fields are read directly. The fixed serialVersionUID keeps serialized
 * copies readable as long as the fields do not change.
 */
package com.galvovex.apabi.r2kClient.model.paper;

import com.lidroid.xutils.db.annotation.Table;

import java.io.Serializable;

/**
 * One issue of a newspaper. publishedDate keeps the server's text.
 */
@Table(name = "Period")
public class R2KCKPeriod implements Serializable {
	private static final long serialVersionUID = 1L;

	public String id;
	public String name;
	public String icon;
	public String link;
	public String publishedDate;
	public String paperId;

	public String getId() {
		return id;
	}

	public String getPaperId() {
		return paperId;
	}
}
