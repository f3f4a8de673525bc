/*
 * Truncates a string to a width budget and appends a marker only when characters were dropped.
 */
package com.renrevia.utility;

public class StringHelper {
	/*
	 * ASCII chars count as 1, other chars as 2;
	 * join is appended when str was cut.
	 */
    public static String cut(String str, int cutLengthTarget, String join) {
    	// Null, empty or a target below 1 all give an empty string, without the join.
    	String rv = "";
        if (str != null && !"".equals(str) && cutLengthTarget >= 1) {
        	char[] strchars=str.toCharArray();
        	int cutLength = getCharsLength(strchars, cutLengthTarget);
        	rv = new String(strchars, 0, cutLength);
        	rv += cutLength >= strchars.length? "" : join;
        }
         
        return rv;
    }
     
    /**
     * Counts how many leading chars fit in lengthToCut. With two ASCII chars, then two others, and
     * a target of 4, the widths sum to 1, 2, 4; the fourth char would need 6, so 3 is returned.
     */
    private static int getCharsLength(char[] chars, int lengthToCut) {
    	int cutLength = 0;
    	int charLength = 0;
        for (int i = 0; i < chars.length; i++) {
        	int charCutLength = getSpecialCharLength(chars[i]);
        	if (lengthToCut <  cutLength + charCutLength) {
        		break;
        	}
        	
        	cutLength+= charCutLength;
        	charLength++;
        }
        
        return charLength;
    }
    
    private static int getSpecialCharLength(char c) {
		return isLetter(c) ? 1:2;
    }
    
    private static boolean isLetter(char c) {
        // Integer division by 0x80 is 0 exactly for chars below 128, the ASCII range.
        return c / 0x80 == 0;
    }

}
