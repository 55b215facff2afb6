/*
 * Sets up the service's media notification when start is called. A
 * DefaultMediaNotificationProvider with the small icon becomes the service's provider. A single
 * close button is then published as the session's media button preferences. The button carries the
 * custom session command ACTION_STOP_AND_CLEAR with an empty bundle.
 */
package app.tfs.media;

import android.os.Bundle;

import androidx.media3.session.CommandButton;
import androidx.media3.session.DefaultMediaNotificationProvider;
import androidx.media3.session.SessionCommand;

import com.google.common.collect.ImmutableList;
import com.zenrirex.rblibv2.rbmedia.AppResources;

/**
 * Media notification of the service: media3's default notification with the library's small icon
 * and a close button that stops playback and clears the queue.
 */
public class MediaNotificationManager {
    private final AppMediaService service;

    public MediaNotificationManager(AppMediaService service) {
        this.service = service;
    }

    public void start() {
        DefaultMediaNotificationProvider provider = new DefaultMediaNotificationProvider(service);
        provider.setSmallIcon(AppResources.Drawables.media3_notification_small_icon);
        service.setNotificationProvider(provider);

        // ICON_UNDEFINED is paired with a custom icon resource, so the button draws the close
        // drawable. Its label is a localized string read from the service.
        CommandButton close = new CommandButton.Builder(CommandButton.ICON_UNDEFINED)
                .setCustomIconResId(AppResources.Drawables.rbmedia_round_close_24)
                .setDisplayName(service.getString(AppResources.Strings.rbmedia_action_close))
                .setSessionCommand(new SessionCommand("ACTION_STOP_AND_CLEAR", Bundle.EMPTY))
                .build();
        service.getSession().setMediaButtonPreferences(ImmutableList.of(close));
    }
}
