package calronex.com.calronex;

import android.os.Bundle;

/**
 * Muestra la agenda del programa, con el mismo menu que Policy.
 */
public class AgendaActivity extends Policy {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agenda);
        actionbar.setTitle(getString(R.string.action_agenda));
    }
}
