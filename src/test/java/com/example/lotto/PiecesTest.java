/*
 * Exercises standalone helper classes directly, with no screen or server call. The tests cover
 * ParcelWriter's keyed blocks, Intrinsics null checks and its line step, PaintStyle colours, the
 * ArcSegment corner, the raster bytes of App.bitmapToPrinterBytes and FileUtils' little-endian
 * writes. As an AppTestBase subclass, each test still has the backend reset before it.
 */
package com.example.lotto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Parcel;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import app.drawing.PaintStyle;
import app.geometry.ArcSegment;
import app.geometry.Intrinsics;
import app.geometry.PathBuilder;
import app.lotto.flow.FileUtils;
import app.parcel.ParcelWriter;

import org.junit.Test;

/**
 * The pieces any caller may use.
 */
public class PiecesTest extends AppTestBase {

    @Test
    public void parcelWriterBlocksReadBackByKey() {
        Parcel parcel = Parcel.obtain();
        ParcelWriter writer = new ParcelWriter(parcel);
        // Two keyed blocks, 1 and 2, are written back to back, and one finishSized call closes the
        // writing.
        writer.beginSized(1);
        writer.writeString("Delma");
        writer.writeInt(7);
        writer.beginSized(2);
        writer.writeBoolean(true);
        writer.writeByteArray(new byte[]{4, 2});
        writer.writeByteArray(null);
        writer.finishSized();

        // The parcel is rewound, and a new ParcelWriter over it reads by key.
        parcel.setDataPosition(0);
        ParcelWriter reader = new ParcelWriter(parcel);
        assertTrue(reader.skipToKey(2));
        assertTrue(reader.readBoolean());
        assertArrayEquals(new byte[]{4, 2}, reader.readByteArray());
        // A null byte array round-trips as null, not as an empty array.
        assertNull(reader.readByteArray());

        parcel.setDataPosition(0);
        reader = new ParcelWriter(parcel);
        assertTrue(reader.skipToKey(1));
        assertEquals("Delma", reader.readString());
        assertEquals(7, reader.readInt());
        // An absent key returns false rather than throwing.
        assertFalse(new ParcelWriter(parcel).skipToKey(3));
        parcel.recycle();
    }

    @Test
    public void intrinsicsCheckNullsFromTheCallersPointOfView() {
        try {
            Intrinsics.checkNotNull(null);
            fail();
        } catch (NullPointerException e) {
            // The top stack frame is the test method, so the trace points at the caller and not at
            // Intrinsics.
            assertEquals(PiecesTest.class.getName(), e.getStackTrace()[0].getClassName());
        }
        try {
            Intrinsics.checkNotNullMessage(null, "bank");
            fail();
        } catch (NullPointerException e) {
            assertEquals("bank must not be null", e.getMessage());
        }
        Intrinsics.checkNotNullMessage("ok", "bank");
        assertTrue(Intrinsics.areEqual(null, null));
        assertTrue(Intrinsics.areEqual("a", "a"));
        assertFalse(Intrinsics.areEqual(null, "a"));

        PathBuilder path = new PathBuilder();
        // With these arguments the end point lands at (12, 0), not (12, 3).
        new Intrinsics(0).lineTo(12f, 3f, 1f, path);
        assertEquals(12f, path.endX, 0f);
        assertEquals(0f, path.endY, 0f);
    }

    @Test
    public void paintStyleDerivesItsColoursFromTheBase() {
        PaintStyle style = new PaintStyle();
        // The default fill colour is alpha 0x44 over black.
        assertEquals(0x44000000, style.fillColor);
        style.setBaseColor(0xFF336699);
        // Setting base 0xFF336699 keeps its RGB and sets alpha 0x44 for fill, 0x14 for stroke and
        // 0x00 for shadow; the fill Paint follows.
        assertEquals(0x44336699, style.fillColor);
        assertEquals(0x14336699, style.strokeColor);
        assertEquals(0x00336699, style.shadowColor);
        assertEquals(0x44336699, style.fillPaint.getColor());
    }

    @Test
    public void arcSegmentCutsTheCornerAlongItsAngle() {
        PathBuilder path = new PathBuilder();
        // With angle 30 and length 10, the start is (0, 20) and the end angle is 180 - 30 = 150.
        // The end is x = 10 and y = 20 * cos 30 ≈ 17.32.
        new ArcSegment().drawCorner(path, 30f, 2f, 10f);
        assertEquals(0f, path.startX, 0f);
        assertEquals(20f, path.startY, 0f);
        assertEquals(150f, path.endAngle, 0f);
        assertEquals(10f, path.endX, 1e-4f);
        assertEquals(20f * (float) Math.cos(Math.toRadians(30)), path.endY, 1e-4f);
    }

    @Test
    public void aBitmapBecomesOneRasterCommandOrNullWhenTooLarge() {
        // A width of 203 px needs ceil(203 / 8) = 26 bytes a row. The header is GS v 0 with mode
        // 0, then 26 as 0x1A 0x00 and 100 rows as 0x64 0x00, so the total is 8 + 26 * 100 = 2608
        // bytes.
        Bitmap logo = Bitmap.createBitmap(203, 100, Bitmap.Config.ARGB_8888);
        logo.eraseColor(Color.BLACK);
        logo.setPixel(0, 0, Color.WHITE);
        byte[] bytes = App.bitmapToPrinterBytes(logo);
        assertArrayEquals(new byte[]{0x1D, 0x76, 0x30, 0x00, 0x1A, 0x00, 0x64, 0x00}, java.util.Arrays.copyOf(bytes, 8));
        assertEquals(8 + 26 * 100, bytes.length);
        // Black pixels set bits; the white pixel at (0, 0) clears the top bit of the first byte,
        // giving 0x7F.
        assertEquals((byte) 0x7F, bytes[8]);
        // The row's last byte holds 203 - 25 * 8 = 3 pixels, so 0xE0 and zero padding; the next
        // row starts at 0xFF.
        assertEquals((byte) 0xE0, bytes[8 + 25]);
        assertEquals((byte) 0xFF, bytes[8 + 26]);

        // Each rejected size is one past 255: 2041 px needs ceil(2041 / 8) = 256 bytes a row, and
        // the second bitmap has 256 rows.
        assertNull(App.bitmapToPrinterBytes(Bitmap.createBitmap(2041, 10, Bitmap.Config.ARGB_8888)));
        assertNull(App.bitmapToPrinterBytes(Bitmap.createBitmap(8, 256, Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void fileUtilsWriteLittleEndianWordsAndDoubleWords() throws Exception {
        File file = File.createTempFile("header", ".bmp");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Values are written low byte first: 0x4D42 gives the bytes 'B' 'M'; 118 gives 118 0 0
            // 0; -2 gives FE FF FF FF.
            FileUtils.writeInt(out, 0x4D42);
            FileUtils.writeLong(out, 54 + 64);
            FileUtils.writeLongBytes(out, -2);
        }
        assertArrayEquals(new byte[]{'B', 'M', 118, 0, 0, 0, -2, -1, -1, -1}, Files.readAllBytes(file.toPath()));
    }
}
