/*
 * Holds a pending draw with its ids, day, totals and status fields, built positionally from the
 * server's list.
 */
package model;

/**
 * A pending draw as tirages/pending lists it. name is its abbreviation, the label the ticket
 * screen offers; date is its day as yyyy-MM-dd.
 */
public class Draw {
    public int id;
    public int lotteryId;
    public String drawId;
    public String date;
    public int status;
    /**
     * ticketQty, totalAmount and loseAmount are kept as text even though they are counts and
     * amounts.
     */
    public String ticketQty;
    public String totalAmount;
    public String loseAmount;
    public String created;
    public String modified;
    public String label;
    public String name;
    public int lottery;
    public int tirageId;
    /**
     * The draw has two status fields: the int status and the text statusTirage.
     */
    public String statusTirage;

    /**
     * Fifteen positional arguments, so an int or String swapped with a neighbour of the same type
     * compiles unnoticed.
     */
    public Draw(int id, int lotteryId, String drawId, String date, int status, String ticketQty, String totalAmount,
                String loseAmount, String created, String modified, String label, String name, int lottery,
                int tirageId, String statusTirage) {
        this.id = id;
        this.lotteryId = lotteryId;
        this.drawId = drawId;
        this.date = date;
        this.status = status;
        this.ticketQty = ticketQty;
        this.totalAmount = totalAmount;
        this.loseAmount = loseAmount;
        this.created = created;
        this.modified = modified;
        this.label = label;
        this.name = name;
        this.lottery = lottery;
        this.tirageId = tirageId;
        this.statusTirage = statusTirage;
    }
}
