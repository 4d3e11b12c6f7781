package norroren.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;


import norroren.com.model.SessionEventTracker;
import norroren.com.service.EventUploader;
import norroren.com.service.GarbageCleaner;
import norroren.com.service.VideoCreator;
import norroren.com.service.VideoUploader;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NorrorenTest {

    @Test
    public void initializeOpensDatabaseAndAsksForTheFourServices() {
        Application application = RuntimeEnvironment.getApplication();
        Norroren.initialize(application);

        new SessionEventTracker("s", "CLICK", 7, "{}", 0, 1L, "TEMP").save();
        assertEquals(1, SessionEventTracker.count(SessionEventTracker.class));

        Set<String> started = new HashSet<>();
        Intent intent;
        while ((intent = shadowOf(application).getNextStartedService()) != null) {
            started.add(intent.getComponent().getClassName());
        }
        assertEquals(Set.of(EventUploader.class.getName(), VideoCreator.class.getName(),
                VideoUploader.class.getName(), GarbageCleaner.class.getName()), started);
    }
}
