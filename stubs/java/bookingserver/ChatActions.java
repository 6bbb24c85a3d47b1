package bookingserver;

/** The stand-in's actions of its area (see BookingServer). */
class ChatActions {

    static void register(BookingServer s) {
    }
}
