/*
 * Width limits as float constants: 1.0f at the least, 10.0f at the most.
 */
package com.galvovex.apabikit.def;

/**
 * 下划线、删除线线宽的取值范围
 */
public class DefaultValues {
	public static final float MIN_WIDTH = 1.0f;
	public static final float MAX_WIDTH = 10.0f;
}
