package hk.com.pelrivio.fastcare_user.Debug;

public class Debug {
    //call this method when you need to debug on background thread
    public void debugOnBackgroundThread() {
        // Waits only when a debugger is already attached, so runs without one are not blocked.
        if (android.os.Debug.isDebuggerConnected())
            android.os.Debug.waitForDebugger();
    }
}
