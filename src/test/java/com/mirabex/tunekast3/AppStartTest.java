package com.mirabex.tunekast3;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.mirabex.tunekast3.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherOpensMainActivity() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        assertEquals("Tunekast", ((TextView) activity.findViewById(R.id.main_title)).getText().toString());
    }
}
