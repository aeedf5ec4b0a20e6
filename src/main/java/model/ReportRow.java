/*
 * Holds one draw's report line as six strings, shown as they are by ReportAdapter.
 */
package model;

/**
 * One draw's line of the report, with the values as the server sends them.
 */
public class ReportRow {
    public String tirage;
    public String ticketCount;
    public String winningTicketCount;
    public String totalSales;
    public String totalLoss;
    /**
     * The balance is taken as the server sends it. It is never worked out from totalSales and
     * totalLoss, so the three may disagree.
     */
    public String balance;

    /**
     * All six parameters are Strings, so the compiler can't catch two swapped arguments.
     */
    public ReportRow(String tirage, String ticketCount, String winningTicketCount, String totalSales, String totalLoss,
                     String balance) {
        this.tirage = tirage;
        this.ticketCount = ticketCount;
        this.winningTicketCount = winningTicketCount;
        this.totalSales = totalSales;
        this.totalLoss = totalLoss;
        this.balance = balance;
    }

    public String getTirage() {
        return tirage;
    }

    public String getTicketCount() {
        return ticketCount;
    }

    public String getWinningTicketCount() {
        return winningTicketCount;
    }

    public String getTotalSales() {
        return totalSales;
    }

    public String getTotalLoss() {
        return totalLoss;
    }

    public String getBalance() {
        return balance;
    }
}
