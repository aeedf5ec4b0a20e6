/*
 * Holds five text fields of the central for printing on every ticket and report.
 */
package model;

/**
 * The central's details printed on every ticket and report.
 */
public class ShopInfo {
    public String name;
    public String address;
    public String telephone;
    public String message;
    public String slogan;

    /**
     * Five String parameters in a row, so argument order is not checked by the compiler.
     */
    public ShopInfo(String name, String address, String telephone, String message, String slogan) {
        this.name = name;
        this.address = address;
        this.telephone = telephone;
        this.message = message;
        this.slogan = slogan;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public String getTelephone() {
        return telephone;
    }

    public String getMessage() {
        return message;
    }

    public String getSlogan() {
        return slogan;
    }
}
