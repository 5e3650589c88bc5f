/*
 * Orders Library objects by ascending distance and puts those without coordinates at the end.
 */
package com.galvovex.apabi.r2kphone.utils;

import com.galvovex.apabi.r2kphone.model.Library;

import java.util.Comparator;

public class SortComparatorUtils implements Comparator{

	@Override
	public int compare(Object lhs, Object rhs) {
		int result = 1;
		Library left = (Library) lhs;
		Library right = (Library) rhs;
		// A library counts as having no coordinates only when latitude and longitude are both
		// exactly 0. Two such libraries compare equal, and one with a single zero coordinate is
		// compared by distance.
		if(left.getLatitude() ==0d && left.getLongitude() ==0d && right.getLatitude() !=0d && right.getLongitude() !=0d){
			result = 1;
		}else if(right.getLatitude() ==0d && right.getLongitude() ==0d && left.getLatitude() !=0d && left.getLongitude() !=0d){
			result = -1;
		}else if(left.getLatitude() ==0d && left.getLongitude() ==0d && right.getLatitude() ==0d && right.getLongitude() ==0d){
			result = 0;
		}else if(left.getDiatance() < right.getDiatance()){
			result = -1;
		}else if(left.getDiatance() == right.getDiatance()){
			result = 0;
		}else{
			result = 1;
		}
		return result;
	}

}
