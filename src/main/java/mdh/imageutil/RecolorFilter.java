/*
 * Swaps every pixel exactly equal to FROM for TO, writing into the given image and returning it.
 */
package mdh.imageutil;

import java.awt.image.BufferedImage;

/** Replaces one exact ARGB color by another.
* <p>
* --recolor FROM TO
*/
public class RecolorFilter implements ImageFilter
{
  public static String help()
  {
    return "--recolor FROM TO            Change every pixel of color FROM to color TO";
  }

  private int _from;
  private int _to;

  @Override
  public int parseArgs(String[] args, int index) throws Exception
  {
    // Two values follow the option name, and both go through parseColor while the arguments are
    // parsed.
    if(index+2 >= args.length) throw new IllegalArgumentException("--recolor expected 2 args");
    _from = ImageUtil.parseColor(args[index+1]);
    _to = ImageUtil.parseColor(args[index+2]);
    return index + 2;
  }

  @Override
  public BufferedImage filter(ImageUtil context, BufferedImage img) throws Exception
  {
    for(int y=0; y<img.getHeight(null); y++)
    {
      for(int x=0; x<img.getWidth(null); x++)
      {
        // Alpha is part of the match: with FROM #FF0000, read as 0xffff0000, a pixel of 0xfeff0000
        // stays as it is.
        if(img.getRGB(x,y) == _from) img.setRGB(x, y, _to);
      }
    }
    if(context.isVerbose()) System.err.printf("Recolor #%08x to #%08x\n", _from, _to);
    return img;
  }
}
