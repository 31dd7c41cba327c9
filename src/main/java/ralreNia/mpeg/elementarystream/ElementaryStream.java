package ralreNia.mpeg.elementarystream;

import java.io.IOException;
import java.util.Arrays;
import java.util.logging.Logger;

/**
 * Reassembles one PID's payload chunks into whole packets in a 64 KiB buffer. A packet is handed
 * on only when the next payload start arrives, so the last packet is never handed on.
 */
public abstract class ElementaryStream {

	public enum StreamType {AUDIO, VIDEO, PSI};
	private static final Logger log = Logger.getLogger(ElementaryStream.class.getName());
	
	private long pid = 0;
	int errorCnt = 0;
	private StreamType type = null;

	private boolean isSynced = false;
	private int currentpos = 0;
	private byte[] elementaryFrameBuffer = new byte[64*1024]; //Puffer zum Zusammensetzen der PES Packets


	public ElementaryStream(long pid, StreamType type) {
		this.pid = pid;
		this.type = type;
	}
	

	public void handleAdaptionField(byte[] adaptionField) {
		//TODO Adaption Field Handling
	}


	/**
	 * Chunks before the first payload start are dropped, since the packet's beginning would be
	 * missing.
	 */
	public void handlePacket(byte[] pesFrame, boolean payloadStart) throws IOException {
		//gehe erst hier hin, wenn der erste PES Frame auch wirklich komplett ist
		if(!isSynced ) {
			if(!payloadStart) {
				log.info("synchronisiere PES Packet ...");
				return;
			}
			else
				isSynced = true;
		} 
		// wenn isSynced und Payload Start wurde gefunden, dann ist verarbeiten wir dieses Paket weiter
		if(payloadStart) {
			//now we have a complete frame
			byte[] reassembledPesPacket = new byte[currentpos];
			System.arraycopy(elementaryFrameBuffer,0,reassembledPesPacket,0,currentpos);
			
			// On the first synced start currentpos is 0, so an empty array goes through and is
			// rejected as too short.
			handleCompletePacket(reassembledPesPacket);
			//then reset buffer
			currentpos = 0;
			Arrays.fill(elementaryFrameBuffer,(byte)0);
		}

		//packet does not fit into buffer -> drop data and wait for next payload start
		if(pesFrame.length > elementaryFrameBuffer.length - currentpos) {
			log.warning("PES Packet zu gross, verwerfe Daten und synchronisiere neu ...");
			currentpos = 0;
			Arrays.fill(elementaryFrameBuffer,(byte)0);
			isSynced = false;
			return;
		}

		//add data of current packet to buffer
		System.arraycopy(pesFrame,0,elementaryFrameBuffer,currentpos,pesFrame.length);
		currentpos  = currentpos + pesFrame.length;
	}
	

	private void handleCompletePacket(byte[] reassembledPesPacket) {
		if (reassembledPesPacket.length < 3) {
			log.warning("PES Packet is leer ...");
			return;
		}
		if(reassembledPesPacket[0] == 0x00 && reassembledPesPacket[1] == 0x00 && reassembledPesPacket[2] == 0x01) {
			try {
				handleCompletePESPacket(reassembledPesPacket);
				errorCnt = 0;
			} catch (Exception e) {
				//TODO Fehlerhandling ist noch nicht komplett
				e.printStackTrace();
				errorCnt++;
			}
		} else if(reassembledPesPacket[0] == 0x00) {
			try {
				 handleCompletePSIPacket(reassembledPesPacket);
				 errorCnt = 0;
			 } catch (Exception e) {
				 e.printStackTrace();
				 log.warning("PSI Packet kann nicht verarbeitet werden ...");
				 errorCnt++;
			 }
		} else {
			errorCnt++;
			log.warning("Kein PES Payload gefunden ...");
		}
		
		//if data can't be handled correct more than 10 times in a row -> abort processing
		if(errorCnt > 10) {
			log.severe("PES Payload vermutlich verschl\u00fcsselt. Bitte CAM/Karte pr\u00fcfen.");
			throw new RuntimeException("PES Payload vermutlich verschl\u00fcsselt. Bitte CAM/Karte pr\u00fcfen.");
		}
	}


	public long getPid() {
		return pid;
	}


	public StreamType getType() {
		return type;
	}



	protected abstract void handleCompletePESPacket(byte[] pesPacket) throws IOException;
	
	protected abstract void handleCompletePSIPacket(byte[] psiPacket) throws IOException;
	
}
