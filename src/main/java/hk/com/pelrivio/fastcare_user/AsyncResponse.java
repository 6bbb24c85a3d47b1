/*
 * Callback contract that hands one String result to its implementer.
 */
package hk.com.pelrivio.fastcare_user;

public interface AsyncResponse {
    void processFinish(String output);
}
