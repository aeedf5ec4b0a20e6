package app.lotto.flow;

import com.example.lotto.Lotto5Activity;

import java.util.ArrayList;

import model.Bet;

public class Lotto5ListCallback extends k2.a_2<ArrayList<Bet>> {

    public Lotto5ListCallback(Lotto5Activity lotto5Activity) {

    }


}
