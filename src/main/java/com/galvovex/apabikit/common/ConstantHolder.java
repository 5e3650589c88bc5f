/*
 * Lazily created singleton whose checks count only strictly positive ids as valid: 42 passes,
 * while 0 and -1 both fail.
 */
package com.galvovex.apabikit.common;

/**
 * 常量规则：有效的群组ID和文件来源ID为正数，0为未设置，-1为无效
 */
public class ConstantHolder {
	private static ConstantHolder mInstance = null;

	public static synchronized ConstantHolder getInstance() {
		if (mInstance == null) {
			mInstance = new ConstantHolder();
		}
		return mInstance;
	}

	public boolean isValidGroupId(long groupId) {
		return groupId > 0;
	}

	public boolean isValidFileSourceId(int fileSourceId) {
		return fileSourceId > 0;
	}
}
