/*
 * Keeps the complete list of integer commands a meter sent for one response and turns it into
 * comma-separated text. Subclasses pass that list to this constructor and add their parsed values
 * on top. The list is stored as given, and every conversion method reads it on each call. Which of
 * the three string methods fits depends on the framing of the commands, since they differ in what
 * they strip and whether they mask values to 0–255.
 */
package com.velveria.pclinklibrary.meter.record;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public abstract class AbstractRecord {
    /**
     * Shared by all conversion methods; the getter returns this same reference.
     */
    private List<int[]> mRawRxCmdList;

    /**
     * @param rawRxCmdList 儀器回應完整的一筆指令
     */
    public AbstractRecord(List<int[]> rawRxCmdList) {
        mRawRxCmdList = rawRxCmdList;
    }

    /**
     * 將所有接收到的指令轉換成以逗點區隔的 String
     *
     * @return 儀器接收到完整的一筆指令，並轉換成 String 格式
     */
    public final String convertrawRxCmdListToString() {
        StringBuilder rawRxCmdStrList = new StringBuilder();
        for (int i = 0; i < mRawRxCmdList.size(); i++) {
            int[] rawRxCmd = mRawRxCmdList.get(i);
            // Puts a comma after every command except the last, so two commands [1, 2] and [3]
            // give "1,2,3"; an empty list gives "".
            if (i != mRawRxCmdList.size() - 1)
                rawRxCmdStrList.append(convertRawRxCmdToFormatString(rawRxCmd)).append(",");
            else
                rawRxCmdStrList.append(convertRawRxCmdToFormatString(rawRxCmd));
        }

        return rawRxCmdStrList.toString();
    }

    /**
     * 取得儀器接收到的完整的一筆指令
     *
     * @return 完整訊框
     */
    public final List<int[]> getRawRxCmdList() {
        return mRawRxCmdList;
    }

    /**
     * 移除 Velveria bus header 並且把 byte -> String 轉換為無正負號
     *
     * @return 以逗點區隔的 String
     */
    public final String trimVelveriaBusHeaderAndTailFromrawRxCmdListAndConvertToStringFor1035() {
        StringBuilder rawRxCmdStrList = new StringBuilder("");
        for (int[] rawRxCmd : mRawRxCmdList) {
            // A command whose first value equals 0x51 loses its first two values, so [0x51, 7, 10,
            // 20] adds "10,20"; any other command is converted from index 0.
            int start = (rawRxCmd[0] == (0x51 & 0x00FF)) ? 2 : 0;
            rawRxCmdStrList.append(convertBytesToStr(rawRxCmd, start)).append(",");
        }

        // Remove last comma
        return rawRxCmdStrList.substring(0, rawRxCmdStrList.length() - 1);
    }

    /**
     * 移除長度為 8 的指令的 Velveria bus header & tail 並且把 byte -> String
     *
     * @return 以逗點區隔的 String
     */
    public final String trimVelveriaBusHeaderAndTailFromrawRxCmdListAndConvertToString() {
        // Needs at least one command that adds a value; otherwise the builder is empty when the
        // final substring cuts its last character.
        StringBuilder rawRxCmdStrList = new StringBuilder("");
        for (int[] rawRxCmd : mRawRxCmdList) {
            // Only 8-value commands are trimmed: indices 2 to 5 are kept, so [a,b,1,2,3,4,y,z]
            // adds "1,2,3,4". Other lengths are copied whole, and no path masks values with 0xFF.
            if (rawRxCmd.length == 8) {
                for (int start = 2; start < rawRxCmd.length - 2; start++) {
                    rawRxCmdStrList.append(rawRxCmd[start]).append(",");
                }
            } else {
                int start = 0;
                for (; start < rawRxCmd.length; start++) {
                    rawRxCmdStrList.append(rawRxCmd[start]).append(",");
                }
            }
        }

        // Remove last comma
        return rawRxCmdStrList.substring(0, rawRxCmdStrList.length() - 1);
    }

    /**
     * 將byte[] 轉換成逗點區隔開的String
     *
     * @param rawRxCmd 要轉換的 byte[] 資料
     * @param start    開始轉換的位置
     * @return 逗點區隔開的String
     */
    private String convertBytesToStr(int[] rawRxCmd, int start) {
        StringBuilder rawRxCmdStr = new StringBuilder();
        for (; start < rawRxCmd.length; start++) {
            rawRxCmdStr.append(String.valueOf(rawRxCmd[start] & 0xFF)).append(",");
        }
        // Drops the trailing comma; start must be below rawRxCmd.length, or the builder is empty
        // and this call has nothing to delete.
        rawRxCmdStr.deleteCharAt(rawRxCmdStr.length() - 1);
        return rawRxCmdStr.toString();
    }

    /**
     * 將 byte[] -> String 格式
     *
     * @param rawRxCmd 儀器的資料
     */
    public String convertRawRxCmdToFormatString(int[] rawRxCmd) {
        // Arrays.toString gives "[1, 2, 3]"; removing the brackets and spaces leaves "1,2,3".
        return Arrays.toString(rawRxCmd).replace("[", "").replace("]", "").replaceAll(" ", "");
    }
}
