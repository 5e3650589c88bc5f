package com.galvovex.apabi.r2kClient.reading.paper.controller;

/** 
 * 显示位置的任务信息.<br/>
 * 将任务信息放到此接口中，是为了提供完全独立的多任务处理(各种类型的都可进行处理).
 */
public interface R2KCKTaskInfo {
	/** 清除所有任务. */
	int CLEAR = 1;

	/** 停止该线程的所有任务. */
	int STOP = 0;

	/** 渲染任务. */
	int RENDER = 2;

	/** 不需要做处理. */
	int NONE = -1;

	/** 当前页. */
	int CUR = 3;

	/** 下一页. */
	int NEXT = 4;

	/** 前一页. */
	int PRE = 5;

	/** 刷新内容. */
	int REFRESH = 6;

	/**
	 * 返回任务类型.
	 * @return 任务类型
	 */
	int getTaskType();
}
