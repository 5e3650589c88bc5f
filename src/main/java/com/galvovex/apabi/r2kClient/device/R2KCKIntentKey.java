/*
 * Collects fixed key strings for paper, period, resource type and file values so that writers and
 * readers share one spelling. Lookups are exact, and "papername" is all lower case, unlike the
 * camel-case keys.
 */
package com.galvovex.apabi.r2kClient.device;

public class R2KCKIntentKey {

	/** 报纸名称 */
	public static final String PAPER_NAME = "papername";

	/** 报纸标识 */
	public static final String PEPER_ID = "paperId";

	/** 期次访问url */
	public static final String PERIOD_URL = "periodUrl";

	/** 期次时间 */
	public static final String PERIOD_TIME = "periodTime";

	/** 期次ID */
	public static final String PERIOD_ID = "periodId";

	/** 资源类型 */
	public static final String RESOURCE_TYPE = "resourceType";

	/** 文件UID */
	public static final String FILE_UID = "fileUID";

}
