/*
 * Callback contract that passes an action number and a code string.
 */
package hk.com.pelrivio.fastcare_user.Interface;

public interface IntMain {
    void functionSwitcher(int action, String code);
}
