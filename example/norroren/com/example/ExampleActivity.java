/*
 * Builds the example screen in code and drives the SDK through its public calls. The button is
 * given id 1 so a test can find it and tap it, and each tap records a custom event. After the
 * views are set, onCreate records two events, names the user, and adds one session property and
 * one user property.
 */
package norroren.com.example;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import norroren.com.Norroren;

import java.util.HashMap;

/**
 * The example app's one screen: a button with a label and a list.
 */
public class ExampleActivity extends Activity {

    public static final String BUTTON_LABEL =
            "Send the example session with its video and events to the backend stand-in now";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        Button button = new Button(this);
        // NorrorenExample looks the button up by this id, so it must stay 1.
        button.setId(1);
        button.setText(BUTTON_LABEL);
        // Each tap sends a custom event. This is the event that the example run later prints as
        // "custom event" from what the backend stored.
        button.setOnClickListener(view -> Norroren.track("Send Tapped"));
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1,
                new String[]{"First item", "Second item", "Third item"}));
        content.addView(button);
        content.addView(list);
        setContentView(content);

        // These calls come after setContentView, so they run once per creation of the activity,
        // including a re-creation.
        Norroren.track("Example Opened");
        HashMap<String, Object> properties = new HashMap<>();
        properties.put("screen", "main");
        Norroren.track("Example Shown", properties);
        Norroren.identify("example-user");
        HashMap<String, Object> sessionProperties = new HashMap<>();
        sessionProperties.put("plan", "free");
        Norroren.addSessionProperties(sessionProperties);
        HashMap<String, Object> userProperties = new HashMap<>();
        userProperties.put("age", 30);
        Norroren.addUserProperties(userProperties);
    }
}
