package model;

/**
 * A sold ticket as the ticket lists show it.
 */
public class Ticket {
    /**
     * The ticket list pads sequence to three digits. price and winAmount are whole HTG.
     */
    public int sequence;
    public int price;
    public int winAmount;
    public String ticketNumber;
    public String state;

    public Ticket(int sequence, int price, int winAmount, String ticketNumber, String state) {
        this.sequence = sequence;
        this.price = price;
        this.winAmount = winAmount;
        this.ticketNumber = ticketNumber;
        this.state = state;
    }
}
