package com.galvovex.apabi.r2kClient.api.paper;

/**
 * Interface fields are implicitly public static final, so implementers see SUCCESS and FAIL
 * directly.
 */
public interface R2KCKAsyncTaskCallBack
{
	/**
	 * 成功
	 */
	final static int SUCCESS = 0;
	/**
	 * 失败
	 */
	final static int FAIL = -1;
	/**
	 * 异步操作之前
	 */
	public void onPreExecute();
	/**
	 * 异步操作之后
	 * @param result结果返回值
	 */
	public void onPostExecute(int result);
}
