package calronex.com.calronex;

import android.os.Bundle;

/**
 * Muestra la informacion de la app, con el mismo menu que Policy.
 */
public class About extends Policy {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        actionbar.setTitle(getString(R.string.s_acerca_de));
    }
}
