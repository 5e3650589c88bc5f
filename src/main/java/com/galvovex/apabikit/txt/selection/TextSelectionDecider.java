/*
 * Works out which characters a tap on a string selects. getMaxHitRange grows a range around the
 * hit index over neighbouring characters of the same getCharType class up to the run limits. It
 * records in RangeAssistInfo whether each side stopped at a limit or at a differing character.
 * getHitRangeWithOption then keeps or drops those boundary characters as SelectionOption asks, and
 * a hit on punctuation selects just that character.
 */
package com.galvovex.apabikit.txt.selection;

import com.galvovex.apabikit.common.TextBroker;
import com.galvovex.apabikit.readingdatacmndef.Range;

public class TextSelectionDecider extends TextBroker {
	
	public TextSelectionDecider() {
		super();
	}
	
	/**
	 * Treats the whole string as the run.
	 */
	public Range getHitRangeWithOption(String source, int hitPointCharIndex, SelectionOption option) {
		Range allRange = new Range(0, source.length());
		return getHitRangeWithOption(source, allRange, hitPointCharIndex, option);
	}
	
	/**
	 * A hit outside runRange returns runRange itself, and a null option falls back to the default.
	 * A boundary character is trimmed only when the scan stopped at a differing character, not at
	 * the run limit, and the right one is kept once the range is down to one character.
	 */
	public Range getHitRangeWithOption(String source, Range runRange, int hitPointCharIndex, 
			SelectionOption option) {
		if (!runRange.contains(hitPointCharIndex)) {
			return runRange;
		} else {
			char hitChar = source.charAt(hitPointCharIndex);
			if (isPunctuation(hitChar)) {
				return new Range(hitPointCharIndex, hitPointCharIndex + 1);
			}

			if (option == null) {
				option = SelectionOption.getDefaultOption();
			}

			RangeAssistInfo assistInfo = new RangeAssistInfo();
			Range temp = getMaxHitRange(source, runRange, hitPointCharIndex,
					assistInfo);

			if (temp.isEmptyRange()) {
				return temp;
			} else if (option.containLeft() && option.containRight()) {
				return temp;
			} else if (temp.haveLengthOfOne()) {
				return temp;
			}

			if (!option.containLeft() && !assistInfo.startReached) {
				++temp.from;
			}

			if (!option.containRight() && !temp.haveLengthOfOne()
					&& !assistInfo.endReached) {
				--temp.to;
			}

			return temp;
		}
	}
	
	/**
	 * Both scans take in the first differing character: if indices 2 and 5 differ in type from 3
	 * and 4, a hit at 3 gives [2, 6), which the caller trims to [3, 5) when neither side is
	 * wanted. A hit outside the string gives an empty Range, and a character of type 2 selects
	 * only itself.
	 */
	public Range getMaxHitRange(String source, 
			Range runRange, int hitPointCharIndex, RangeAssistInfo assistInfo) {
		
		if (!runRange.contains(hitPointCharIndex)) {
			return runRange;
		}
		
		Range rt = new Range();
		
		if (source == null || hitPointCharIndex < 0 || hitPointCharIndex >= source.length()) {
			return rt;
		}
		
		int class0 = getCharType(source.charAt(hitPointCharIndex));
		if (class0 == 2) {
			rt.from = hitPointCharIndex;
			rt.to = rt.from + 1;
			return rt;
		}
		
		// The forward limit is runRange.to, clamped to the string length.
		int upLimitCharIndex = runRange.to > source.length() ? source.length() : runRange.to;
		int downLimitCharIndex = -1;
		for (int i = hitPointCharIndex; i < upLimitCharIndex; ++i) {
			if (class0 != getCharType(source.charAt(i))) {
				downLimitCharIndex = i + 1;
				break;
			}
		}
		
		assistInfo.endReached = (downLimitCharIndex == -1);
		if (downLimitCharIndex == -1) {
			downLimitCharIndex = upLimitCharIndex;
		}
		
		int upBoundaryCharIndex = runRange.from < 0 ? 0 : runRange.from;
		int downBoundaryCharIndex = -1;
		for (int i = hitPointCharIndex; i >= upBoundaryCharIndex; --i) {
			if (class0 != getCharType(source.charAt(i))) {
				downBoundaryCharIndex = i;
				break;
			}
		}
		
		assistInfo.startReached = (downBoundaryCharIndex < 0);
		// With no differing character found, from falls back to runRange.from, not the clamped
		// scan start.
		if (downBoundaryCharIndex == -1) {
			downBoundaryCharIndex = runRange.from;
		}
		
		rt.from = downBoundaryCharIndex;
		rt.to = downLimitCharIndex;
		return rt;
	}
	
	private static class RangeAssistInfo {
		boolean startReached;
		boolean endReached;
	}

}
