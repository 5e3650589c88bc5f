/*
 * Picks one of two fragments from the launch extra and, in catalog mode, sends the back key to the
 * catalog fragment instead of closing.
 */
package com.galvovex.apabi.r2kClient.reading.book.bookmark;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.Window;

import com.galvovex.apabi.r2kClient.R;
import com.galvovex.apabi.r2kClient.reading.book.catalog.R2KCKCatalogFragment;

/**
 * 目录与书签界面：按启动参数type（"catalog"为目录，"label"为书签）显示对应的Fragment，
 * 选择结果由Fragment设置（书签101，目录104）后返回阅读界面
 */
public class R2KCKCatalogAndBookmarkActivity extends FragmentActivity {
	private boolean isCatalog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_catalogandbookmark);
		// Anything other than exactly "catalog", including a missing extra, shows the bookmark
		// fragment.
		isCatalog = "catalog".equals(getIntent().getStringExtra("type"));
		// After a recreation the fragment manager restores the fragment itself, so adding it again
		// would stack a second copy.
		if (savedInstanceState == null) {
			Fragment fragment = isCatalog ? new R2KCKCatalogFragment() : new R2KCKBookmarkFragment();
			getSupportFragmentManager().beginTransaction().add(R.id.catalogAndbookmark, fragment).commit();
		}
	}

	@Override
	public void onBackPressed() {
		// 目录：有上级目录时返回上一级，否则回到阅读界面
		if (isCatalog) {
			// The activity is not finished here; leaving it depends on catalogBack.
			R2KCKCatalogFragment.catalogBack();
		} else {
			super.onBackPressed();
		}
	}
}
