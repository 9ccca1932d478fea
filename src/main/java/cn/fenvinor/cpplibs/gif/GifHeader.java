/*
 * Measures and copies the GIF header, meaning the 13-byte signature and screen descriptor plus any
 * global color table, and reads its signature and canvas size.
 */
package cn.fenvinor.cpplibs.gif;

public class GifHeader
{
  public int length;
  public byte[] data;

  public static int computeHeaderLength(byte[] source,int offset)
  {
    int count             = 13;
    boolean hasColorTable = (source[offset + 10] & 0x80) != 0;
    int colorTableSize    = source[offset + 10] & 0x07;
    
    if (hasColorTable)
      count = (int) (count + Math.pow(2.0, colorTableSize + 1) * 3.0);
        
    return count;
  }
  
  public GifHeader(byte[] source, int offset)
  {
    this.length             = computeHeaderLength(source,offset);
    this.data               = new byte[this.length];
    System.arraycopy(source,offset,this.data,0,length);
  }

  public String getSignature()
  {
    return new String(this.data, 0, 3);
  }

  public int getWidth()
  {
    // Both values are 16-bit little-endian.
    return (this.data[6] & 0xFF) + ((this.data[7] & 0xFF) << 8);
  }

  public int getHeight()
  {
    return (this.data[8] & 0xFF) + ((this.data[9] & 0xFF) << 8);
  }
}
