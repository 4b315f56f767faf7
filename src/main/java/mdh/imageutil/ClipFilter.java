/*
 * Cuts a W x H window starting at X,Y out of the image onto a new transparent ARGB canvas. Its
 * four values are parsed once as sizes and turned into pixels on each run, against the current
 * image.
 */
package mdh.imageutil;

import java.awt.Graphics;
import java.awt.image.BufferedImage;

/** Clips a rectangle out of the image.
* <p>
* --clip X Y W H
*/
public class ClipFilter implements ImageFilter
{
  public static String help()
  {
    return "--clip X Y W H               Clip the W x H rectangle at X,Y";
  }

  private int _x;
  private int _y;
  private int _w;
  private int _h;

  @Override
  public int parseArgs(String[] args, int index) throws Exception
  {
    // Needs four values after the option name; returns the index of the last one so the caller
    // resumes after it.
    if(index+4 >= args.length) throw new IllegalArgumentException("--clip expected 4 args");
    _x = ImageUtil.parseSize(args[index+1]);
    _y = ImageUtil.parseSize(args[index+2]);
    _w = ImageUtil.parseSize(args[index+3]);
    _h = ImageUtil.parseSize(args[index+4]);
    return index + 4;
  }

  @Override
  public BufferedImage filter(ImageUtil context, BufferedImage img) throws Exception
  {
    final int imgw = img.getWidth(null);
    final int imgh = img.getHeight(null);
    // X and W resolve against the width, Y and H against the height: on a 10x10 image, 5 5 100%
    // 60% gives a 10x6 window starting at 5,5.
    final int x = ImageUtil.computeSize(_x, imgw);
    final int y = ImageUtil.computeSize(_y, imgh);
    final int w = ImageUtil.computeSize(_w, imgw);
    final int h = ImageUtil.computeSize(_h, imgh);
    // Whatever lies outside the image stays transparent.
    BufferedImage out = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
    Graphics g = out.getGraphics();
    g.drawImage(img, -x, -y, null);
    g.dispose();
    if(context.isVerbose()) System.err.printf("Clipped {%d,%d,%d,%d}\n", x, y, w, h);
    return out;
  }
}
