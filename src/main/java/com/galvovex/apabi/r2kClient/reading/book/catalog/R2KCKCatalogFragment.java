/*
 * Shows a book's catalog in a list and returns a result to the activity that hosts it.
 * onCreateView reads the intent extras, chooses page or chapter labels by file type, builds the
 * adapter and loads the top level of the tree. When extraction is enabled, a button starts,
 * cancels or clears a catalog task on the scene cached in R2KCKApplicationUtil, and the task's
 * callbacks drive the progress view and deliver the new tree. Choosing an entry finishes the host
 * activity with that position as the result. Back climbs one level, or at the top finishes without
 * a position.
 */
package com.galvovex.apabi.r2kClient.reading.book.catalog;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galvovex.apabi.r2kClient.R;
import com.galvovex.apabi.r2kClient.reading.book.R2KCKActivityCode;
import com.galvovex.apabikit.ApabiKitScene;
import com.galvovex.apabikit.def.CatalogCallback;
import com.galvovex.apabikit.def.CatalogData;
import com.galvovex.apabikit.def.PositionData;
import com.galvovex.apabikit.domain.FileTypeRecognizer;

import java.io.Serializable;

public class R2KCKCatalogFragment extends Fragment implements R2KCKCatalogDelegate, CatalogCallback {
	/**
	 * 当前的主Activity，返回阅读界面时用于设置结果并结束
	 */
	public static Activity activity;
	/**
	 * Static, like activity, so the static catalogBack can reach it; onDestroy clears both only
	 * when they still belong to this fragment's activity.
	 */
	private static R2KCKCatalogAdapter catalogApt;
	private ListView catalogLv;
	private TextView titleV;
	private CatalogData catalogData;
	private View rootView;
	private boolean hasExtract;
	private int fileType;
	private Button operateBtn;
	/**
	 * True from onCatalogStart until onCatalogEnd; onDestroy uses it to cancel a task that is
	 * still running.
	 */
	private boolean catalogStart;
	private LinearLayout loadingLayout;
	private ProgressBar loadingProgress;
	private TextView loadingText;
	/**
	 * True only while the loading layout is shown; the operate button takes this to mean a task is
	 * running and cancels it.
	 */
	private boolean catalogProgressVisible;
	private ApabiKitScene scene;
	private int curPage;// 当前页

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// 获得当前Activity
		activity = getActivity();

		// 获得布局
		rootView = inflater.inflate(R.layout.fragment_catalog, container, false);

		// 添加返回按钮的响应函数
		ImageButton backBtn = (ImageButton) rootView.findViewById(R.id.back_btn);
		// The on-screen back button and the static catalogBack share the same climb-or-finish
		// behaviour.
		backBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				catalogBack();
			}
		});

		// 获取Bundle中的额外信息
		getExtra();

		// 如果需要提取目录，则初始化提取目录模块
		if (hasExtract)
			initExtactCatalogView();
		// 获取目录列表
		catalogLv = (ListView) rootView.findViewById(R.id.view_catalog_list);
		
		// 获取目录标题
		titleV = (TextView) rootView.findViewById(R.id.view_catalog_title);

		// 根据文件类型获取在前面显示的字段
		String prefixContent = null;
		String suffixContent = null;

		switch (fileType) {
		// CEBX has no statements and falls through, so CEBX and PDF both get page labels.
		case FileTypeRecognizer.TYPE_CEBX:

		case FileTypeRecognizer.TYPE_PDF:
			prefixContent = getResources().getString(
					R.string.front_page_number_text);
			suffixContent = getResources().getString(R.string.symbol_page);
			break;

		// EPUB gets chapter labels; other file types keep both labels null, so rows show no
		// description.
		case FileTypeRecognizer.TYPE_EPUB:
			prefixContent = getResources().getString(
					R.string.front_chapter_number_text);
			suffixContent = getResources().getString(R.string.symbol_chapter);
			break;

		default:
			break;
		}

		// This is -1 when the intent has no highlightIndex; the adapter compares it with entry
		// indexes to choose the highlighted row.
		curPage = this.getActivity().getIntent()
				.getIntExtra("highlightIndex", -1);
		// 构造目录显示的适配器
		catalogApt = new R2KCKCatalogAdapter(getActivity().getApplicationContext(), this, prefixContent, suffixContent, curPage);
		// 设置目录适配器
		catalogLv.setAdapter(catalogApt);
		// 设置目录数据
		catalogApt.setSource((catalogData == null ? null : catalogData
				.getChildren()));
		return rootView;
	}

	/**
	 * 目录的返回：有上级目录时返回上一级，否则回到阅读界面
	 */
	public static void catalogBack() {
		// Climbs one level while a sub-level is shown; at the top level, or when no adapter
		// exists, it finishes the host activity.
		if (catalogApt != null && catalogApt.hasParent())
			catalogApt.invalidateParent();
		else
			backToReadingWithOldPos();
	}

	/**
	 * 初始化提取目录布局
	 */
	public void initExtactCatalogView() {
		initExtarctCatalogButton();
		initExtarctCatalogProgress();
	}

	/**
	 * 初始化提取目录按钮
	 */
	public void initExtarctCatalogButton() {
		// 获取提取按钮
		operateBtn = (Button) rootView
				.findViewById(R.id.btn_operate_catalog);
		// The button appears only when extraction is enabled, and its label starts as "清除" (clear)
		// when a catalog came with the intent.
		operateBtn.setVisibility(View.VISIBLE);
		if (catalogData != null)
			operateBtn.setText("清除");
		operateBtn.setOnClickListener(new Button.OnClickListener()
		{

			@Override
			public void onClick(View v) 
			{
				// A tap does nothing without a cached scene. Branches are tested in order: a
				// visible progress bar cancels the running task, existing data is cleared, and
				// otherwise a new task is started.
				if(scene != null) 
				{
					if (loadingProgress != null && catalogProgressVisible)
					{
						scene.cancleCatalogTask();
						operateBtn.setText("提取");
					} 
					else if(catalogApt != null && catalogApt.hasCatalogData())
					{
						cleanCatalog();
						operateBtn.setText("提取");
					} 
					else if(catalogApt != null && !catalogApt.hasCatalogData())
					{
						// This fragment is passed as the CatalogCallback, so progress, start, end
						// and the result tree come back through the methods below.
						scene.startCatalogTask(R2KCKCatalogFragment.this);
						operateBtn.setText("清除");
					}
					else
					{
						// Reached only when catalogApt is null.
						operateBtn.setText("提取");
					}
				}

			}
		});
	}
	
	/**
	 * 清除目录数据
	 */
	private void cleanCatalog()
	{
		// A null source makes the count zero and hasCatalogData false, so the next tap starts
		// extraction.
		catalogApt.setSource(null);
		catalogApt.notifyDataSetChanged();
	}

	/**
	 * 初始化提取目录进度条
	 */
	private void initExtarctCatalogProgress() {
		loadingLayout = (LinearLayout) rootView
				.findViewById(R.id.loading_indicator);
		loadingText = (TextView) rootView
				.findViewById(R.id.loading_text);
		loadingProgress = (ProgressBar) rootView
				.findViewById(R.id.loading_progress);
	}

	/**
	 * 获取额外的信息，如是否需要提取目录，当前阅读的文件类型，目录数据等
	 */
	private void getExtra() {
		// 获取目录数据
		Serializable catalog = getActivity().getIntent().getExtras()
				.getSerializable("CatalogData");
		// A missing extra, or one that is not a CatalogData, leaves catalogData null, and the list
		// then starts empty.
		if (catalog != null && catalog instanceof CatalogData) {
			catalogData = (CatalogData) catalog;
		}
		// 获取是否需要提取目录的标示
		hasExtract = getActivity().getIntent().getExtras()
				.getBoolean("HasExtract");

		fileType = getActivity().getIntent().getExtras().getInt("fileType");

		if(hasExtract)
		{
			// The scene is fetched only when extraction is enabled, so the operate button and the
			// cancel in onDestroy act only in that case.
			scene = R2KCKApplicationUtil.getInstance().getScene();
		}
	}

	/**
	 * 不带新位置信息回到阅读界面
	 */
	public static void backToReadingWithOldPos() {
		// Ends with the back result code and no intent, so the reader gets no new position.
		activity.setResult(R2KCKActivityCode.RESULTCODE_CATALOG_BACK2LASTSCENE, null);
		activity.finish();
	}

	/**
	 * 设置进度，用于刷新当前的提取进度
	 */
	@Override
	public void onUpdate(float percent) {
		if (loadingProgress != null && loadingText != null) {
			// percent is treated as a fraction, and the int cast truncates it: 0.375 becomes 37
			// and is shown as "37%".
			int progress = (int) (percent * 100);
			loadingProgress.setProgress(progress);
			loadingText.setText(String.valueOf(progress) + "%");
		}
	}

	/**
	 * 设置已经开始提取目录
	 */
	@Override
	public void onCatalogStart() {
		catalogStart = true;
		// The progress flag is set only when the loading layout exists, which happens only after
		// initExtactCatalogView has run.
		if (loadingLayout != null) {
			loadingLayout.setVisibility(View.VISIBLE);
			catalogProgressVisible = true;
		}
	}

	/**
	 * 设置提取目录已经结束
	 */
	@Override
	public void onCatalogEnd() {
		catalogStart = false;
		if (loadingLayout != null) {
			loadingLayout.setVisibility(View.GONE);
			catalogProgressVisible = false;
		}
	}

	/**
	 * 回调目录信息
	 */
	@Override
	public void onCatalogResult(CatalogData root) {
		// Replaces the whole tree and shows its top level, even if a sub-level was open.
		this.catalogData = root;
		catalogApt.setSource(catalogData == null ? null : catalogData
				.getChildren());
		catalogApt.notifyDataSetChanged();
	}

	/**
	 * 带目录位置回到阅读界面
	 */
	@Override
	public void getReadyForCatalogOpen(PositionData pd) {
		// Only positions with index > 0 close the catalog, or index 0 in a TXT book (a byte offset).
		// A null position or any other index leaves it open.
		if (pd != null && (pd == null || pd.index > 0 || (fileType == FileTypeRecognizer.TYPE_TXT && pd.index == 0))) {
			Intent intent = new Intent();
			intent.putExtra("PositionData", pd);
			getActivity().setResult(R2KCKActivityCode.RESULTCODE_CATALOG_BACK2LASTSCENE,
					intent);

			getActivity().finish();
		}
	}

	@Override
	public void updateTitle(String title) {
		if (titleV != null) {
			// A null title shows the literal "目录" (catalog).
			if (title == null) {
				titleV.setText("目录");
			} else {
				R2KCKTextAutoFitter helper = new R2KCKTextAutoFitter();
				// Titles over 12 characters are first cut to 11 plus "...", then fitted to the
				// view width; a 15-character title becomes 14 characters before fitting.
				if (title.length() > 12)
					title = title.substring(0, 11) + "...";
				// init fails when the view width is 0, as it is before layout, and the pre-cut
				// title is then shown as it is.
				if (!helper.init(titleV.getWidth(), titleV.getTextSize())) {
					titleV.setText(title);
					return;
				}
				title = helper.getFitStr(title);
				titleV.setText(title);
			}
			titleV.invalidate();
		}
	}

	@Override
	public void onDestroy() {
		// Stops a running extraction so that it does not keep working after this fragment is gone.
		if (catalogStart && scene != null) {
			scene.cancleCatalogTask();
		}
		// The static references are cleared only if they were not already replaced by another
		// fragment's activity.
		if (activity == getActivity()) {
			activity = null;
			catalogApt = null;
		}
		super.onDestroy();
	}

}
