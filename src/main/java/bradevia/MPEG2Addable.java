/*
 * Declares one method that accepts any object. Parsing hands an instance of this interface to
 * listeners as the collector.
 */
package bradevia;

public interface MPEG2Addable {
    public void add(Object packet);
}
