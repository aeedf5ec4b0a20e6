/*
 * Checks the responsab's bank screen against the test backend. banksScreen logs in and waits for
 * both banks to load. Each test then either reads the totals, or opens a bank's popup menu and
 * reads the toast produced by the server's answer. The bank's status in backend data is checked
 * afterwards. chooseInBankMenu takes the latest popup, so a bank menu must be open before it is
 * called.
 */
package com.example.lotto;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.MenuItem;
import android.widget.ListView;
import android.widget.PopupMenu;


import org.junit.Test;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

/**
 * The responsab's banks with their totals, and locking and unlocking a bank.
 */
public class ResponsabTest extends AppTestBase {

    public KayResponActivity banksScreen() {
        login("respon1", "5678");
        KayResponActivity screen = start(KayResponActivity.class);
        // Banks load asynchronously, so returning earlier would let the totals and list checks
        // read an empty screen.
        waitFor(() -> screen.bankItems.size() == 2);
        return screen;
    }

    public String chooseInBankMenu(int item) {
        // Resetting first means the wait below sees only the toast from this choice, not one left
        // by an earlier choice.
        ShadowToast.reset();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        MenuItem choice = popup.getMenu().findItem(item);
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(choice);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast().toString();
    }

    @Test
    public void theBanksShowTheirSalesLossesBalanceAndCommission() {
        KayResponActivity screen = banksScreen();
        assertText("27 htg", screen, R.id.tv_totalvant);
        assertText("2500 htg", screen, R.id.tv_totalpet);
        // The balance is sales minus losses: 27 - 2500 = -2473.
        assertText("-2473 htg", screen, R.id.tv_totalbalans);
        // 10 % of Delma's 25 is 2 (whole gourdes); 12 % of Petyonvil's 2 is 0.
        assertText("2 htg", screen, R.id.tv_totalkomisyon);
        assertEquals(2, ((ListView) screen.findViewById(R.id.lisbank)).getAdapter().getCount());
    }

    @Test
    public void aBankIsLockedAndUnlockedWithTheServersAnswer() {
        KayResponActivity screen = banksScreen();
        ListView list = screen.findViewById(R.id.lisbank);
        // Clicking row 0 opens the menu for the first bank, which is bank 1 in backend data.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertEquals("Bank Delma bloke", chooseInBankMenu(R.id.it_opt_bnk_lok));
        // Reading the status from the backend proves the server changed it, not only that the
        // toast text appeared.
        assertEquals("INACTIVE", backend.data.bank(1).bankstatus);

        // The menu is opened again because chooseInBankMenu acts on the most recent popup.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertEquals("Bank Delma debloke", chooseInBankMenu(R.id.it_opt_bnk_delok));
        assertEquals("ACTIVE", backend.data.bank(1).bankstatus);
    }

    @Test
    public void withoutAStoredUserTheBanksCloseTheirWait() {
        start(KayResponActivity.class);
        // With no stored login, the screen must not leave its wait indicator showing.
        assertNoWaitShown();
    }

    @Test
    public void aBankOfAnotherResponsabIsRefused() {
        KayResponActivity screen = banksScreen();
        // Setting selectedBankId to a bank the list does not show, then calling optionbnk as a row
        // click would, makes the server answer 403. Neither bank 3 nor bank 1 changes status.
        screen.selectedBankId = "3";
        screen.optionbnk(screen.findViewById(R.id.lisbank));
        assertEquals("Erè 403", chooseInBankMenu(R.id.it_opt_bnk_lok));
        assertEquals("INACTIVE", backend.data.bank(3).bankstatus);
        assertEquals("ACTIVE", backend.data.bank(1).bankstatus);
    }
}
