package testutil;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import brivador.blackmusicplayer.activity.BlackPlayerService;

/** Creates BlackPlayerService and hands its binder to the screens' bindService calls, as the system does. */
public final class BoundService {
    public static BlackPlayerService start() {
        Application app = RuntimeEnvironment.getApplication();
        BlackPlayerService service = Robolectric.buildService(BlackPlayerService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, BlackPlayerService.class), service.onBind(null));
        return service;
    }
}
