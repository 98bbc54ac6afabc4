/*
 * Divides by 30, then rounds down to one decimal place: 50 gives 1.66…, then 16.6, which floors to
 * 16, so the result is 1.6.
 */
package com.velveria.pclinklibrary.util;

public class ConvertUtil {
    public static double convertKetoneMgdlToMmol(double mgdl){        
        return Math.floor(mgdl/30*10)/10;
    }
}
