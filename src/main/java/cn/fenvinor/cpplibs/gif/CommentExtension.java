/*
 * Measures and copies one comment extension block from a raw GIF byte array, using findEnd for the
 * length and then copying that span.
 */
package cn.fenvinor.cpplibs.gif;

public class CommentExtension
{
  public int    length;
  public byte[] data;

  // Walks the data sub-blocks up to the zero-length terminator.
  public static int findEnd(byte[] source, int offset)
  {
    // Byte 2 follows the introducer and label. For example, sizes 5 then 0 give end 3, then next
    // 8, a zero at byte 8, and a length of 9.
    int blockSize = (source[offset + 2] & 0xFF);
    int end       = 3;
    
    while (blockSize != 0)
    {
      int next = end + blockSize;
      blockSize = (source[offset + next] & 0xFF);
      end = next + 1;
    }
    
    return end;
  }

  
  public CommentExtension(byte[] source, int offset)
  {
    this.length   = findEnd(source,offset);
    this.data     = new byte[this.length];
    System.arraycopy(source,offset,this.data,0,length);
  }
}
