/*
 * Drives the login screen and the screens it opens against the backend that AppTestBase resets
 * before each test. Covered cases are routing by user, the first-login password change, the
 * refusal messages, a bodyless 503 from a bare server on the backend's port, the device id on long
 * press, the update download and install, a download that fails, and the bank screen.
 */
package com.example.lotto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Log in, set a new password, the device id, the update, the bank info.
 */
public class LoginTest extends AppTestBase {

    @Test
    public void sellerReachesTheSalesScreenWithTheBanksCashState() throws Exception {
        // login() presses the button and returns the intent of the screen the login opens.
        Intent next = login("vande1", "1234");
        assertEquals(VenteActivity.class.getName(), next.getComponent().getClassName());

        // The stored token is the one the server just issued: it is what the ticket requests send.
        String token = app.getSharedPreferences("Storage_App", Context.MODE_PRIVATE).getString("TOKEN", "");
        // The backend maps the stored token to 1, which ties it to this login's answer.
        assertEquals(Integer.valueOf(1), backend.data.tokens.get(token));
        JSONObject bank = new JSONObject(app.getSharedPreferences("login", Context.MODE_PRIVATE).getString("Bank", ""));
        // The stored bank JSON wraps its fields in a "nameValuePairs" object, so the name is read
        // through it.
        assertEquals("Delma", bank.getJSONObject("nameValuePairs").getString("name"));

        VenteActivity vente = start(VenteActivity.class, next);
        // The counts fill in from an asynchronous request; until then the ticket count field is
        // empty.
        waitFor(() -> !text(vente, R.id.tv_nbtk).isEmpty());
        assertText("2", vente, R.id.tv_nbtk);
        assertText("25", vente, R.id.tv_vnt);
        assertText("500", vente, R.id.tv_pt);
    }

    @Test
    public void responsabReachesTheBanksScreen() {
        assertEquals(KayResponActivity.class.getName(), login("respon1", "5678").getComponent().getClassName());
    }

    @Test
    public void firstLoginGoesToThePasswordScreenWhichStoresTheNewPassword() {
        Intent next = login("nouvo", "0000");
        assertEquals(RefekodsekreActivity.class.getName(), next.getComponent().getClassName());
        // The user id travels as the string extra "id".
        assertEquals("3", next.getStringExtra("id"));

        RefekodsekreActivity screen = start(RefekodsekreActivity.class, next);
        // The first press is made with the new password field empty, so the empty-fields alert is
        // expected.
        screen.findViewById(R.id.btn_anrejistre_modpas).performClick();
        assertEquals("Tanpri rampli chan yo!", alertMessage());

        type(screen, R.id.et_nouvo_modpas, "9999");
        screen.findViewById(R.id.btn_anrejistre_modpas).performClick();
        // After saving, the app returns to login, and the backend now holds the new password; a
        // login with it then reaches the sales screen instead of the password screen.
        assertEquals(LoginActivity.class.getName(), nextStarted(screen).getComponent().getClassName());
        assertEquals("9999", backend.data.user("nouvo").password);
        assertEquals(VenteActivity.class.getName(), login("nouvo", "9999").getComponent().getClassName());
    }

    @Test
    public void refusedLoginsShowTheServersMessageAndEmptyFieldsTheirError() {
        LoginActivity screen = start(LoginActivity.class);
        type(screen, R.id.etUsername, "vande1");
        screen.findViewById(R.id.btnLogin).performClick();
        assertEquals("Tanpri rampli chan yo!", alertMessage());

        type(screen, R.id.etPassword, "mal");
        screen.findViewById(R.id.btnLogin).performClick();
        // The previous alert stays as the latest one until the server answers, so the test waits
        // for a different message before reading it.
        waitFor(() -> !alertMessage().equals("Tanpri rampli chan yo!"));
        assertEquals("Modpas la pa bon", alertMessage());

        // The password "mal" is still typed; only the user name changes.
        type(screen, R.id.etUsername, "pesonn");
        screen.findViewById(R.id.btnLogin).performClick();
        waitFor(() -> !alertMessage().equals("Modpas la pa bon"));
        assertEquals("Itilizatè sa pa egziste", alertMessage());
    }

    @Test
    public void anErrorAnswerWithoutABodyShowsItsCode() throws Exception {
        // Stopping the backend frees port 8765 for the bare server; the next test's @Before starts
        // the backend again.
        backend.stop();
        HttpServer bare = HttpServer.create(new InetSocketAddress("127.0.0.1", 8765), 0);
        bare.createContext("/", exchange -> {
            // A response length of -1 tells the JDK HTTP server that no body follows.
            exchange.sendResponseHeaders(503, -1);
            exchange.close();
        });
        bare.start();
        try {
            LoginActivity screen = start(LoginActivity.class);
            type(screen, R.id.etUsername, "vande1");
            type(screen, R.id.etPassword, "1234");
            screen.findViewById(R.id.btnLogin).performClick();
            // The latest toast text is null before any toast; String.valueOf makes it "null", so
            // contains does not throw.
            waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("kòd"));
            assertEquals("Tanpri verifye koneksyon entènèt la epi eseye ankò! kòd:503", ShadowToast.getTextOfLatestToast());
        } finally {
            // The bare server is stopped even on failure, so the port is free for the next test's
            // backend.
            bare.stop(0);
        }
    }

    @Test
    public void longPressOnTheVersionShowsTheDeviceId() {
        LoginActivity screen = start(LoginActivity.class);
        screen.findViewById(R.id.tvzodeverion).performLongClick();
        assertTrue(text(screen, R.id.emi).startsWith("ID Materyel : "));
    }

    @Test
    public void aHigherVersionIsDownloadedAndItsInstallStarted() {
        // Setting version 35 makes the update check download lotto-35.apk.
        backend.data.apkVersion = 35;
        File apk = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "lotto-35.apk");
        // As on a device, the public Download folder lies in the external storage.
        ShadowEnvironment.setExternalStorageDirectory(apk.getParentFile().getParentFile().toPath());
        LoginActivity screen = start(LoginActivity.class);
        Intent install = null;
        long end = System.currentTimeMillis() + 15000;
        // Other activities may be started first, so started intents are drained until the install
        // one appears; each nextStarted waits up to 15 s, and the assert bounds the whole loop to
        // 15 s.
        while (install == null || !Intent.ACTION_INSTALL_PACKAGE.equals(install.getAction())) {
            assertTrue(System.currentTimeMillis() < end);
            install = nextStarted(screen);
        }
        // A non-empty file shows that the download actually wrote bytes.
        assertTrue(apk.length() > 0);
        assertTrue(install.getData().toString().endsWith("lotto-35.apk"));
    }

    @Test
    public void aFailedUpdateDownloadClosesItsDialogAndSaysSo() {
        backend.data.apkVersion = 35;
        // The helper holds the backend while the screen starts, then stops it once an answer is
        // posted to the UI thread but not yet handled. The download that answer triggers then
        // finds no server.
        stopBackendOnceAnswered(() -> start(LoginActivity.class), AppTestBase::uiWaiting);
        assertEquals("Tanpri verifye koneksyon entènèt la epi eseye ankò!", alertMessage());
        // The download's progress dialog must be dismissed on failure, not just covered by the
        // alert.
        assertNoWaitShown();
    }

    @Test
    public void bankScreenShowsTheUserAndTheBank() {
        login("vande1", "1234");
        // The screen is started with a plain intent after the login, and shows the logged-in
        // user's names and bank.
        BankActivity screen = start(BankActivity.class);
        assertText(backend.data.user("vande1").firstname, screen, R.id.non);
        assertText(backend.data.user("vande1").lastname, screen, R.id.sinyati);
        assertText("Delma", screen, R.id.nm_bank);
    }
}
