/*
 * Sorts strings in descending order by swapping the operands of String.compareTo; for example, "b"
 * sorts before "a".
 */
package com.quamera.afterfocus;

import java.util.Comparator;

//------------------------------------------------------------------------------------------------
// sorting of project filenames in reverse order
//------------------------------------------------------------------------------------------------
class ReverseStringComparator implements Comparator<Object> {
    /**
     * The argument is ignored; no state is kept.
     */
    ReverseStringComparator(ProjectListActivity plt) { }
    
    public int compare(Object o1, Object o2) {
        // Both objects must be Strings, or the cast throws ClassCastException.
        return ((String)o2).compareTo((String)o1);
    }
}
