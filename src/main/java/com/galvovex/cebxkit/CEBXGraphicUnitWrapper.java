/*
 * Wraps a native graphic-unit handle and queries it for other interfaces by numeric ID. The
 * base-unit and video IDs come from native getters and are passed to nativeQueryInterface, and a
 * nonzero result is wrapped in the matching type, otherwise null. GetFile creates a cache
 * directory if needed and returns the path that native code gives for it.
 */
package com.galvovex.cebxkit;

import java.io.File;

public class CEBXGraphicUnitWrapper {
    private long xekGraphicUnit;

    public CEBXGraphicUnitWrapper(long xekGraphicUnit) {
        this.xekGraphicUnit = xekGraphicUnit;
    }
    
    public CEBXVideoWrapper queryInterfaceVideo() {
        CEBXVideoWrapper videoWrapper = null;
        // The interface ID is fetched from native code on every call, not cached on the Java side.
        long xekVideo = nativeQueryInterface(getXEK_IID_Video());
        if (0 != xekVideo) {
            videoWrapper = new CEBXVideoWrapper(xekVideo);
        }
        return videoWrapper;
    }
    
    public CEBXBaseUnitWrapper queryInterfaceBaseUnit() {
        CEBXBaseUnitWrapper baseUnitWrapper = null;
        long xekBaseUnit = nativeQueryInterface(getXEK_IID_BaseUnit());
        if (0 != xekBaseUnit) {
            baseUnitWrapper = new CEBXBaseUnitWrapper(xekBaseUnit);
        }
        return baseUnitWrapper;
    }
    
    public int getXEK_IID_BaseUnit() {
        return nativeGetXEK_IID_BaseUnit();
    }
    
    public int getXEK_IID_Video() {
        return nativeGetXEK_IID_Video();
    }
    
    /**
     * Synchronized on this wrapper, so two threads on the same unit do not run it at once. A null
     * or empty cacheDir returns null without any native call.
     */
    public synchronized String GetFile(String cacheDir) {
    	String videoPath = null;
    	if(cacheDir != null && cacheDir.length() != 0){
        	File dir = new File(cacheDir);
        	if(!dir.exists()){
        		dir.mkdirs();
        	}
            videoPath = nativeGetFile(cacheDir);
    	}
        return videoPath;
    }
    
    private native String nativeGetFile(String cacheDir);
    
    private native long nativeQueryInterface(int iid);
    
    private native int nativeGetXEK_IID_BaseUnit();
    
    private native int nativeGetXEK_IID_Video();
}
