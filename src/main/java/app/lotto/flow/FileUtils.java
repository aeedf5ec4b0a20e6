package app.lotto.flow;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Utility methods for URIs and file streams.
 */
public class FileUtils {
    /**
     * This method extracts a file path from a URI object.
     *
     * @param context Context whose content resolver is queried.
     * @param uri     URI to resolve.
     * @return Path equivalent to the passed URI parameter, or null if none was found.
     */
    public static String getPathFromUri(final Context context, final Uri uri) {
        if (uri == null) {
            return null;
        }
        final String scheme = uri.getScheme();
        String data = null;
        if (scheme == null) {
            data = uri.getPath();
        } else if ("file".equals(scheme)) {
            data = uri.getPath();
        } else if ("content".equals(scheme)) {
            final Cursor query = context.getContentResolver().query(uri, new String[]{"_data"}, null, null, null);
            if (query != null) {
                if (query.moveToFirst()) {
                    final int columnIndex = query.getColumnIndex("_data");
                    if (columnIndex > -1) {
                        data = query.getString(columnIndex);
                    }
                }
                query.close();
            }
        }
        return data;
    }

    /**
     * Writes the value as four bytes, least significant first (a BMP DWORD).
     *
     * @param fostream FileOutputStream which will be written to.
     * @param l        Value to write.
     * @throws IOException Exception that occurs during FileOutputStream operations.
     */
    public static void writeLong(final FileOutputStream fostream, final long l) throws IOException {
        fostream.write(new byte[]{(byte) l, (byte) (l >> 8), (byte) (l >> 16), (byte) (l >> 24)});
    }

    /**
     * Writes the value as four bytes, least significant first (a BMP LONG).
     *
     * @param fostream FileOutputStream which will be written to.
     * @param l        Value to write.
     * @throws IOException Exception that occurs during FileOutputStream operations.
     */
    public static void writeLongBytes(final FileOutputStream fostream, final long l) throws IOException {
        fostream.write(new byte[]{(byte) l, (byte) (l >> 8), (byte) (l >> 16), (byte) (l >> 24)});
    }

    /**
     * Writes the value as two bytes, least significant first (a BMP WORD).
     *
     * @param fostream FileOutputStream which will be written to.
     * @param n        Value to write.
     * @throws IOException Exception that occurs during FileOutputStream operations.
     */
    public static void writeInt(final FileOutputStream fostream, final int n) throws IOException {
        fostream.write(new byte[]{(byte) n, (byte) (n >> 8)});
    }
}
