package com.galvovex.apabi.r2kClient.model.paper;

import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.annotation.Transient;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * A newspaper. A list reply gives it its latest issue (period); an issue reply gives the pages of
 * that issue; a period reply gives the issues of a date range, also keyed by published date.
 */
@Table(name = "Paper")
public class R2KCKPaper implements Serializable {
	private static final long serialVersionUID = 1L;

	public String id;
	public String name;
	public String iconUrl;
	public String link;
	public String lastperiod;
	@Transient
	public R2KCKPeriod period;
	@Transient
	public List<R2KCKPage> pages;
	@Transient
	public List<R2KCKPeriod> periods;
	@Transient
	public Map<String, R2KCKPeriod> dateOfPeriodMap;

	public void setId(String id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public void setLastperiod(String lastperiod) {
		this.lastperiod = lastperiod;
	}
}
