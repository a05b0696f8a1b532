/*
 * Holds the current level number and the level names it indexes; the setter clamps values above
 * the last index.
 */
package com.example.monsters

object Configuration {
    var nowLevel: Int = 1
        set(value) {
            // With 12 entries, setting 15 stores 11; values below 1, including negatives, are kept
            // unchanged.
            field = if (value >= cases.size - 1) {
                cases.size - 1
            } else {
                value
            }
        }
    val cases:MutableList<String> = mutableListOf(
        "",
        "微风溪谷",
        "幽光森林",
        "回声山洞",
        "废弃哨站",
        "古石桥梁",
        "迷雾沼泽",
        "窃语密林",
        "腐朽矿坑",
        "遗忘墓穴",
        "沉没神殿",
        "初心之地",
    )
}
