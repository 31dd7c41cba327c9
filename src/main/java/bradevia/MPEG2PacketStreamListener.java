package bradevia;

/**
 * Definiert ein Interface fuer den Empfang von MPEG2-Paketen
 */
public interface MPEG2PacketStreamListener
{
	/**
	 * Verarbeitet ein angekommenes Paket
	 * @param thePacket
	 * @param pos
	 * @param list
	 * @return ob der Empfang weitergefuehrt werden soll
	 */
	public boolean onPacketReceive(MPEG2PacketInterface thePacket, long pos, MPEG2Addable list);
	
}
