/*
 * Holds a bank's identity, settings and sales figures for the responsab's list. BankAdapter works
 * out the balance and commission from sales, loss and commission at display time.
 */
package model;

/**
 * A bank (point of sale) as the responsab's list shows it; commission is a percent of sales.
 */
public class Bank {
    public int id;
    public String name;
    public String deviceKey;
    public int sellerId;
    public int responsableId;
    /**
     * limit, ruleId and status stay as text, as received, even where they hold numbers.
     */
    public String limit;
    public String ruleId;
    public String status;
    /**
     * A whole percent of sales: 10 on sales 2000 gives 2000 * 10 / 100 = 200 htg in BankAdapter.
     */
    public int commission;
    public int sales;
    public int loss;
    public int ticketCount;
    public int winningTicketCount;

    /**
     * Thirteen positional arguments with ints and Strings mixed. Swapping two neighbouring ints
     * such as sales and loss still compiles, so callers must keep this order.
     */
    public Bank(int id, String name, String deviceKey, int sellerId, int responsableId, String limit, String ruleId,
                String status, int commission, int sales, int loss, int ticketCount, int winningTicketCount) {
        this.id = id;
        this.name = name;
        this.deviceKey = deviceKey;
        this.sellerId = sellerId;
        this.responsableId = responsableId;
        this.limit = limit;
        this.ruleId = ruleId;
        this.status = status;
        this.commission = commission;
        this.sales = sales;
        this.loss = loss;
        this.ticketCount = ticketCount;
        this.winningTicketCount = winningTicketCount;
    }

    public int getId() {
        return id;
    }

    public int getSales() {
        return sales;
    }

    public int getLoss() {
        return loss;
    }

    public int getCommission() {
        return commission;
    }
}
