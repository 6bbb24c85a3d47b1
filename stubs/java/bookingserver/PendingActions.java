package bookingserver;

/** The stand-in's actions of its area (see BookingServer). */
class PendingActions {

    static void register(BookingServer s) {
    }
}
