/*
 * Checks a cold start on the login screen. A stale downloaded package is placed in the public
 * Downloads folder, then the login activity is started. The test waits for the open draws to be
 * stored, checks the version label and login button, and waits for the stale package to be
 * deleted. Last, it renders the window's decor view into a bitmap and writes it out as a PNG.
 */
package com.example.lotto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command: the app starts to the login screen, which is saved as
 * target/login-screen.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest extends AppTestBase {

    @Test
    public void startsOnTheLoginScreenWithThePendingDraws() throws Exception {
        // With no newer version offered, the update check deletes an old downloaded package.
        File oldPackage = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "lotto-34.apk");
        // The Downloads folder may not exist yet in the test file system, and createNewFile throws
        // an IOException when the parent directory is missing.
        oldPackage.getParentFile().mkdirs();
        // The file must be new, so that the later wait on its absence proves the app deleted it.
        assertTrue(oldPackage.createNewFile());
        LoginActivity login = start(LoginActivity.class);

        // The default "[]" stands for nothing stored yet; the draws arrive from the backend on
        // another thread, so the main looper is run until the list fills.
        waitFor(() -> !app.getSharedPreferences("tirages", Context.MODE_PRIVATE).getString("TirageAbregers", "[]").equals("[]"));
        JSONArray names = new JSONArray(app.getSharedPreferences("tirages", Context.MODE_PRIVATE).getString("TirageAbregers", ""));
        // The number of stored names must equal the number of backend draws whose status is OPEN.
        assertEquals(backend.data.draws.stream().filter(d -> d.status.equals("OPEN")).count(), names.length());
        assertEquals("Zode Version 3.4.31", text(login, R.id.tvzodeverion));
        assertTrue(login.findViewById(R.id.btnLogin).isShown());
        // The deletion follows the update check's answer, so it is awaited rather than asserted at
        // once.
        waitFor(() -> !oldPackage.exists());

        View screen = login.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size; native graphics mode makes draw produce
        // real pixels.
        Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(shot));
        try (FileOutputStream out = new FileOutputStream(new File("target/login-screen.png"))) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
