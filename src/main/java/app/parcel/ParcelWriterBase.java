/*
 * Sets out the contract of a keyed, block-based reader/writer for values and Parcelables. It keeps
 * three lookup caches that are handed to it at construction.
 */
package app.parcel;

import android.os.Parcelable;

import androidx.collection.ArrayMap;

import java.lang.reflect.Method;

/**
 * Reads and writes values in blocks keyed by an int; a writer hands its method and class caches on
 * to the child writers it creates.
 */
public abstract class ParcelWriterBase {
    /**
     * The caches are reached by string key. Children made by createChild are meant to use these
     * same maps, so a lookup stored once is seen by all of them.
     */
    public final ArrayMap<String, Method> readMethods;
    public final ArrayMap<String, Method> writeMethods;
    public final ArrayMap<String, Class> classCache;

    /**
     * Keeps the given maps themselves, not copies. A writer built with another writer's maps
     * shares its caches both ways.
     */
    public ParcelWriterBase(ArrayMap<String, Method> readMethods, ArrayMap<String, Method> writeMethods,
                            ArrayMap<String, Class> classCache) {
        this.readMethods = readMethods;
        this.writeMethods = writeMethods;
        this.classCache = classCache;
    }

    /**
     * beginSized opens a block under an int key and finishSized closes it, so the two calls must
     * come in pairs.
     */
    public abstract void finishSized();

    public abstract void beginSized(int key);

    /**
     * Returns whether the key was found before reading starts.
     */
    public abstract boolean skipToKey(int key);

    public abstract String readString();

    public abstract void writeString(String value);

    public abstract int readInt();

    public abstract void writeInt(int value);

    public abstract byte[] readByteArray();

    public abstract void writeByteArray(byte[] value);

    public abstract CharSequence readCharSequence();

    public abstract void writeCharSequence(CharSequence value);

    public abstract <T extends Parcelable> T readParcelable();

    public abstract void writeParcelable(Parcelable parcelable);

    public abstract boolean readBoolean();

    public abstract void writeBoolean(boolean value);

    /**
     * Gives a writer for a nested value; the class contract says it carries these caches with it.
     */
    public abstract ParcelWriterBase createChild();
}
