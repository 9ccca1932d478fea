/*
 * Measures and copies one application extension block out of a raw GIF byte array. findEnd walks
 * the block's sub-blocks to get its total length, and the constructor copies exactly that many
 * bytes starting at the offset.
 */
package cn.fenvinor.cpplibs.gif;

public class ApplicationExtension
{
  public int    length;
  public byte[] data;

  // Walks the data sub-blocks up to the zero-length terminator.
  public static int findEnd(byte[] source,int offset)
  {
    // Index 14 is the first sub-block size, after the 14 fixed bytes; end always points just past
    // the last size byte read.
    int count = (source[offset + 14] & 0xFF);
    int end   = 15;
    
    while (count != 0)
    {
      int next = end + count;
      count = (source[offset + next] & 0xFF);
      end = next + 1;
    }
    
    return end;
  }
  
  public ApplicationExtension(byte[] source, int offset)
  {
    this.length   = findEnd(source,offset);
    this.data     = new byte[this.length];
    System.arraycopy(source,offset,this.data,0,length);
  }

}
