/*
 * Contract for objects that are attached with register and detached with unRegister.
 */
package quanodor;

public interface Registrable {

    void register();

    void unRegister();
}
