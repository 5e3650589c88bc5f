/*
 * Uploads the collected agent log on a background thread. It first sends any backup left from an
 * earlier run, then renames the current log to the backup name and sends that. A backup is deleted
 * only when the upload returns a non-null result, so a failed upload leaves it for the next
 * execute.
 */
package com.galvovex.apabi.r2kClient.agent;

import android.util.Log;

import java.io.File;

import org.apache.commons.io.FileUtils;

public class R2KCKAgentJob {
	public static void execute() {
		new Thread() {
			@Override
			public void run() {
				Log.e("agent", "run");
				// The upload URL is the server URL followed by the agent path, with org id and
				// device id as query parameters.
				String uploadUrl = R2KCKAgent.AGENT_CONFIG.getServerUrl()
						+ "/r2k/api/agent?orgid=" + R2KCKAgent.AGENT_CONFIG.getOrgId()
						+ "&&deviceid=" + R2KCKAgent.AGENT_CONFIG.getDeviceId();
				String agentFilePath = R2KCKAgent.getAgentFilePtah();
				String receiverFilePath = R2KCKFileUtil.changeFileName(R2KCKAgent.getAgentFilePtah(),"-bak.txt");
				// Sending the old backup first clears the backup slot, so the rename that follows
				// can succeed.
				uploadR2klog(uploadUrl, receiverFilePath);
				renameAgentFile(agentFilePath, receiverFilePath);
				uploadR2klog(uploadUrl, receiverFilePath);
			}
		}.start();

	}
	private static void uploadR2klog(String uploadUrl, String receiverFilePath) {
		if (R2KCKFileUtil.isExists(receiverFilePath)) {
			Log.e("agent", "file is " + receiverFilePath);
			String jsonResult = null;
			String zipPath=R2KCKFileUtil.changeFileName(receiverFilePath, ".zip");
			try {
				jsonResult = R2KCKHttpUtils.upload(uploadUrl,
						receiverFilePath);
					
			} catch (Exception e) {
				// Any zip file at the derived path is deleted in every outcome.
				FileUtils.deleteQuietly(new File(zipPath));
				e.printStackTrace();
			}
			if (jsonResult != null) {
				System.out.println(jsonResult);
				FileUtils.deleteQuietly(new File(receiverFilePath));
			}
			FileUtils.deleteQuietly(new File(zipPath));
		} else {
			Log.e("agent", "file not ");
		}
	}
	private static void renameAgentFile(String angetFilePath,
			String angetFileBakPath) {

		if (R2KCKFileUtil.isExists(angetFilePath)) {
			File agentFile = new File(angetFilePath);
			// The rename happens only when no backup exists, so an unsent backup is never
			// replaced. Until then, new events keep going into the current log.
			if (!R2KCKFileUtil.isExists(angetFileBakPath)) {
				agentFile.renameTo(new File(angetFileBakPath));
				Log.e("agent",
						"renameTo success" + angetFilePath + "....."
								+ angetFileBakPath);
			} else {
				Log.e("agent", "存在未回传文件" + angetFileBakPath);
			}
		} else {
			Log.e("agent", "文件不存在" + angetFilePath);
		}
	}
}
