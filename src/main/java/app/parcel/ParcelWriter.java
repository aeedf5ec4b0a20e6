/*
 * Reads and writes values on an Android Parcel in keyed, size-prefixed blocks. Writing opens a
 * block with beginSized, which records a placeholder and has finishSized patch the size of the
 * previous block. Reading walks the blocks between start and end with skipToKey, then uses the
 * typed read methods. createChild makes a nested writer over the same parcel, bounded by the
 * current block.
 */
package app.parcel;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.SparseIntArray;

import androidx.collection.ArrayMap;

import java.lang.reflect.Method;

public class ParcelWriter extends ParcelWriterBase {

    public final Parcel parcel;
    public final String indent;
    /**
     * Maps a block key to the parcel position of that block's size placeholder.
     */
    public final SparseIntArray positions = new SparseIntArray();
    public final int start;
    public final int end;
    /**
     * Key of the open block, or -1 when no block has been opened.
     */
    public int sizeMarker = -1;
    public int position = 0;
    public int currentKey = -1;

    public ParcelWriter(Parcel parcel) {
        // The region runs from the parcel's current position to its data size, with empty caches.
        this(parcel, parcel.dataPosition(), parcel.dataSize(), "", new ArrayMap<String, Method>(), new ArrayMap<String, Method>(), new ArrayMap<String, Class>());
    }

    public ParcelWriter(Parcel parcel, int start, int end, String indent, ArrayMap<String, Method> readers, ArrayMap<String, Method> writers, ArrayMap<String, Class> types) {
        super(readers, writers, types);
        this.parcel = parcel;
        this.start = start;
        this.end = end;
        position = start;
        this.indent = indent;
    }

    @Override
    public void finishSized() {
        int marker = sizeMarker;
        if(marker >= 0) {
            // Patch the size placeholder written when the block was opened.
            int position = positions.get(marker);
            int current = parcel.dataPosition();
            parcel.setDataPosition(position);
            // The size counts from the placeholder, so it includes the size and key ints: a block
            // opened at 100 and closed at 140 records 40.
            parcel.writeInt(current - position);
            parcel.setDataPosition(current);
        }
    }

    @Override
    public void beginSized(int key) {
        finishSized();
        sizeMarker = key;
        positions.put(key, parcel.dataPosition());
        parcel.writeInt(0);
        parcel.writeInt(key);
    }

    @Override
    public boolean skipToKey(int key) {

        // Walk the size-prefixed blocks until the key is found or passed.
        while(position < end) {
            // On a match the parcel sits just after that block's key int, so the payload can be
            // read next.
            if(currentKey == key) {
                return true;
            }
            // Keys are compared by their decimal strings, so a current key of 9 counts as past a
            // wanted key of 10.
            if(String.valueOf(currentKey).compareTo(String.valueOf(key)) > 0) {
                return false;
            }

            parcel.setDataPosition(position);
            int size = parcel.readInt();
            currentKey = parcel.readInt();
            position += size;
        }

        // Covers a match in the last block, where the loop ends before it can recheck the key.
        return currentKey == key;
    }

    @Override
    public String readString() {
        return parcel.readString();
    }

    @Override
    public void writeString(String value) {
        parcel.writeString(value);
    }

    @Override
    public int readInt() {
        return parcel.readInt();
    }

    @Override
    public void writeInt(int value) {
        parcel.writeInt(value);
    }

    @Override
    public byte[] readByteArray() {
        int length = parcel.readInt();
        // A length of -1, which writeByteArray writes for null, reads back as null.
        if(length < 0) return null;
        byte[] data = new byte[length];
        parcel.readByteArray(data);
        return data;
    }

    @Override
    public void writeByteArray(byte[] value) {
        if(value != null) {
            parcel.writeInt(value.length);
            parcel.writeByteArray(value);
        } else {
            parcel.writeInt(-1);
        }
    }

    @Override
    public CharSequence readCharSequence() {
        return TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(parcel);
    }

    @Override
    public void writeCharSequence(CharSequence value) {
        TextUtils.writeToParcel(value, parcel, 0);
    }

    @Override
    public <T extends Parcelable> T readParcelable() {
        return parcel.readParcelable(ParcelWriter.class.getClassLoader());
    }

    @Override
    public void writeParcelable(Parcelable parcelable) {
        parcel.writeParcelable(parcelable, 0);
    }

    @Override
    public boolean readBoolean() {
        return parcel.readInt() != 0;
    }

    @Override
    public void writeBoolean(boolean value) {
        parcel.writeInt(value ? 1 : 0);
    }

    @Override
    public ParcelWriterBase createChild() {
        // The child ends at the parent's end while the parent's cursor is still at start, and
        // otherwise at the parent's next block: with end 500 and position 120, the child is
        // bounded by 120.
        return new ParcelWriter(parcel, parcel.dataPosition(), position == start ? end : position, indent + "  ", readMethods, writeMethods, classCache);
    }
}
