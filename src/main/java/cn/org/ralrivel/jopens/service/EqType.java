/*
 * Maps a fixed set of eleven category labels to two-letter codes by exact string comparison,
 * returning any other value unchanged; a null argument throws NullPointerException at the first
 * comparison.
 */
package cn.org.ralrivel.jopens.service;

public class EqType {
    public static String getName(String chname) {
        if (chname.equals("天然地震")) {
            return "eq";
        }
        if (chname.equals("爆破")) {
            return "ep";
        }
        if (chname.equals("疑爆")) {
            return "sp";
        }
        if (chname.equals("塌陷")) {
            return "ss";
        }
        if (chname.equals("可疑")) {
            return "se";
        }
        if (chname.equals("火山构造地震")) {
            return "ve";
        }
        if (chname.equals("长周期火山地震")) {
            return "le";
        }
        if (chname.equals("火山混合地震")) {
            return "vh";
        }
        if (chname.equals("火山爆炸")) {
            return "vp";
        }
        if (chname.equals("火山颤动")) {
            return "vt";
        }
        if (chname.equals("其它")) {
            return "ot";
        }

        // Unmatched labels, including codes already in short form such as "eq", pass through as
        // given.
        return chname;
    }


}
