package com.galvovex.apabikit.view.txt;

import com.galvovex.apabikit.view.PageViewInitParam;

/**
 * A TXT page is initialized with its font size as well.
 */
public class TXTPageViewInitParam extends PageViewInitParam {
	public int fontSize;
}
