package bradevia;

/**
 * Definiert ein Interface fuer den Empfang von MPEG2-Paketen
 */
public interface MPEG2PacketStreamListener
{
	/**
	 * Verarbeitet ein angekommenes Paket
	 * @param packet
	 * @param position
	 * @param collector
	 * @return ob der Empfang weitergefuehrt werden soll
	 */
	public boolean onPacketReceive(MPEG2PacketInterface packet, long position, MPEG2Addable collector);
	
}
