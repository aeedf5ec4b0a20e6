package app.lotto.flow;

import com.example.lotto.Lotto4Activity;

import java.util.ArrayList;

import model.Bet;

public class Lotto4ListCallback extends k2.a_2<ArrayList<Bet>> {

    public Lotto4ListCallback(Lotto4Activity lotto4Activity) {
    }


}
