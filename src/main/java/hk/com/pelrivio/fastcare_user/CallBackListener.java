/*
 * Callback contract with one argument-free method for signalling completion.
 */
package hk.com.pelrivio.fastcare_user;

public interface CallBackListener {
    void callback();
}
