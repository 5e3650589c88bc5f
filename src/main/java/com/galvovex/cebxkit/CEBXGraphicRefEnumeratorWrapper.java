/*
 * Steps through a page's graphic references with a native enumerator handle. MoveNext advances the
 * position, and current wraps the reference at that position, returning null when the native side
 * gives 0.
 */
package com.galvovex.cebxkit;

public class CEBXGraphicRefEnumeratorWrapper {
    private long xekGraphicRefEnumerator;

    public CEBXGraphicRefEnumeratorWrapper(long xekGraphicRefEnumerator) {
        this.xekGraphicRefEnumerator = xekGraphicRefEnumerator;
    }
    
    public boolean MoveNext() {
    	return nativeMoveNext();
    }
    
    public CEBXGraphicRefWrapper current() {
        CEBXGraphicRefWrapper wrapper = null;
        long xekGraphicRef = nativeCurrent();
        if (0 != xekGraphicRef) {
            wrapper = new CEBXGraphicRefWrapper();
            wrapper.SetXEKGraphicRef(xekGraphicRef);
        }
        return wrapper;
    }

    private native long nativeCurrent();
    
    private native boolean nativeMoveNext();
}
