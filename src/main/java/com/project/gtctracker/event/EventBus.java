package com.project.gtctracker.event;

import java.util.List;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

/**
 * The app's own event streams (RxJava). Each stream delivers what is posted after a subscriber
 * subscribes, and never ends.
 */
public class EventBus {

    private static final EventBus INSTANCE = new EventBus();

    private final Subject<List<String>> showNewTicketSubject = PublishSubject.<List<String>>create().toSerialized();
    private final Subject<String> smsVerificationSubject = PublishSubject.<String>create().toSerialized();
    private final Subject<Integer> showGuidePasswordSubject = PublishSubject.<Integer>create().toSerialized();
    private final Subject<Integer> showGuideBackAddDeviceSubject = PublishSubject.<Integer>create().toSerialized();
    private final Subject<Integer> showGuideAgainTicketSubject = PublishSubject.<Integer>create().toSerialized();
    private final Subject<Integer> showGuideAgainSafeZoneSubject = PublishSubject.<Integer>create().toSerialized();

    private EventBus() {
    }

    /**
     * The one bus of the app.
     */
    public static EventBus getInstance() {
        return INSTANCE;
    }

    /**
     * Posts a new ticket reply as [ticket id, subject].
     */
    public void postShowNewTicketAction(List<String> ticket) {
        showNewTicketSubject.onNext(ticket);
    }

    /**
     * New ticket replies, each as [ticket id, subject].
     */
    public Observable<List<String>> getShowNewTicketSubject() {
        return showNewTicketSubject;
    }

    /**
     * Posts the text of a received verification SMS.
     */
    public void postSmsVerificationAction(String messageBody) {
        smsVerificationSubject.onNext(messageBody);
    }

    /**
     * The texts of received verification SMS messages.
     */
    public Observable<String> getSmsVerificationSubject() {
        return smsVerificationSubject;
    }

    /**
     * Asks the sign-up page to show its password tour.
     */
    public void postShowGuidePasswordAction(int step) {
        showGuidePasswordSubject.onNext(step);
    }

    /**
     * Requests for the sign-up page's password tour.
     */
    public Observable<Integer> getShowGuidePasswordSubject() {
        return showGuidePasswordSubject;
    }

    /**
     * Tells the main page that the user came back from adding a device during its tour.
     */
    public void postShowGuideBackAddDeviceAction(int step) {
        showGuideBackAddDeviceSubject.onNext(step);
    }

    /**
     * Returns from the add-device page during the main page tour.
     */
    public Observable<Integer> getShowGuideBackAddDeviceSubject() {
        return showGuideBackAddDeviceSubject;
    }

    /**
     * Asks the ticket list to show its tour again.
     */
    public void postShowGuideAgainTicketAction(int step) {
        showGuideAgainTicketSubject.onNext(step);
    }

    /**
     * Requests to show the ticket list tour again.
     */
    public Observable<Integer> getShowGuideAgainTicketSubject() {
        return showGuideAgainTicketSubject;
    }

    /**
     * Asks the safe zone list to show its tour again.
     */
    public void postShowGuideAgainSafeZoneAction(int step) {
        showGuideAgainSafeZoneSubject.onNext(step);
    }

    /**
     * Requests to show the safe zone list tour again.
     */
    public Observable<Integer> getShowGuideAgainSafeZoneSubject() {
        return showGuideAgainSafeZoneSubject;
    }
}
