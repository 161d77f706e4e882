package ec.ideas.lacteosapp;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app the way a device would: the stand-in server of stubs/ comes up, Robolectric plays
 * the host and launches the launcher activity mAcitivity, and what the first screen shows is
 * printed. It asserts nothing, so it is not part of the test run; the README gives the command.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        try (StubServer server = new StubServer()) {
            mAcitivity screen = Robolectric.buildActivity(mAcitivity.class).setup().get();
            System.out.println("Server: " + webservice.servidor);
            System.out.println("Screen: " + screen.getSupportActionBar().getTitle());
            print(screen.getWindow().getDecorView());
        }
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().toString().trim().length() > 0) {
            System.out.println("  " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
