package com.norlavan.screenmirroring;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.lifecycle.ViewModelProvider;

import com.norlavan.screenmirroring.iap.NewIAPManager;

import java.time.Duration;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/**
 * Base of the app's tests: each test runs on a new Application, as a new process would: its file
 * web server on port 8765, the sticky bus messages, the view model factory that holds it and the
 * purchase state are cleared when the test ends.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected Application app() {
        return Application.getInstance();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @After
    public void stopApp() {
        app().server.stop();
        EventBus.getDefault().removeAllStickyEvents();
        ReflectionHelpers.setStaticField(ViewModelProvider.AndroidViewModelFactory.class, "sInstance", null);
        ReflectionHelpers.setStaticField(NewIAPManager.class, "mIsUpgraded", false);
    }
}
