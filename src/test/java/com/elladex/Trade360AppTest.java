package com.elladex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

@RunWith(RobolectricTestRunner.class)
public class Trade360AppTest {

    @Test
    public void onCreateRunsEveryInitStepThroughTheManifest() throws Exception {
        Trade360App app = (Trade360App) RuntimeEnvironment.getApplication();

        Field steps = Trade360App.class.getDeclaredField("initialStepList");
        steps.setAccessible(true);
        Set<String> done = new TreeSet<>();
        for (Object step : (List<?>) steps.get(app)) {
            done.add(step.toString());
        }
        assertEquals(new TreeSet<>(Arrays.asList("APPSFLYER", "PUSH", "CRASHLYTICS", "TRACKING", "CONNECTION_INFO")), done);
        assertNotNull(app.getTracker());
        assertNotNull(app.getConnectionType());
    }
}
