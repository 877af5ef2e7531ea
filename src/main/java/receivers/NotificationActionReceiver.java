/*
 * Routes three broadcast actions to the ConnectionService given at construction. delete stops
 * casting, pause pauses playback and play resumes it, while any other action does nothing.
 */
package receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tv.casting.lg.screenmirroring.service.ConnectionService;

/**
 * The cast notification's buttons: stop, pause and play reach the ConnectionService that posted it.
 */
public class NotificationActionReceiver extends BroadcastReceiver {
    private final ConnectionService service;

    public NotificationActionReceiver(Context context, ConnectionService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Calling equals on the constant means a null action matches no branch.
        if ("com.example.me.castnewproject1.delete".equals(action)) {
            service.stopCast();
        } else if ("com.example.me.castnewproject1.pause".equals(action)) {
            service.pause();
        } else if ("com.example.me.castnewproject1.play".equals(action)) {
            service.play();
        }
    }
}
