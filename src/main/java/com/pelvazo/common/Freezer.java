/*
 * Turns a Serializable into a byte array with Java object serialization and back again. freeze
 * writes the object graph through an ObjectOutputStream into memory, and thaw reads one object
 * from such bytes and casts it to T. The two public methods only delegate to private ones, and no
 * state is shared, so one instance can serve any number of calls.
 */
package com.pelvazo.common;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Round-trips a Serializable through Java serialization to a byte array.
 */
public class Freezer<T extends Serializable> {

    public T thaw (byte[] pData) throws IOException, ClassNotFoundException {
        return thawI(pData);
    }
    
    /**
     * The ObjectInputStream constructor reads the stream header at once, so an empty or foreign
     * array fails here with an IOException before any object is read.
     */
    private T thawI (byte[] pData) throws IOException, ClassNotFoundException {
        ByteArrayInputStream lBais = new ByteArrayInputStream(pData); 
        ObjectInputStream lOis = new ObjectInputStream(lBais);
        
        // The cast is unchecked because of erasure: bytes holding another type pass here and fail
        // with ClassCastException only where the caller uses the result as T.
        @SuppressWarnings("unchecked")
        T lObj = (T)lOis.readObject();
        return lObj;
    }

    public byte[] freeze (T pData) throws IOException {
        return freezeI(pData);
    }
    
    private byte[] freezeI (T pData) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream(); 
        // Writes the stream header into baos before the object, which is the header the
        // ObjectInputStream in thawI expects.
        ObjectOutputStream lOos = new ObjectOutputStream(baos); 
        lOos.writeObject(pData); 
        lOos.flush(); 
        // close flushes the stream, so toByteArray sees the whole object.
        lOos.close(); 
        
        return baos.toByteArray();
    }
}
