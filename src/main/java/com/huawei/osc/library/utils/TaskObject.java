package com.huawei.osc.library.utils;

import android.os.AsyncTask;
import android.os.Handler;

/**
 * Base task meant to be subclassed. cancelTask only sets a flag and does not call
 * AsyncTask.cancel, so the work has to check isCancel() itself.
 */
public class TaskObject extends AsyncTask<String, Object, Object> {
	/**
	 * Tag字段
	 */
	private static final String TAG = "---TaskObject---";

	/**
	 * 参数
	 */
	protected String params = null;

	/**
	 * 取消
	 */
	protected boolean isCancel = false;

	/**
	 * 处理对象
	 */
	private Handler mHandler = null;

	/**
	 * canceltask
	 * 结束任务
	 */
	public void cancelTask() {
		this.isCancel = true;
	}

	/**
	 * @return
	 * 获取任务状态
	 */
	public boolean isCancel() {
		return isCancel;
	}

	/**
	 * 获取参数
	 * 
	 * @return params
	 */
	public String getParams() {
		return params;
	}

	/**
	 * 参数
	 * 
	 * @param params
	 *            的参数
	 */
	public void setParams(String params) {
		this.params = params;
	}

	/**
	 * 设置消息处理对象
	 * 
	 * @param handler
	 *            信息处理
	 */
	public void setHandler(Handler handler) {
		this.mHandler = handler;
	}

	/**
	 * 在后台线程池中执行，执行一些耗时的操作
	 * 
	 * @param params
	 *            参数
	 */
	@Override
	protected Object doInBackground(String... params) {
		return null;
	}

	/**
	 * 在UI线程中执行，处理异步任务的结果
	 * 
	 * @param resultData
	 *            结果
	 */
	@Override
	protected void onPostExecute(Object resultData) {
		// Sends message 1 whatever the result was. The result itself is not passed to the handler.
		if (this.mHandler != null) {
			this.mHandler.sendEmptyMessage(1);
		}
	}
}
