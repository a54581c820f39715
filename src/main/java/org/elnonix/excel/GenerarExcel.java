/*
 * Declares index constants CANTIDAD through IVA (0 to 5) alongside static text, size and position
 * arrays of six entries each, plus a page counter and a context.
 */
package org.elnonix.excel;

import android.content.Context;

public class GenerarExcel {
    
    private int pageNumber=0;
    private Context context;
    
    private static final int CANTIDAD = 0;
    private static final int CONCEPTO = 1;
    private static final int PRECIO_UNITARIO = 2;
    private static final int PRECIO_TOTAL = 3;
    private static final int DESCUENTO = 4;
    private static final int IVA = 5;

    private static String[] arrayText = new String[6];
    /**
     * Indexed by the constants above, so CONCEPTO (1) gets 50 and every other column gets 20.
     */
    private static int[] arraySize = {20,50,20,20,20,20};
    private static int[] arrayPos = {0,1,2,3,4,5};

}
