/*
 * Wraps a long object ID in which -1 means unset, and reads or writes it as the ObjID XML
 * attribute.
 */
package com.galvovex.apabikit.def;

import java.io.IOException;
import java.io.Serializable;

import org.xmlpull.v1.XmlSerializer;

/**
 * AP中使用的数据索引。
 */
public class RefId implements Serializable {
    private static final long serialVersionUID = 8459299292619601885L;
    private long mId;

    public RefId() {
        mId = -1;
    }

    @Override
    public boolean equals(Object o) {
        // An unset ID equals nothing, not even itself, so two freshly built RefId objects are
        // unequal.
        return (o instanceof RefId) && (mId != -1) && (mId == ((RefId)o).mId);
    }

    @Override
    public int hashCode() {
        return (int)mId;
    }

    @Override
    public String toString() {
        return String.valueOf(mId);
    }

    public void set(String value) {
        // Long.parseLong throws NumberFormatException for null or non-numeric text.
        mId = Long.parseLong(value);
    }

    public void set(long id) {
        mId = id;
    }

    public long get() {
        return mId;
    }
    
    
	/**
	 * 保存Attributes到XML文件
	 */
	public void saveAttributes(XmlSerializer serializer) throws IllegalArgumentException, IllegalStateException, IOException {
		if (mId != -1) {
			serializer.attribute(null, "ObjID", String.valueOf(mId));	
		}
	}

	/**
	 * @return 返回是否读到非缺省的RefId
	 */
	public boolean loadAttributes(AttributeTempStore attGetter) {
		// A missing ObjID resets the ID to -1, and the method returns false.
		mId = attGetter.getAsLong("ObjID", -1);
		return (mId != -1);
	}
}
