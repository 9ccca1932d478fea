/*
 * Decodes an animated GIF one frame at a time by cutting the file into blocks and handing each
 * frame to BitmapFactory as its own small GIF. read loads the whole stream and parses the header,
 * and it must be called before nextFrame. nextFrame then advances a shared byte position: it
 * records extension blocks, skips the ones it doesn't use, and decodes at each image descriptor.
 * Disposal state and the previous bitmap carry over between calls, so each frame is drawn over the
 * one before it. Reaching the trailer byte rewinds to the first frame, so playback loops.
 */
package cn.fenvinor.cpplibs.gif;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class GifDecoder
{
  private static final String  TAG       = "d";

  private byte[]               data;
  protected int                status;

  protected int                width;    // full image width
  protected int                height;   // full image height

  protected Bitmap             frame;
  protected int                frameIndex;

  protected int                disposal         = 0;
  protected int                previousDisposal = 0;
  protected int                delay            = 0;
  protected Bitmap             previousFrame;

  private GifHeader            header;
  private GraphicControlExtension graphicControl;
  private ImageDescriptor      imageDescriptor;
  /**
   * Index into data of the next unread block; every parsed block adds its length here.
   */
  private int                  position         = 0;

  /**
   * Returns 0 on success, 1 when the signature is not "GIF", or 2 for a null stream. A header too
   * short to parse surfaces as IOException.
   */
  public int read(InputStream inputStream) throws IOException
  {

    reset();

    if (inputStream != null)
    {
      this.data   = readAll(inputStream);
      try
      {
        this.header = new GifHeader(data, position);
      }
      catch (IndexOutOfBoundsException e)
      {
        throw new IOException(e);
      }
      this.position += this.header.length;
      this.width    = this.header.getWidth();
      this.height   = this.header.getHeight();
      if (!this.header.getSignature().equals("GIF"))
        status = 1;
    }
    else
      status = 2;

    return status;
  }

  /**
   * False at the trailer byte 0x3B, even though nextFrame would rewind there and keep going.
   */
  public boolean hasMoreFrames()
  {
    return (this.data != null) && (this.position < this.data.length)
        && (this.data[this.position] != (byte) 0x3B);
  }

  public Bitmap nextFrame() throws IOException
  {
    if (status != 0)
    {
      Log.d(TAG, "next:: illegal status: " + status);
      return null;
    }

    try
    {
      // At the trailer, playback restarts from the first block after the header.
      if (this.data[this.position] == (byte) 0x3B)
        restart();

      while (this.position < this.data.length)
      {
        if (this.data[this.position] == (byte) 0x2C)
        {
          this.imageDescriptor = new ImageDescriptor(this.data, this.position);
          this.position += this.imageDescriptor.length;
          // Disposal 3 from the last frame drops the saved bitmap, so this frame is not composed
          // over it.
          if (this.previousDisposal == 3)
            this.previousFrame = null;
          this.frame = decodeFrame();
          this.frameIndex += 1;
          saveFrame();
          return frame;
        }
        else if (this.data[this.position] == (byte) 0x21)
        {
          if (this.data[this.position + 1] == (byte) 0xF9)
          {
            this.graphicControl = new GraphicControlExtension(this.data, this.position);
            this.position += this.graphicControl.length;
            this.disposal = this.graphicControl.getDisposalMethod();

            // A disposal of 0 is stored as 1.
            if (this.disposal == 0)
              this.disposal = 1;

            // The GIF delay counts hundredths of a second, so multiplying by 10 gives
            // milliseconds; for example, 7 becomes 70.
            this.delay = (10 * this.graphicControl.getDelay());
          }
          else if (this.data[this.position + 1] == (byte) 0xFF)
          {
            ApplicationExtension ae = new ApplicationExtension(this.data, this.position);
            this.position += ae.length;
          }
          else if (this.data[this.position + 1] == (byte) 0xFE)
          {
            CommentExtension ce = new CommentExtension(this.data, this.position);
            this.position += ce.length;
          }
          else if (this.data[this.position + 1] == (byte) 0x01)
          {
            PlainTextExtension pte = new PlainTextExtension(this.data, this.position);
            this.position += pte.length;
          }
          else
          {
            // Any other extension label, or any other block byte below, ends decoding with
            // IOException.
            throw new IOException();
          }
        }
        else
        {
          throw new IOException();
        }
      }
    }
    catch (IndexOutOfBoundsException e)
    {
      throw new IOException(e);
    }

    // Reached only when the data runs out without an image descriptor or trailer, returning the
    // last decoded frame.
    return frame;
  }

  protected void reset()
  {
    status = 0;
    frameIndex = 0;
    position = 0;
    frame = null;
    previousFrame = null;
    disposal = 0;
    previousDisposal = 0;
    delay = 0;
    graphicControl = null;
  }

  /**
   * Keeps data, header and graphicControl, so the first frame can be decoded again without another
   * read.
   */
  protected void restart()
  {
    this.frameIndex = 0;
    
    this.position  = this.header.length;
    this.frame  = null;
    this.previousFrame = null;
    this.disposal = 0;
    this.previousDisposal = 0;
    this.delay = 0;
  }

  /**
   * Must run after each decoded frame so the next frame composes onto this one and starts with
   * fresh disposal and delay.
   */
  protected void saveFrame()
  {
    this.previousDisposal = this.disposal;
    this.previousFrame = this.frame;
    this.disposal = 0;
    this.delay = 0;
  }

  /**
   * Builds a one-frame GIF from the header with its global color table, the current control block,
   * and the image descriptor with its data, then a ';' trailer. If decoding fails it returns the
   * previous frame, or null.
   */
  private Bitmap decodeFrame()
  {
    ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
    try
    {
      byteStream.write(this.header.data);
      // graphicControl is not cleared after a frame, so a frame without its own control block
      // reuses the last one.
      if (this.graphicControl != null)
      {
        // For a frame smaller than the canvas, the stored control block's transparency flag is
        // set, and it stays set for later frames.
        if (((this.width != this.imageDescriptor.getWidth()) || (this.height != this.imageDescriptor
            .getHeight())) && (this.graphicControl.hasTransparency() == 0))
          this.graphicControl.enableTransparency();
        byteStream.write(this.graphicControl.data);
      }
      byteStream.write(this.imageDescriptor.data);
      byteStream.write(';');
      byteStream.flush();

      BitmapFactory.Options opt = new BitmapFactory.Options();
      opt.inMutable = true;
      opt.inPreferredConfig = Bitmap.Config.RGB_565;
      Bitmap decoded = BitmapFactory
          .decodeStream(new BufferedInputStream(new ByteArrayInputStream(byteStream.toByteArray())), null, opt);
      if (decoded != null)
      {
        // The previous frame is drawn first, then the new bitmap at (0,0), onto a full-size
        // canvas.
        if (this.previousFrame != null)
        {
          Bitmap composed = Bitmap.createBitmap(this.width, this.height,
              Bitmap.Config.RGB_565);

          Canvas canvas = new Canvas(composed);

          canvas.drawBitmap(this.previousFrame, 0.0F, 0.0F, null);
          canvas.drawBitmap(decoded, 0.0F, 0.0F, null);
          return composed;
        }
        return decoded;
      }
      if (this.previousFrame != null)
        return this.previousFrame;
      return null;
    }
    catch (IOException e)
    {
      e.printStackTrace();
    }
    finally
    {
      try
      {
        byteStream.close();
      }
      catch (IOException e)
      {
        e.printStackTrace();
      }
    }
    return null;
  }

  /**
   * Reads 1024-byte chunks until end of stream and closes the stream; a failed close is only
   * printed.
   */
  public static byte[] readAll(InputStream in) throws IOException
  {
    byte[] buffer = new byte[1024];
    int n = 0;
    ByteArrayOutputStream bos = new ByteArrayOutputStream();
    while ((n = in.read(buffer)) != -1)
      bos.write(buffer, 0, n);
    try
    {
        in.close();
    }
    catch (IOException e)
    {
        e.printStackTrace();
    }
    return bos.toByteArray();
  }
}
