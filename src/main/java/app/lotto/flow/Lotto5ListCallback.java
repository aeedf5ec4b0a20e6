/*
 * Gson TypeToken subclass that captures ArrayList<Bet>, so a JSON array can be read as Bet
 * objects.
 */
package app.lotto.flow;

import com.example.lotto.Lotto5Activity;

import java.util.ArrayList;

import com.google.gson.reflect.TypeToken;

import model.Bet;

public class Lotto5ListCallback extends TypeToken<ArrayList<Bet>> {

    public Lotto5ListCallback(Lotto5Activity lotto5Activity) {

    }


}
