/*
 * Stretches the current image to W x H on a new ARGB image. Each size is either pixels or a
 * percent of the matching old side, so the aspect ratio changes unless the values keep it.
 */
package mdh.imageutil;

import java.awt.Graphics;
import java.awt.image.BufferedImage;

/** Scales the image to a new size.
* <p>
* --resize W H
*/
public class ResizeFilter implements ImageFilter
{
  public static String help()
  {
    return "--resize W H                 Scale the image to W x H";
  }

  private int _w;
  private int _h;

  @Override
  public int parseArgs(String[] args, int index) throws Exception
  {
    if(index+2 >= args.length) throw new IllegalArgumentException("--resize expected 2 args");
    _w = ImageUtil.parseSize(args[index+1]);
    _h = ImageUtil.parseSize(args[index+2]);
    return index + 2;
  }

  @Override
  public BufferedImage filter(ImageUtil context, BufferedImage img) throws Exception
  {
    final int w = ImageUtil.computeSize(_w, img.getWidth(null));
    final int h = ImageUtil.computeSize(_h, img.getHeight(null));
    BufferedImage out = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
    Graphics g = out.getGraphics();
    // The scaling comes from drawImage with a target size under the default Graphics hints; a 2x1
    // red-blue image resized to 4x2 has blue at 3,1.
    g.drawImage(img, 0, 0, w, h, null);
    g.dispose();
    if(context.isVerbose()) System.err.printf("Resized to %dx%d\n", w, h);
    return out;
  }
}
