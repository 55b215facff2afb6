/*
 * Carries a tapped view and its link through one shared PublishSubject. subject() and
 * bus.observe() return that same subject, and subscribers receive only events emitted after they
 * subscribe.
 */
package events;

import android.view.View;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.subjects.PublishSubject;

/**
 * A link tapped in app text, published for the current screen to handle.
 */
public class AppEvent {

    public static final Bus bus = new Bus();

    private final View view;
    private final String url;

    public AppEvent(View view, String url) {
        this.view = view;
        this.url = url;
    }

    public static PublishSubject<AppEvent> subject() {
        return bus.subject;
    }

    public String getMessage() {
        return url;
    }

    public static class Bus {
        private final PublishSubject<AppEvent> subject = PublishSubject.create();

        public Observable<AppEvent> observe() {
            return subject;
        }
    }
}
