/*
 * Shadows BluetoothDevice so that a paired printer can be reached in Robolectric. pair() creates
 * the device at ADDRESS, makes it the adapter's only bonded device and empties the shared paper
 * buffer. Each socket request from the app returns a fresh shadow socket whose output stream
 * appends to that one static buffer, and text() reads the buffer back as a string. The app may
 * write on a background thread while a test reads, so every access to paper locks on it.
 */
package com.example.lotto;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.io.ByteArrayOutputStream;
import java.io.PipedOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.UUID;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;

/**
 * A bonded Bluetooth ESC/POS printer on Robolectric's Bluetooth shadows: its RFCOMM socket keeps
 * the bytes written to it as the paper.
 */
@Implements(BluetoothDevice.class)
public class BluetoothPrinter extends ShadowBluetoothDevice {
    public static final String ADDRESS = "00:11:22:33:44:55";
    /**
     * A single buffer serves all sockets; it is cleared only by pair(), so bytes from successive
     * connects pile up until then.
     */
    public static final ByteArrayOutputStream paper = new ByteArrayOutputStream();
    /** The socket of the last connect. */
    public static BluetoothSocket socket;

    @Implementation
    protected BluetoothSocket createInsecureRfcommSocketToServiceRecord(UUID uuid) {
        // Every request builds a new socket, so a socket from an earlier connect keeps its own
        // state.
        BluetoothSocket socket = Shadow.newInstanceOf(BluetoothSocket.class);
        // The pipe is never connected to an input; both write methods are overridden without
        // calling super, because PipedOutputStream would throw an IOException on an unconnected
        // pipe.
        shadowOf(socket).setOutputStream(new PipedOutputStream() {
            @Override
            public void write(int b) {
                synchronized (paper) {
                    paper.write(b);
                }
            }

            // The bulk write must be overridden too, since PipedOutputStream's own version writes
            // to the missing sink instead of calling write(int).
            @Override
            public void write(byte[] b, int off, int len) {
                synchronized (paper) {
                    paper.write(b, off, len);
                }
            }
        });
        // Remembers the latest socket so a test can check whether the last print's connection is
        // still open.
        BluetoothPrinter.socket = socket;
        return socket;
    }

    /** Pairs the printer with the device and empties its paper. */
    public static BluetoothDevice pair() {
        BluetoothDevice device = ShadowBluetoothDevice.newInstance(ADDRESS);
        shadowOf(device).setName("Enprimant");
        // This replaces the whole bonded set, so the printer is the only device the adapter lists.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(device));
        synchronized (paper) {
            // Emptying the paper lets a test read one print's bytes alone after calling pair()
            // again between prints.
            paper.reset();
        }
        return device;
    }

    public static String text() {
        synchronized (paper) {
            // Bytes that are not valid UTF-8 decode to replacement characters; the tests only
            // search the result for substrings.
            return new String(paper.toByteArray(), StandardCharsets.UTF_8);
        }
    }
}
