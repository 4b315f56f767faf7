package mdh.imageutil;

import java.awt.image.BufferedImage;

/** Prints the current image's size and type, leaving the image unchanged. */
public class DebugFilter implements ImageFilter
{
  public static String help()
  {
    return "--debug                      Print the image's width, height and type";
  }

  @Override
  public int parseArgs(String[] args, int index) throws Exception
  {
    return index;
  }

  @Override
  public BufferedImage filter(ImageUtil context, BufferedImage img) throws Exception
  {
    // Printed always, not only with --verbose.
    System.err.printf("Image %dx%d, type %d\n", img.getWidth(null), img.getHeight(null), img.getType());
    return img;
  }
}
