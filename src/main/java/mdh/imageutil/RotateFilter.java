/*
 * Turns the image by whole degrees about its centre onto a new transparent ARGB canvas sized to
 * the rotated bounding box, so no corner is cut off.
 */
package mdh.imageutil;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

/** Rotates clockwise about the centre onto a new image just big enough to hold the result.
* <p>
* --rotate DEGREES
*/
public class RotateFilter implements ImageFilter
{
  public static String help()
  {
    return "--rotate DEGREES             Rotate clockwise by whole DEGREES";
  }

  private int _degrees;

  @Override
  public int parseArgs(String[] args, int index) throws Exception
  {
    if(index+1 >= args.length) throw new IllegalArgumentException("--rotate expected 1 args");
    _degrees = Integer.parseInt(args[index+1]);
    return index + 1;
  }

  @Override
  public BufferedImage filter(ImageUtil context, BufferedImage img) throws Exception
  {
    final int w = img.getWidth(null);
    final int h = img.getHeight(null);
    final double rad = Math.toRadians(_degrees);
    // Absolute values keep the box formula right in every quadrant; at 45 degrees a 200x100 image
    // has sin = cos ≈ 0.707, so 300*0.707 rounds to 212 for both sides.
    final double sin = Math.abs(Math.sin(rad));
    final double cos = Math.abs(Math.cos(rad));
    // E.g. 90 turns 200x100 into 100x200.
    final int nw = (int)Math.round(w*cos + h*sin);
    final int nh = (int)Math.round(w*sin + h*cos);
    BufferedImage out = new BufferedImage(nw, nh, BufferedImage.TYPE_INT_ARGB);
    Graphics2D g = out.createGraphics();
    // Transforms apply to the drawn image in reverse order: it is rotated about its own centre
    // first, then shifted so that centre lands on the canvas centre.
    g.translate((nw-w)/2.0, (nh-h)/2.0);
    g.rotate(rad, w/2.0, h/2.0);
    g.drawImage(img, 0, 0, null);
    g.dispose();
    if(context.isVerbose()) System.err.printf("Rotated %d degrees to %dx%d\n", _degrees, nw, nh);
    return out;
  }
}
