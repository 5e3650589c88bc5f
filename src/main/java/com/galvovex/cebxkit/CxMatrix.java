package com.galvovex.cebxkit;

/**
 * Transform filled by CEBXGraphicRefWrapper.GetMatrix; no member is read.
 */
public class CxMatrix {
}
