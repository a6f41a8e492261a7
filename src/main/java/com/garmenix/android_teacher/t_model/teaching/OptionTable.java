/*
 * Maps a key to a comma-separated list of options and looks keys up in the shared static entries
 * list.
 */
package com.garmenix.android_teacher.t_model.teaching;

import java.util.ArrayList;

public class OptionTable {

    private String key;

    private String[] options;

    public OptionTable(String options, String key){
        this.key = key;
        // split drops trailing empty items, so "A,B," gives ["A","B"].
        this.options = options.split(",");
    }

    public static ArrayList<OptionTable> entries;

    /**
     * entries must be assigned first; the first matching table's own array is returned, or an
     * empty array if no key matches.
     */
    public static String[] findOptions(String key){
        for (OptionTable aTable:entries) {
            if (aTable.key.equals(key)){
                return aTable.options;
            }
        }
        return new String[0];
    }

}
