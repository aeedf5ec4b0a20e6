/*
 * Gson TypeToken subclass that captures ArrayList<Bet>, so a JSON array can be read as Bet
 * objects.
 */
package app.lotto.flow;

import com.example.lotto.Lotto4Activity;

import java.util.ArrayList;

import com.google.gson.reflect.TypeToken;

import model.Bet;

public class Lotto4ListCallback extends TypeToken<ArrayList<Bet>> {

    public Lotto4ListCallback(Lotto4Activity lotto4Activity) {
    }


}
