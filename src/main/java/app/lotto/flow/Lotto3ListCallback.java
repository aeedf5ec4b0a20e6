package app.lotto.flow;

import com.example.lotto.Lotto3Activity;

import java.util.ArrayList;

import model.Bet;

public class Lotto3ListCallback extends k2.a_2<ArrayList<Bet>> {

    public Lotto3ListCallback(Lotto3Activity lotto3Activity) {
    }


}
