/*
 * Polls the App's shared input stream on a background thread and splits incoming bytes into
 * newline-terminated ASCII lines until the thread is interrupted or app.stopped is set.
 */
package app.lotto.flow;

import android.os.Handler;

import com.example.lotto.App;

public class SerialLineReader implements Runnable {

    public final App app;
    public final Handler handler;

    public SerialLineReader(App app, byte delimiter, Handler handler) {
        this.app = app;
        this.handler = handler;
    }

    @Override
    public void run() {
        // Partial-line state lives in app.readBuffer and app.bufferPos, so a line split across
        // reads is rebuilt: the chunk "AB\nC" completes "AB" and leaves "C" buffered at position
        // 1.
        while (!Thread.currentThread().isInterrupted() && !app.stopped) {
            try {
                int available = app.inputStream.available();
                if (available > 0) {
                    byte[] data = new byte[available];
                    app.inputStream.read(data);

                    for (int i = 0; i < available; i++) {
                        // The newline byte is never stored, so it is not part of the decoded line.
                        if (data[i] == 10) { // New Line
                            // Convert the complete line to a string and reset the buffer
                            byte[] encodedBytes = new byte[app.bufferPos];
                            System.arraycopy(app.readBuffer, 0, encodedBytes, 0, encodedBytes.length);
                            String receivedMessage = new String(encodedBytes, "US-ASCII");
                            app.bufferPos = 0;

                            handler.post(new Runnable() {
                                @Override
                                public void run() {

                                }
                            });
                        } else {
                            app.readBuffer[app.bufferPos++] = data[i];
                        }
                    }
                }
            } catch (Exception error) {
                // Any exception sets the shared stopped flag, which ends this loop and is visible
                // to other code holding the same App.
                app.stopped = true;
            }
        }
    }
}
