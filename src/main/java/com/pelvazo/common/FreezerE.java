/*
 * Static helpers that let Externalizable classes write and read strings that may be null. A marker
 * string is written in place of null with writeUTF, and readUTF maps that marker back to null.
 */
package com.pelvazo.common;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

public class FreezerE<T extends Externalizable> extends Freezer<T> {
    /**
     * A real string equal to this marker also reads back as null.
     */
    protected static final String cStrDef = "x+4@@~~"; // marker written in place of null strings

    public static void writeExternalString (ObjectOutput pOutput, String pVal) throws IOException {
        writeExternalString(pOutput, pVal, cStrDef);
    }
    
    public static void writeExternalString (ObjectOutput pOutput, String pVal, String pDefault) throws IOException {
        // UTF can't store nulls
        pOutput.writeUTF ( ((pVal != null) ? pVal : pDefault) );
    }
    
    public static String readExternalString (ObjectInput pInput) throws IOException {
        return readExternalString(pInput, cStrDef);
    }
    
    /**
     * Writer and reader must pass the same pDefault; a mismatch returns the marker text instead of
     * null.
     */
    public static String readExternalString (ObjectInput pInput, String pDefault) throws IOException {
        String lResult = pInput.readUTF();
        if (lResult.equals(pDefault)) {
            lResult = null;
        }
        return lResult;
    }
}
