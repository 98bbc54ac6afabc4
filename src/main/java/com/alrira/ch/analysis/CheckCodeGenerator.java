/*
 * Derives a three-character check code from an 18-byte record by summing groups of bytes modulo 36
 * and looking up each sum in a 36-symbol table.
 */
package com.alrira.ch.analysis;

public class CheckCodeGenerator {
	
    private static final char[] CHARSET = {
    	'5', 'R', '4', 'L', '2', 'P', '0', 'H', 'C', 'J', '7', 'F', 
		'B', 'Q', 'D', 'X', 'A', 'E', 'T', 'U', 
		'1', '9', 'K', 'I', '8', '6', 'W', '3', 'Z', 'M', 'S', 'Y', 'V', 'G', 'N', 'O'
	};

    /*
     * Maps an 18-byte record to a 3-character check code; other lengths give an empty code.
     */
    public char[] generateCheckCode(byte[] data) {
    	char[] code = new char[3];
    	int[] sums = new int[3];
    	if (data.length == 18) {
    		int tail = data[15] + data[16] + data[17];
    		// Bytes are signed, so a sum can be negative, and % keeps its sign, giving -35..35;
    		// Math.abs then maps the result into the table's 0..35.
    		sums[0] = (data[0] + data[1] + data[2] + data[3] + data[4] + tail) % 36;
    		sums[1] = (data[5] + data[6] + data[7] + data[8] + data[9] + tail) % 36;
    		sums[2] = (data[10] + data[11] + data[12] + data[13] + data[14] + tail) % 36;
    		code[0] = CHARSET[Math.abs(sums[0])];
    		code[1] = CHARSET[Math.abs(sums[1])];
    		code[2] = CHARSET[Math.abs(sums[2])];
    	}
    	return code;
    }
}
