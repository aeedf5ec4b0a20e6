package model;

/**
 * One bet of a ticket. Every bet screen stores the whole ticket as one Gson list under
 * "List_key", so these field names are the stored and sent names. type is the game: 1 bolèt,
 * 2 maryaj, 3 loto 3, 4 loto 4, 5 loto 5; option is the loto 4 or 5 option, 0 otherwise.
 */
public class Bet {
    public int type;
    public int number;
    public int option;
    public int amount;
    public int promotionId;

    public Bet(int type, int number, int option, int amount, int promotionId) {
        this.type = type;
        this.number = number;
        this.option = option;
        this.amount = amount;
        this.promotionId = promotionId;
    }

    /**
     * Gson reads fields, not getters, so these aliases leave the stored names alone. getGameOption
     * returns option and getBet returns amount.
     */
    public int getGameId() {
        return type;
    }

    public int getNumber() {
        return number;
    }

    public int getOption() {
        return option;
    }

    public int getGameOption() {
        return option;
    }

    public int getAmount() {
        return amount;
    }

    public int getBet() {
        return amount;
    }

    public int getPromotionId() {
        return promotionId;
    }
}
