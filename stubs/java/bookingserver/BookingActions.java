package bookingserver;

/** The stand-in's actions of its area (see BookingServer). */
class BookingActions {

    static void register(BookingServer s) {
    }
}
