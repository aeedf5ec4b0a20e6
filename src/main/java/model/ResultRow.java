package model;

/**
 * A draw's winning numbers on a date.
 */
public class ResultRow {
    /**
     * All three are display strings, shown unparsed.
     */
    public String date;
    public String tirage;
    public String winningNumbers;

    public ResultRow(String date, String tirage, String winningNumbers) {
        this.date = date;
        this.tirage = tirage;
        this.winningNumbers = winningNumbers;
    }
}
