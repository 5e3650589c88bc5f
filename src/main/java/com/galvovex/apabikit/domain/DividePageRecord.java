/*
 * Stores and reads page tables as files of big-endian 4-byte ints. Writers replace the whole file
 * through a DataOutputStream, and readers share one RandomAccessFile held in a static field. Every
 * reader first calls closeRaf and then reopens the file, so calls must not overlap across threads.
 * After a successful read the handle stays open until the next reader or an explicit closeRaf.
 * Entry k, counted from 1, sits at byte (k-1)*4; getGotoPosition maps a page to its offset and
 * getCurPageNum maps an offset back to a page. Exceptions are printed and turned into default
 * results.
 */
package com.galvovex.apabikit.domain;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

public class DividePageRecord {
    public static final int VERSION = 1;

    /**
     * Shared by every reader. It stays open after a successful read and is closed by the next
     * reader's closeRaf, or in the catch block when a read fails.
     */
    private static RandomAccessFile raf = null;

    public static void writeVersionInfo(int version, String filePath) {
        File file = new File(filePath);
        try {
            if (!file.exists())
                file.createNewFile();
            // FileOutputStream truncates any existing content, so afterwards the file holds
            // exactly this one 4-byte int.
            DataOutputStream dos = new DataOutputStream(new FileOutputStream(file));
            if (dos != null) {
                try {
                    dos.writeInt(version);
                    dos.flush();
                } finally {
                    dos.close();
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static int readVersionInfo(String filePath) {
        int versionInfo = 0;
        try {
            closeRaf();
            // Mode "rw" creates the file if it is absent, and readInt on an empty file throws
            // EOFException, so 0 is returned.
            raf = new RandomAccessFile(filePath, "rw");
            if (raf != null)
                versionInfo = raf.readInt();
        } catch (Exception e) {
            closeRaf();
            e.printStackTrace();
        }
        return versionInfo;
    }

    public static void writeBinaryStream(List<Integer> pageInfo, String filePath) {
        File file = new File(filePath);
        try {
            if (!file.exists())
                file.createNewFile();
            // This replaces the file's content, and each Integer becomes 4 bytes, so a list of 3
            // values yields a 12-byte file.
            DataOutputStream dos = new DataOutputStream(new FileOutputStream(file));
            if (dos != null) {
                try {
                    for (int i = 0; i < pageInfo.size(); i++)
                        dos.writeInt(pageInfo.get(i));
                    dos.flush();
                } finally {
                    dos.close();
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static List<Integer> readBinaryStream(String filePath) {
        // The result stays null only if opening the file throws; a failure partway through the
        // loop returns the values read so far.
        List<Integer> pageInfo = null;
        try {
            closeRaf();
            raf = new RandomAccessFile(filePath, "rw");
            pageInfo = new ArrayList<Integer>();
            if (raf != null) {
                // Only whole ints are read and 1 to 3 trailing bytes are ignored, so a 10-byte
                // file yields the ints at offsets 0 and 4.
                for (int i = 0; i <= raf.length() - 4; i += 4) {
                    raf.seek(i);
                    pageInfo.add(raf.readInt());
                }
            }
        } catch (Exception e) {
            closeRaf();
            e.printStackTrace();
        }
        return pageInfo;
    }

    public static int getEpubTotalPageCount(String filePath) {
        // This default of 1 is returned when opening or reading fails.
        int pageCount = 1;
        try {
            closeRaf();
            raf = new RandomAccessFile(filePath, "rw");
            if (raf != null) {
                // The last int in the file is taken as the total page count; a file shorter than 4
                // bytes makes the seek position negative, which throws and leaves 1.
                raf.seek(raf.length() - 4);
                pageCount = raf.readInt();
            }
        } catch (Exception e) {
            closeRaf();
            e.printStackTrace();
        }
        return pageCount;
    }

    public static int getTXTTotalPageCount(String filePath) {
        int pageCount = 1;
        try {
            closeRaf();
            raf = new RandomAccessFile(filePath, "rw");
            if (raf != null)
                pageCount = (int) (raf.length() / 4);
        } catch (Exception e) {
            closeRaf();
            e.printStackTrace();
        }
        return pageCount;
    }

    /**
     * @param drdPath 转换后的路径文件路径
     * @param pageNum 目标页码
     * @return 目标页码对应的起始偏移位置
     */
    public static int getGotoPosition(String drdPath, int pageNum) {
        int position = 0;
        try {
            closeRaf();
            raf = new RandomAccessFile(drdPath, "rw");
            if (raf != null) {
                // Pages are numbered from 1, so page 3 reads bytes 8 to 11; a page past the end
                // makes readInt throw, and 0 is returned.
                raf.seek((pageNum - 1) * 4);
                position = raf.readInt();
            }
        } catch (Exception e) {
            closeRaf();
            e.printStackTrace();
        }
        return position;
    }

    /**
     * @param drdPath   转换后的路径文件路径
     * @param curOffset 当前的全书起始偏移位置
     * @return 当前页码
     */
    public static int getCurPageNum(String drdPath, int curOffset) {
        try {
            closeRaf();
            raf = new RandomAccessFile(drdPath, "rw");
            if (raf != null) {
                // The entries hold page start offsets and the search treats them as ascending. For
                // example, with offsets [0,100,200,300] and curOffset 150: mid=2 gives 100<150 and
                // page 3 starts at 200>150, so 2 is returned.
                int pageCounts = (int) (raf.length() / 4);
                int first = 1;
                int last = pageCounts;
                while (first <= last) {
                    int mid = (first + last) / 2;
                    int temp = getOffset(raf, mid);
                    if (temp == curOffset) {
                        return mid;
                    } else if (temp > curOffset && getOffset(raf, mid - 1) < curOffset) {
                        return mid - 1;
                    } else if (temp < curOffset && mid >= pageCounts) {
                        return mid;
                    } else if (temp < curOffset && getOffset(raf, mid + 1) > curOffset) {
                        return mid;
                    } else {
                        if (temp > curOffset) {
                            last = mid - 1;
                        }
                        if (temp < curOffset) {
                            first = mid + 1;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            closeRaf();
        }
        // This is reached when no branch returned, when the file is empty, or after a read
        // exception.
        return 1;
    }


    /**
     * The field is cleared even when close throws, so the next reader always reopens the file.
     */
    public static void closeRaf() {
        if (raf != null) {
            try {
                raf.close();
                raf = null;
            } catch (IOException e) {
                raf = null;
                e.printStackTrace();
            }
        }
    }

    /**
     * @param raf     已经初始化的RandomAccessFile
     * @param pageNum 目标页码
     * @return 目标页码对应的起始偏移位置
     * @throws IOException
     */
    private static int getOffset(RandomAccessFile raf, int pageNum) throws IOException {
        // This uses the same 1-based layout as getGotoPosition and moves the caller's file
        // pointer.
        raf.seek((pageNum - 1) * 4);
        return raf.readInt();
    }
}
