package com.galvovex.cebxkit;

/**
 * DRM information filled by CEBXFileWrapper.getDocDRMInfo; no member is read.
 */
public class XekDRMInfo {
}
