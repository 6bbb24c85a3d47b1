package bookingserver;

/** The stand-in's actions of its area (see BookingServer). */
class ConfirmedActions {

    static void register(BookingServer s) {
    }
}
