package com.galvovex.apabikit.domain.settings;

/**
 * 书架设置
 */
public class Bookshelf {
}
