package ralreNia.util;

public class BitCoder {
	
	public int addBit(int bitmap, int newBit) {
		return bitmap | newBit;
	}

	public long addBit(long bitmap, long newBit) {
		return bitmap | newBit;
	}

	public int removeBit(int bitmap, int removeBit) {
		return bitmap & ~removeBit;
	}

	public long removeBit(long bitmap, long removeBit) {
		return bitmap & ~removeBit;
	}	
	
	/**
	 * With theBits 0 this is always true, and minOneBitSet is then always false.
	 */
	public boolean allBitsSet(int bitmap,int theBits){
		if( (bitmap & theBits) == theBits){
			return true;
		}
		else{
			return false;
		}
	}
	
	public boolean minOneBitSet(int bitmap,int theBits){
		if( (bitmap & theBits) != 0 ){
			return true;
		}
		else{
			return false;
		}
	}
	
	/**
	 * prueft, ob das Bit mit der Index 'bitnummer' gesetzt ist
	 * bitnummer=0 => kleinste Wertstelle
	 */
	public boolean isBitSet(int bitmap,int bitnummer){
	// bitnummer 32 or more shifts base to 0, so the result is false. A negative value tests bit 0.
	int base = 1;
	
		for(int i=0;i<bitnummer;++i){
			base = base << 1;
		}
		if( (bitmap & base) != 0 ){
			return true;
		}
		else{
			return false;
		}
	}
	
 /**
  * prueft, ob alle Bits aus theBits in der bitmap gesetzt sind.
  * Dazu muss theBits als long uebergeben werden. 
  * Z.B:
  * 101 2 => 0x0005 bzw. 5
  * 
  */
	public boolean allBitsSet(long bitmap,long theBits){
		if( (bitmap & theBits) == theBits){
			return true;
		}
		else{
			return false;
		}
	}
	
	public boolean minOneBitSet(long bitmap,long theBits){
		if( (bitmap & theBits) != 0 ){
			return true;
		}
		else{
			return false;
		}
	}
	
	/**
	 * liest eine bestimmte Menge an Bits aus dem uebergebenen Byte Array aus.
	 * 
	 * @param bitStream Byte Array, aus dem die Bits interpretiert werden sollen
	 * @param offset Bit-Offset, der zur Position addiert wird
	 * @param position Position von wo an die Bits ausgelesen werden sollen
	 * @param howManyBits Anzahl der Bits, die ausgelesen werden sollen
	 */
	public int getBits(byte[] bitStream,int offset,int position, int howManyBits){
		int returnBits = 0;
		int i;
		
		position += offset; 
		
		for(i=0;i<howManyBits;++i){
			//Bytearrayindex ermitteln
			int currentByte = position / 8;
			//modulo rechnen um von 0-7 (kleinste bis groesste Wertstelle) zu kommen
			int currentBit = 7 - (position % 8);
			
			//die neue Stelle dazu rechnen
			returnBits = returnBits << 1;
			
			//validen wert aus dem Byte machen
			int byteInfo = 0;
			byteInfo   = bitStream[currentByte]; //normale Byte
			byteInfo   = byteInfo & 0x000000FF; //positive Byte 0-255
			
			//ist Bit aus dem Current Byte gesetzt 
			if(isBitSet(byteInfo, currentBit)){
			   returnBits++;
			}
			
			//naechste Position
			if( (i+1) < howManyBits){
				position++;
			}   
		}

		return returnBits;
	}
		
	
}
