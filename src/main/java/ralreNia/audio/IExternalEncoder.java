/*
 * Defines one call, with no arguments or result, that begins an encoder's work.
 */
package ralreNia.audio;

public interface IExternalEncoder
{

    /**
     * start Encoder
     */

    void startEncoding();
}
