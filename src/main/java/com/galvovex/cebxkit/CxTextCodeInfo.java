/*
 * Describes one run of text: its position, spacing, underline and strike-through flags, bounding
 * box and per-character margins. Setbox, Newtext and Newcharmargins fill the box, the text and the
 * margin array, and the query methods read them back. Hit tests and character centres come from
 * the box and margins.
 */
package com.galvovex.cebxkit;

import com.galvovex.commondef.CommonRect;

import java.io.Serializable;

public class CxTextCodeInfo implements Serializable
{
	private static final long serialVersionUID = 4238035303484788161L;
	
	public double xpos = 0;
	public double ypos = 0;
	public String text = null;
	
	public boolean usechardistance = false;
	public double chardistance = 0;
	public double charspace = 0;
	public double wordspace = 0;
	
	public boolean underline = false;
	public boolean deleteline = false;
	
	public CommonRect box = new CommonRect();
	public double[] charmargins = null;
	
	public void Setbox(float l, float t, float r, float b) {
		box.SetRectValue(l, t, r, b);
	}
	
	public void Newtext(char[] str) {
		text = new String(str);
	}
	
	public void Newcharmargins(long len) {
		charmargins = new double[(int) len];
	}
	
	public boolean hitTest(float x, float y){
		return box.contains(x, y);
	}
	
	public boolean getCharCenterPos(int index, CxPos dest){
		// The index is checked against charmargins, not against the text, so an index is accepted
		// only when the margin array is long enough for it.
		if( charmargins!=null && index>= 0 && index < charmargins.length){
			dest.xpos = getCharCenterX(index);
			dest.ypos = getCharCenterY(index);
			return true;
		}else{
			return false;
		}
	}
	
	public float getCharCenterX(int index){
		// A single-character run has its centre at the box centre; other runs use margin minus
		// one, so charmargins[2] = 15.5 gives 14.5.
		if (index==0 && this.size()==1) {
			return box.getCenterX();
		} else {
			return (float)charmargins[index] - 1.0F;
		}
	}
	
	public float getCharCenterY(int index){
		return box.getCenterY();
	}
	
	public boolean isValid(){
		// Valid only when there is one margin per character, for example a text of 3 characters
		// with 3 margins.
		return (text!=null && charmargins!=null && text.length()==charmargins.length);
	}
	
	public int size(){
		return ((text==null)?0:text.length());
	}
	
	public static int compareYPosition(CxTextCodeInfo tc1, CxTextCodeInfo tc2){
		// Both tops are cut to int before they are subtracted, so tops of 10.7 and 12.2 give 10 -
		// 12 = -2, and tops within the same whole unit compare as equal.
		return (int)tc1.box.top - (int)tc2.box.top;
	}
}
