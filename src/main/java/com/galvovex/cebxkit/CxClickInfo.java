package com.galvovex.cebxkit;

/**
 * Click information filled by CEBXPageWrapper.CheckPointOnClickable; no member is read.
 */
public class CxClickInfo {
}
