/*
 * Empty interface that CustomDownloader implements; it declares no methods.
 */
package com.galvovex.apabi.r2kphone.menu;

public interface FileDownloadCenter {
}
