package com.galvovex.apabi.r2kphone.utils;

import com.galvovex.apabi.r2kphone.model.Library;

import java.util.Comparator;

public class SortComparatorUtils implements Comparator{

	@Override
	public int compare(Object lhs, Object rhs) {
		int result = 1;
		Library l = (Library) lhs;
		Library l1 = (Library) rhs;
		if(l.getLatitude() ==0d && l.getLongitude() ==0d && l1.getLatitude() !=0d && l1.getLongitude() !=0d){
			result = 1;
		}else if(l1.getLatitude() ==0d && l1.getLongitude() ==0d && l.getLatitude() !=0d && l.getLongitude() !=0d){
			result = -1;
		}else if(l.getLatitude() ==0d && l.getLongitude() ==0d && l1.getLatitude() ==0d && l1.getLongitude() ==0d){
			result = 0;
		}else if(l.getDiatance() < l1.getDiatance()){
			result = -1;
		}else if(l.getDiatance() == l1.getDiatance()){
			result = 0;
		}else{
			result = 1;
		}
		return result;
	}

}
