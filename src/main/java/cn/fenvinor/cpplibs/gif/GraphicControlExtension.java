/*
 * Copies the fixed 8-byte graphic control extension and reads its packed flags and delay. It can
 * also rewrite the packed byte to turn on transparency.
 */
package cn.fenvinor.cpplibs.gif;

public class GraphicControlExtension
{
  public int    length;
  public byte[] data;

  public static int computeBlockLength(byte[] source, int offset)
  {
    return 8;
  }

  public GraphicControlExtension(byte[] source, int offset)
  {
    this.length = computeBlockLength(source,offset);
    this.data   = new byte[this.length];
    System.arraycopy(source, offset, this.data, 0, this.length);
  }

  public int getReserved()
  {
    // The packed byte at index 3 holds reserved bits 5-7, disposal in bits 2-4, user input in bit
    // 1 and transparency in bit 0.
    return (data[3] & 0xE0) >> 5;
  }

  public int getDisposalMethod()
  {
    return (data[3] & 0x1C) >> 2;
  }

  public int hasUserInput()
  {
    return (data[3] & 0x02) >> 1;
  }

  public int hasTransparency()
  {
    return data[3] & 0x01;
  }

  public int getDelay()
  {
    return (data[4] & 0xFF) + ((data[5] & 0xFF) << 8);
  }

  public void enableTransparency()
  {
    // Rebuilds the packed byte from its current fields with bit 0 forced to 1.
    int packedFields = (getReserved() << 5) | (getDisposalMethod() << 2) | (hasUserInput() << 1) | 0x01;
    data[3] = ((byte) Integer.parseInt(toPaddedHex(packedFields, 2), 16));
  }

  /**
   * Uppercase hex left-padded with zeros, or cut to its last padCount digits; for example, 5 gives
   * "05" and 0x1AB gives "AB".
   */
  public static String toPaddedHex(int number,int padCount)
  {
    String hex = Integer.toHexString(number).toUpperCase();
    if (hex.length() < padCount)
      while (hex.length() < padCount)
        hex = "0" + hex;
    else if (hex.length() > padCount)
      hex = hex.substring(hex.length() - padCount);
    return hex;
  }
}
