package com.quarivio.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.io.StreamCorruptedException;

public class SerializationUtils {
    /**
     * The result carries raw serialization bytes as chars and is only valid if passed unchanged to
     * deserialization.
     */
    public static String serialize(Serializable serializable)
            throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        ObjectOutputStream oos = new ObjectOutputStream(baos);
        oos.writeObject(serializable);
        // ObjectOutputStream buffers, so it must be flushed before the bytes are read from baos.
        oos.flush();

        // ISO-8859-1 maps every byte to one char, so the bytes survive the round trip
        String result = baos.toString("ISO-8859-1");

        oos.close();
        baos.close();

        return result;
    }

    public static <T> T deserialization(String ser)
            throws StreamCorruptedException, IOException,
            ClassNotFoundException {

        // Must use the same ISO-8859-1 as serialize; any other charset changes the bytes.
        ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(
                ser.getBytes("ISO-8859-1")));

        Object result = ois.readObject();

        ois.close();

        // The cast is unchecked, so a wrong T fails as a ClassCastException at the caller's
        // assignment.
        return (T) result;
    }
}
