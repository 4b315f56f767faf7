/*
 * Inverts the color channels of the given image in place and returns that same image.
 */
package mdh.imageutil;

import java.awt.image.BufferedImage;

/** Turns red, green and blue of each pixel into 255 minus themselves; alpha stays. */
public class NegativeFilter implements ImageFilter
{
  public static String help()
  {
    return "--negative                   Invert the colors, keeping alpha";
  }

  @Override
  public int parseArgs(String[] args, int index) throws Exception
  {
    return index;
  }

  @Override
  public BufferedImage filter(ImageUtil context, BufferedImage img) throws Exception
  {
    for(int y=0; y<img.getHeight(null); y++)
    {
      for(int x=0; x<img.getWidth(null); x++)
      {
        // XOR with 0xffffff gives 255 minus each of the low three bytes and leaves alpha, so
        // 0x80102030 becomes 0x80efdfcf.
        img.setRGB(x, y, img.getRGB(x,y) ^ 0xffffff);
      }
    }
    if(context.isVerbose()) System.err.printf("Negative\n");
    return img;
  }
}
