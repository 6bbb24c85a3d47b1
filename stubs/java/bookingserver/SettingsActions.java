package bookingserver;

/** The stand-in's actions of its area (see BookingServer). */
class SettingsActions {

    static void register(BookingServer s) {
    }
}
