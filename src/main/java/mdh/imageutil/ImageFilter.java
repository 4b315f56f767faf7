package mdh.imageutil;

import java.awt.image.BufferedImage;

/** A filter named on the command line; ImageUtil creates one per option and runs them in order. */
public interface ImageFilter
{
  /** Gets the index of its own option name in args, returns the index of its last value. */
  int parseArgs(String[] args, int index) throws Exception;

  BufferedImage filter(ImageUtil context, BufferedImage img) throws Exception;
}
