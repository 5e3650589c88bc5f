/*
 * Finds successive occurrences of a key in a TXT file read through a CommonTXTFileReader and
 * reports each as an absolute file offset. init fixes the key and settings, and
 * setFileReaderAndReadingRange positions the reader and clears the current block. Each search call
 * then resumes scanning where the previous match ended, reading a new block when the current one
 * yields nothing. Positions inside a block become file offsets through the reader's
 * computeLenOfString, and isComplete tells the caller when to stop.
 */
package com.galvovex.apabikit.domain.doc.txt.searchcore;

import android.util.Log;

import com.galvovex.apabikit.domain.doc.txt.CommonTXTFileReader;

/**
 * 用于查询TXT书籍内容的类，其内部定义了在TXT书籍中进行查询的具体算法。
 * 在给定的文本范围内逐块读取并查找关键字。
 */
public class TxtContentSearcher {

    private CommonTXTFileReader mReader = null;

    private TxtSearchResult mResult = null;

    private TxtSearchResult mSharedInvalidResult = new TxtSearchResult();

    private SearchSettings mSearchSettings = null;

    private String mKey = null;

    private long mEndOffset;

    /**
     * Text of the block last read, lower-cased when case is ignored.
     */
    private String mCurrentBlock = "";

    private long mBlockHeadOffset = 0; // absolute offset at which current block is read.

    /**
     * Character index in mCurrentBlock where the next match attempt starts; equals the block
     * length once the block is used up.
     */
    private int mStartInBlock = 0; // relative

    private static final String tag = "TxtSearchResult";

    /**
     * Whole-word checking applies only when the key consists solely of letters, digits and CJK
     * ideographs; any other key may match anywhere.
     */
    private boolean mNeedCheckBeforeAndAfter;

    public static class SearchSettings {

        public boolean caseSensitive = true;

        public boolean wholeWordMatch = false;
    }

    /**
     * isValid is true only for results built with an offset; the no-argument form stands for no
     * match.
     */
    public static class TxtSearchResult {

        public long offset;

        public boolean isValid = false;

        public TxtSearchResult(long offset) {

            this.offset = offset;
            this.isValid = true;
        }

        public TxtSearchResult() {

            this.isValid = false;
        }

        /**
         * End offset of a match, with keylen in the same units as offset.
         */
        public long getTailPosition(int keylen) {

            return offset + keylen;
        }
    }

    public TxtContentSearcher() {

    }

    /**
     * Fails only for a null or empty key, and a null settings object falls back to the defaults.
     * For case-insensitive search the key is lower-cased here and each block is lower-cased when
     * read, so plain indexOf compares like with like.
     */
    public boolean init(SearchSettings settings, String key) {

        boolean ret = true;

        if (key == null || key.length() == 0) {

            ret = false;
        } else {

            mSearchSettings = settings == null ? new SearchSettings() : settings;

            mKey = key;

            if (!mSearchSettings.caseSensitive) {

                mKey = mKey.toLowerCase();
            }

            mNeedCheckBeforeAndAfter = mSearchSettings.wholeWordMatch && !containsSpecialChar(mKey);
        }

        return ret;
    }

    /**
     * Needs init first, because checkReady also requires the settings and key. A start above end
     * is rejected; otherwise clearing the block makes the next search read fresh data from start.
     */
    public boolean setFileReaderAndReadingRange(CommonTXTFileReader reader, long start, long end) {

        boolean ret = false;

        mReader = reader;

        if (checkReady() && start <= end) {

            mReader.setCurrentOffset(start);

            mEndOffset = end;

            mCurrentBlock = "";

            mBlockHeadOffset = start;

            mStartInBlock = 0;

            ret = true;
        }

        return ret;
    }

    /**
     * Searches for the next match in the current block, or else in the next block read.
     * The found result is stored in mResult and can be fetched with getResult().
     */
    public boolean search() {

        boolean ret = false;

        // Reset first so getResult reports an invalid result after any call that finds nothing.
        mResult = mSharedInvalidResult;

        if (!checkReady() || isComplete()) {

            return false;
        }

        int index = -1;

        if (mStartInBlock < mCurrentBlock.length()) {
            index = match();
            if (index != -1) {

                // Skipping the whole key means overlapping hits are not reported: key "aa" in
                // "aaa" is found at 0 only.
                mStartInBlock = index + mKey.length();

                // The block head plus the reader length of the text before the hit gives the
                // absolute offset; a head of 4096 and a prefix measured as 2 gives 4098.
                long offsetDelta = mReader.computeLenOfString(mCurrentBlock.substring(0, index));

                mResult = new TxtSearchResult(mBlockHeadOffset + offsetDelta);

                ret = true;

                return ret;
            }
        }

        // With no data left, marking the block as used up lets isComplete become true.
        if (mReader.isFileEndReached()) {

            mStartInBlock = mCurrentBlock.length();
            return ret;
        }

        while (true) {

            // Taken before reading, so it is the file offset of the block's first character.
            mBlockHeadOffset = mReader.getCurrentOffset();
            mCurrentBlock = mReader.readNextBlockData();

            // block should not be null
            if (mCurrentBlock == null || mCurrentBlock.length() <= 0) {

                if (mReader.isFileEndReached()) {

                    // clear the data when complete, to make it easy to check
                    // complete.
                    mCurrentBlock = "";
                    mStartInBlock = 0;

                    return ret;
                } else {

                    System.out.print("null block read!");
                }

                continue;
            }

            // if the search is not case-sensitive, it'd be handy to translate
            // the block into lower case and search it.
            if (!mSearchSettings.caseSensitive) {
                mCurrentBlock = mCurrentBlock.toLowerCase();
            }

            mStartInBlock = 0;
            index = match();

            if (index != -1) {

                if (index == 0) {

                    mResult = new TxtSearchResult(mBlockHeadOffset);
                } else {

                    long offsetDelta = mReader.computeLenOfString(mCurrentBlock.substring(0, index));

                    mResult = new TxtSearchResult(mBlockHeadOffset + offsetDelta);
                }

                ret = true;
                mStartInBlock = index + mKey.length();
                break;
            } else {
                // At most one new block is read per call, so false here does not mean the search
                // is over; callers keep calling until isComplete.
                mStartInBlock = mCurrentBlock.length();
                break;
            }

        }

        return ret;
    }

    public TxtSearchResult getResult() {

        return mResult;
    }

    public boolean isComplete() {

        // The range end is compared with the head of the last block read, so a block that starts
        // before mEndOffset is searched in full.
        return ( mReader.isFileEndReached() && mStartInBlock >= mCurrentBlock.length() ) || mBlockHeadOffset >= mEndOffset;
    }

    /** for access out side to use */
    public long getMinOffsetReached() {

        // This is the head of the current block, not the reader's position after it.
        return mBlockHeadOffset;
    }

    private boolean checkReady() {

        return !(mReader == null || mSearchSettings == null || mKey == null || mKey.length() == 0);
    }

    /**
     * With whole-word checking, a hit next to a letter, digit or CJK ideograph is skipped by
     * moving mStartInBlock past it and searching again, and a block edge counts as a boundary. For
     * key "cat" in "concat cat", the hit at 3 follows 'n' and is skipped; the hit at 7 lies
     * between a space and the block end and is returned.
     */
    private int match() {

        int ret = -1;

        int startIndex = mStartInBlock;

        int index = mCurrentBlock.indexOf(mKey, startIndex);

        if (index != -1 && mNeedCheckBeforeAndAfter) {

            int specificIndex = index - 1;
            char c;

            if (specificIndex >= 0) {

                c = mCurrentBlock.charAt(specificIndex);

                if (!isSpecialChar(c)) {

                    mStartInBlock = index + mKey.length();

                    if (mStartInBlock >= mCurrentBlock.length()) {
                        return -1;
                    }

                    return match();
                }
            }

            specificIndex = index + mKey.length();

            if (specificIndex < mCurrentBlock.length()) {

                c = mCurrentBlock.charAt(specificIndex);

                if (!isSpecialChar(c)) {

                    mStartInBlock = index + mKey.length();

                    if (mStartInBlock >= mCurrentBlock.length()) {
                        return -1;
                    }

                    return match();
                }
            }

            if (index == -1) {
                Log.e(tag, "program error.");
            }

            ret = index;
        } else {

            ret = index;
        }

        return ret;
    }

    private boolean isSpecialChar(char c) {

        // Anything outside ASCII letters, ASCII digits and the CJK Unified Ideographs range U+4E00
        // to U+9FA5 counts, so spaces, punctuation and accented letters act as word boundaries.
        return !((c >= 'a' && c <= 'z')
                || (c >= 'A' && c <= 'Z')
                || (c >= '\u4e00' && c <= '\u9fa5')
                || (c >= '0' && c <= '9')
        );
    }

    private boolean containsSpecialChar(String s) {

        final int n = s.length();

        boolean ret = false;

        for (int i = 0 ; i < n ; i++) {

            if (isSpecialChar( s.charAt(i) )) {

                ret = true;
                break;
            }
        }

        return ret;
    }
}
