/*
 * Adds a rolling two-digit hex "seq" field to outgoing JSON strings by replacing the last
 * character with ,"seq":"NN"}. One static counter, not synchronized, is shared by every caller. It
 * runs 01 to ff and then wraps to 00. Null, empty and KeepConnect strings pass through unchanged
 * and don't advance the counter.
 */
package com.telbevan.telbevan.socket;

public final class SequenceUtils {
    private static int sequence = 0;

    public static String appendSequence(String msg) {
        if (msg == null || msg.contains("KeepConnect") || msg.length() <= 0) {
            return msg;
        }
        // 去掉结尾 }
        StringBuffer head = new StringBuffer();
        // The last character is assumed to be the closing brace. For example, {"a":1} becomes
        // {"a":1,"seq":"01"} on the first call.
        head.append(msg.substring(0, msg.length() - 1));
        // sequence
        StringBuffer append = new StringBuffer();
        String suffix = append.append(",\"seq\":\"").append(
                nextSequenceHex()).append("\"}").toString();
        head.append(suffix);
        return head.toString();
    }

    private static String buildSequenceSuffix() {
        StringBuffer body = new StringBuffer();
        return body.append(",\"seq\":\"").append(
                nextSequenceHex()).append("\"}").toString();
    }

    // 获得递增的十六进制序列
    private static String nextSequenceHex() {
        // After ff the counter wraps to 0, so the sequence runs 01, 02, …, ff, 00, 01.
        if (sequence == 0xFF) {
            sequence = 0;
        } else {
            sequence++;
        }
        String hex = Integer.toHexString(sequence);
        if (hex.length() < 2) {
            // Pads to two digits. For example, a counter of 10 gives 0a.
            hex = "0" + hex;
        }
        return hex;
    }
}
