/*
 * Hands out increasing ints from two static counters under the class lock: ordinary ids start at 0
 * and layer ids at 100000.
 */
package defPackage;

public class IdGenerator {
    private static int idCounter = 0;
    private static int layerIdCounter = 100000;

    public IdGenerator() {
    }

    public synchronized static int nextId() {
        return idCounter++;
    }


    public synchronized static int nextLayerId() {
        return layerIdCounter++;
    }
}
