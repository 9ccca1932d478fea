/*
 * Measures and copies an image descriptor together with its optional local color table and all of
 * its image data sub-blocks, and reads the frame size from the copy.
 */
package cn.fenvinor.cpplibs.gif;

public class ImageDescriptor
{
  public int    length;
  public byte[] data;

  public static int computeBlockLength(byte[] source,int offset)
  {
    // The descriptor itself is 10 bytes, and byte 9 holds the local color table flag and size
    // bits.
    int count = 10;
    boolean hasLocalColorTable  = (source[offset + 9] & 0x80) != 0;
    int     localColorTableSize = (source[offset + 9] & 0x07);
    int     blockSize;

    if (hasLocalColorTable)
      count = 10 + (3 * (int) (Math.pow(2, localColorTableSize + 1.0)));

    // Skips the LZW minimum code size byte. With no local table, the first sub-block size is read
    // at 11 and count becomes 12.
    count++;

    // Walk the image data sub-blocks up to the zero-length terminator.
    blockSize = (source[offset + count] & 0xFF);
    count++;

    while (blockSize != 0)
    {
      int next = count + blockSize;
      blockSize = (source[offset + next] & 0xFF);
      count = next + 1;
    }

    return count;
  }

  public ImageDescriptor(byte[] source, int offset)
  {
    this.length           = computeBlockLength(source,offset);
    this.data             = new byte[this.length];
    System.arraycopy(source,offset,this.data,0,this.length);
  }
  
  public int getWidth()
  {
    // Width and height are 16-bit little-endian at bytes 5-6 and 7-8.
    return (this.data[5] & 0xFF) + ((this.data[6] & 0xFF) << 8);
  }

  public int getHeight()
  {
    return (this.data[7] & 0xFF) + ((this.data[8] & 0xFF) << 8);
  }
}
