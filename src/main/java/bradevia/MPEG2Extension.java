/*
 * Names an extension packet from the upper four bits of its first data byte. All other behaviour
 * comes from MPEG2Packet.
 */
package bradevia;

public class MPEG2Extension extends MPEG2Packet implements MPEG2PacketInterface
{
  /**
   * The mask turns the byte into an unsigned int, so the result is 0 to 15. For example, data[0] =
   * 0x85 gives 8. data must hold at least one byte.
   */
  public int startCodeIdentifier()
    {
      return ((0xff & data[0]) >> 4);
    }

  public String name() {
    switch (startCodeIdentifier()) {
    case 1: return "SequenceExtension";
    case 2: return "SequenceDisplayExtension";
    case 3: return "QuantMatrixExtension";
    case 4: return "CopyrightExtension";
    case 5: return "SequenceScalableExtension";
    case 7: return "PictureDisplayExtension";
    case 8: return "PictureCodingExtension";
    case 9: return "PictureSpatialScalableExtension";
    case 10: return "PictureTemporalScalableExtension";
    }
    // Codes 0, 6 and 11 to 15 reach this line.
    return "Reserved extension code!";
  }


}
