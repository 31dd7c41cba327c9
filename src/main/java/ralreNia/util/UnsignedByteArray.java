/*
 * Gives unsigned reads over an array that can be swapped at any time, without copying it.
 */
package ralreNia.util;

/**
 * Wraps a byte array and reads its bytes as unsigned values 0 to 255.
 */
public class UnsignedByteArray {

	private byte[] data = null;

	public void setWrappedByteArray(byte[] data) {
		this.data = data;
	}

	public byte[] getWrappedData() {
		return data;
	}

	public int valueAt(int index) {
		// Masking maps byte -1 to 255.
		return 0xff & data[index];
	}
}
