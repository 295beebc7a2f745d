package ca.syberia.packet;

import ca.syberia.util.InvalidInputException;

/**
 * A packable object that can also read itself back from bytes.
 */
public abstract class Packet implements Packable {
    /**
     * Fills this object from length bytes at offset.
     */
    public abstract void readFrom(byte[] buffer, int offset, int length) throws InvalidInputException;
}
