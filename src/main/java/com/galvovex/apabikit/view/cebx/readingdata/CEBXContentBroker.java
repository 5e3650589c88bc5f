/*
 * Works on a list of positioned text codes from a fixed-layout page to find the run of same-type
 * characters around a touch point, and the run of codes lying on one line. A hit point is mapped
 * first to the text code whose box contains it, then to the character whose centre x is nearest.
 * From there the head is scanned toward the start of the list and the tail toward the end until a
 * character of another type is met. Each end is then nudged one step, and an inverted result is
 * collapsed onto the hit character. Character types come from getCharType in TextBroker.
 */
package com.galvovex.apabikit.view.cebx.readingdata;

import com.galvovex.apabikit.common.TextBroker;
import com.galvovex.apabikit.readingdata.defs.HitTextCodeInfo;
import com.galvovex.apabikit.readingdata.defs.HitTextSides4Fixedflow;
import com.galvovex.apabikit.readingdatacmndef.Range;
import com.galvovex.apabikit.util.ReaderLog;
import com.galvovex.cebxkit.CxTextCodeInfo;

import java.util.ArrayList;

public class CEBXContentBroker extends TextBroker {
	private final static String tag = "CEBXContentBroker";

	public HitTextSides4Fixedflow findSides(ArrayList<CxTextCodeInfo> textCodeStream, float x, float y) {
		HitTextSides4Fixedflow ret;

		int textCodeIndex = getHitTextCode(textCodeStream, x, y);
		// An empty HitTextSides4Fixedflow is returned when no box contains the point, or when the
		// code's characters and margins differ in count.
		if (textCodeIndex == -1) {
			ret = new HitTextSides4Fixedflow();
		} else {
			int charIndex = getCharIndex(textCodeStream.get(textCodeIndex), x, y);
			ret = charIndex == -1 ? new HitTextSides4Fixedflow() : findSides(textCodeStream, textCodeIndex, charIndex);
		}
		return ret;
	}

	/**
	 * Returns the half-open range [from, to) of consecutive codes whose boxes span y, starting at
	 * the first such code; for example, with five codes where codes 2 and 3 contain y, from is 2
	 * and to is 4. A null entry ends the range early.
	 */
	public Range findTextCodesOnLine(ArrayList<CxTextCodeInfo> textCodeStream, float y) {
		Range ret = new Range();
		int i = 0, n = textCodeStream.size();
		for (; i < n; i++) {
			CxTextCodeInfo textcode = textCodeStream.get(i);
			if (textcode == null) {
				ReaderLog.e(tag, "kernel bug.");
				continue;
			}

			if (textcode.box.containY(y)) {
				ret.from = i;
				break;
			}
		}

		i = ret.from;
		n = textCodeStream.size();
		for (; i < n; i++) {
			CxTextCodeInfo textcode = textCodeStream.get(i);
			if (textcode == null) {
				ReaderLog.e(tag, "kernel bug.");
				ret.to = i;
				break;
			}

			if (!textcode.box.containY(y)) {
				ret.to = i;
				break;
			}
		}

		// If no code after from left the line, the range runs to the end of the list.
		if (i == n) {
			ret.to = n;
		}

		return ret;
	}

	public HitTextSides4Fixedflow findSides(ArrayList<CxTextCodeInfo> textCodeStream, int fromTextCode, int fromCharIndex) {
		HitTextSides4Fixedflow ret = new HitTextSides4Fixedflow();

		CxTextCodeInfo hitTextCode = textCodeStream.get(fromTextCode);
		int typeOfCenterChar = super.getCharType(hitTextCode.text.charAt(fromCharIndex));
		// A centre character of type 2 stands on its own: both sides sit on it and no scan
		// happens.
		if (typeOfCenterChar == 2) {
			ret.head.textCode = hitTextCode;
			ret.head.charIndex = fromCharIndex;
			ret.tail.textCode = hitTextCode;
			ret.tail.charIndex = fromCharIndex;
		} else {
			// search forwardly the head
			if (!searchForwardly(textCodeStream, fromTextCode, fromCharIndex, ret)) {
				// If no character of another type lies before the hit, the head falls back to the
				// first character of the first code.
				ret.head.textCode = textCodeStream.get(0);
				ret.head.charIndex = 0;
			} else {
				moveBackOneStepIfShould(textCodeStream, ret.head);
			}

			// search backwardly the tail
			if (!searchBackwardly(textCodeStream, fromTextCode, fromCharIndex, ret)) {
				// Likewise, the tail falls back to the last character of the last code; a null
				// text leaves its char index unset.
				ret.tail.textCode = textCodeStream.get(textCodeStream.size() - 1);
				if (ret.tail.textCode.text != null) {
					ret.tail.charIndex = ret.tail.textCode.text.length() - 1;
				}
			} else {
				moveForwardOneStepIfShould(textCodeStream, ret.tail);
			}

			correctIfNec(textCodeStream, ret, fromTextCode, fromCharIndex);
		}

		return ret;
	}

	/**
	 * Linear scan returning the first code whose box contains the point, so where boxes overlap
	 * the earlier code in the list wins.
	 */
	public int getHitTextCode(ArrayList<CxTextCodeInfo> textCodeStream, float x, float y) {
		int i = 0, n = textCodeStream.size();
		for (; i < n; i++) {
			CxTextCodeInfo e = textCodeStream.get(i);

			if (e.box.contains(x, y)) {
				return i;
			}
		}

		return -1;
	}

	/**
	 * Ties go to the later character, because only strictly greater distances are skipped; for
	 * example, centres 10, 20 and 30 with x = 25 give distances 15, 5 and 5, so index 2 is
	 * returned.
	 */
	private int getCharIndex(CxTextCodeInfo textCodeInfo, float x, float y) {
		int ret = -1;

		int size = textCodeInfo.text.length();
		// charmargins must hold one entry per character, since it is indexed by char index below.
		if (size != textCodeInfo.charmargins.length)
			return -1;

		ret = 0;
		float minDistance = Math.abs(x - getTextCodeCharPosCenterX(textCodeInfo, 0));
		for (int k = size > 1 ? 1 : 0; k < size; k++) {
			float xCoord = getTextCodeCharPosCenterX(textCodeInfo, k);
			float dist = Math.abs(x - xCoord);
			if (minDistance < dist)
				continue;
			minDistance = dist;
			ret = k;
		}

		return ret;
	}

	/**
	 * A one-character code takes its centre from the middle of its box; otherwise charmargins
	 * supplies the x for each character.
	 */
	private float getTextCodeCharPosCenterX(CxTextCodeInfo textCodeInfo, int charIndex) {
		if (textCodeInfo.size() == 1)
			return (textCodeInfo.box.left + textCodeInfo.box.right) / 2.0f;
		return (float) textCodeInfo.charmargins[charIndex];
	}

	/**
	 * Positions are compared by list index first, then by char index within one code.
	 */
	private void correctIfNec(ArrayList<CxTextCodeInfo> textCodeStream, HitTextSides4Fixedflow ret, int fromTextCode, int fromCharIndex) {
		// # check if the head is after the tail!
		int textCodeIndexOfHead = textCodeStream.indexOf(ret.head.textCode);
		int textCodeIndexOfTail = textCodeStream.indexOf(ret.tail.textCode);
		CxTextCodeInfo hitTextCode = textCodeStream.get(fromTextCode);
		if (textCodeIndexOfHead > textCodeIndexOfTail) {
			ret.head.textCode = hitTextCode;
			ret.head.charIndex = fromCharIndex;

			ret.tail.textCode = hitTextCode;
			ret.tail.charIndex = fromCharIndex;
			return;
		}
		if (textCodeIndexOfHead == textCodeIndexOfTail) {
			if (ret.head.charIndex > ret.tail.charIndex) {
				ret.head.textCode = hitTextCode;
				ret.head.charIndex = fromCharIndex;

				ret.tail.textCode = hitTextCode;
				ret.tail.charIndex = fromCharIndex;
				return;
			}
		}
	}

	/**
	 * Scans from the hit character toward the end of the list for the first character whose type
	 * differs from the hit one, skipping codes with null text; it starts at charIndex in the hit
	 * code and at 0 elsewhere. The return value is the tail's isCharIndexAvailable, so a tail left
	 * unset reads as failure.
	 */
	private boolean searchBackwardly(ArrayList<CxTextCodeInfo> textCodeStream, int from, int charIndex, HitTextSides4Fixedflow ret) {
		int subIndex = -1;
		CxTextCodeInfo hitTextCode = textCodeStream.get(from);
		int typeOfCenterChar = super.getCharType(hitTextCode.text.charAt(charIndex));

		int n = textCodeStream.size();
		for (int i = from; i < n; i++) {
			CxTextCodeInfo e = textCodeStream.get(i);
			if (e.text == null) {
				continue;
			}

			String text = e.text;
			int j = from == i ? charIndex : 0;
			for (; j < text.length(); j++) {
				int type = super.getCharType(text.charAt(j));
				if (type != typeOfCenterChar) {
					subIndex = j;
					break;
				}
			}

			if (subIndex != -1) {
				ret.tail.textCode = textCodeStream.get(i);
				ret.tail.charIndex = subIndex;
				break;
			}
		}

		return ret.tail.isCharIndexAvailable();
	}

	/**
	 * Mirror of searchBackwardly: scans toward the start of the list, from charIndex in the hit
	 * code and from the last character of each other code, and records the first character of
	 * another type as the head.
	 */
	private boolean searchForwardly(ArrayList<CxTextCodeInfo> textCodeStream, int from, int charIndex, HitTextSides4Fixedflow ret) {
		int subIndex = -1;
		CxTextCodeInfo hitTextCode = textCodeStream.get(from);
		int typeOfCenterChar = super.getCharType(hitTextCode.text.charAt(charIndex));

		for (int i = from; i >= 0; i--) {
			CxTextCodeInfo e = textCodeStream.get(i);
			if (e.text == null) {
				continue;
			}

			String text = e.text;
			int j = from == i ? charIndex : text.length() - 1;
			for (; j >= 0; j--) {
				int type = super.getCharType(text.charAt(j));
				if (type != typeOfCenterChar) {
					subIndex = j;
					break;
				}
			}

			if (subIndex != -1) {
				ret.head.textCode = textCodeStream.get(i);
				ret.head.charIndex = subIndex;
				break;
			}
		}

		return ret.head.isCharIndexAvailable();
	}

	/**
	 * The head stops on a character of another type, so it moves one step toward the hit when the
	 * character after it differs in type. At the end of its code, the first character of the next
	 * code is checked instead. For example, a head at index 3 of a five-character code whose
	 * character 4 has another type moves to 4.
	 */
	private boolean moveBackOneStepIfShould(ArrayList<CxTextCodeInfo> textCodeStream, HitTextCodeInfo head) {
		int index = textCodeStream.indexOf(head.textCode);
		if (index == -1)
			return false;

		int typeOfHitChar = getCharType(head.getChar());
		if (head.textCode.size() - 1 > head.charIndex) {
			int type = getCharType(head.getPostChar());
			if (type == typeOfHitChar)
				return true;

			head.charIndex += 1;
			return true;
		}

		int nextIndex = index + 1;
		if (nextIndex >= textCodeStream.size())
			return false;

		CxTextCodeInfo nextTextCode = textCodeStream.get(nextIndex);
		if (nextTextCode.size() <= 0) {
			ReaderLog.e(tag, "text code 0 length!");
			return false;
		}

		int charValue = getCharInTextCode(textCodeStream, nextIndex, 0);
		if (charValue == -1) {
			ReaderLog.e(tag, "program error in moveBackOneStepIfCan");
			return false;
		}

		int charType = getCharType((char) charValue);
		if (charType == typeOfHitChar)
			return true;

		head.textCode = textCodeStream.get(nextIndex);
		head.charIndex = 0;
		return true;
	}

	/**
	 * Mirror of moveBackOneStepIfShould for the tail: it steps back one character when the
	 * previous one has another type, and crosses to the last character of the previous code when
	 * the tail is at index 0.
	 */
	private boolean moveForwardOneStepIfShould(ArrayList<CxTextCodeInfo> textCodeStream, HitTextCodeInfo tail) {
		int index = textCodeStream.indexOf(tail.textCode);
		if (index == -1)
			return false;

		int hitCharType = getCharType(tail.getChar());

		if (tail.charIndex >= 1) {
			int preCharType = getCharType(tail.getPreviousChar());
			if (preCharType != hitCharType)
				tail.charIndex -= 1;
			return true;
		}

		int previousIndex = index - 1;
		if (previousIndex < 0)
			return false;

		CxTextCodeInfo preTextCode = textCodeStream.get(previousIndex);
		if (preTextCode.text == null || preTextCode.text.length() <= 0)
			return false;
		int charValue = getCharInTextCode(textCodeStream, previousIndex, preTextCode.size() - 1);
		if (charValue == -1)
			return false;

		int charType = getCharType((char) charValue);
		if (charType == hitCharType)
			return true;

		tail.textCode = textCodeStream.get(previousIndex);
		tail.charIndex = tail.textCode.size() - 1;
		return true;
	}

	/**
	 * Returns the character as an int so that -1 can signal a null code.
	 */
	private int getCharInTextCode(ArrayList<CxTextCodeInfo> textCodeStream, int textCodeIndex, int charIndex) {
		CxTextCodeInfo textCode = textCodeStream.get(textCodeIndex);
		return textCode == null ? -1 : (int) textCode.text.charAt(charIndex);
	}
}
