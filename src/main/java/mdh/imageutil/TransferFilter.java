/*
 * Loads a sprite file and scales a rectangle of it onto a rectangle of the canvas, in place.
 * Positions and sizes are parsed with parseSize when arguments are read. Percentages are resolved
 * only in filter, where the canvas size is known for the D values and the sprite size for the S
 * values.
 */
package mdh.imageutil;

import java.awt.Graphics;
import java.awt.image.BufferedImage;

/** Copies from a sprite to the canvas.
* <p>
* --transfer SFILE SX SY SW SH DX DY DW DH
* <p>
* numbers may be pixel units, or % of the sprite or canvas size
*/
public class TransferFilter implements ImageFilter
{
  public static String help()
  {
    return "--transfer SFILE SX SY SW SH DX DY DW DH\n" +
    "                             Transfer a sprite S into canvas at D";
  }

  private String _sfile;
  private int _sx;
  private int _sy;
  private int _sw;
  private int _sh;
  private int _dx;
  private int _dy;
  private int _dw;
  private int _dh;

  @Override
  public int parseArgs(String[] args, int index) throws Exception
  {
    // The nine values are at index+1 to index+9.
    if(index+9 >= args.length) throw new IllegalArgumentException("--transfer expected 9 args");
    _sfile = args[index+1];
    _sx = ImageUtil.parseSize(args[index+2]);
    _sy = ImageUtil.parseSize(args[index+3]);
    _sw = ImageUtil.parseSize(args[index+4]);
    _sh = ImageUtil.parseSize(args[index+5]);
    _dx = ImageUtil.parseSize(args[index+6]);
    _dy = ImageUtil.parseSize(args[index+7]);
    _dw = ImageUtil.parseSize(args[index+8]);
    _dh = ImageUtil.parseSize(args[index+9]);
    return index + 9;
  }

  @Override
  public BufferedImage filter(ImageUtil context, BufferedImage img) throws Exception
  {
    final int imgw = img.getWidth(null);
    final int imgh = img.getHeight(null);
    // Destination values are relative to the canvas: on a canvas 200 wide, a DX of "25%" gives 50.
    final int dstX = ImageUtil.computeSize(_dx, imgw);
    final int dstY = ImageUtil.computeSize(_dy, imgh);
    final int dstW = ImageUtil.computeSize(_dw, imgw);
    final int dstH = ImageUtil.computeSize(_dh, imgh);

    // The sprite is loaded each time the filter runs. A null result becomes an
    // IllegalArgumentException, which main reports.
    BufferedImage spr = ImageUtil.loadImage(_sfile);
    if(spr == null) throw new IllegalArgumentException("Unable to read " + _sfile);
    final int sprw = spr.getWidth(null);
    final int sprh = spr.getHeight(null);
    // Source values are relative to the sprite: on a sprite 64 tall, an SH of "50%" gives 32.
    final int srcX = ImageUtil.computeSize(_sx, sprw);
    final int srcY = ImageUtil.computeSize(_sy, sprh);
    final int srcW = ImageUtil.computeSize(_sw, sprw);
    final int srcH = ImageUtil.computeSize(_sh, sprh);

    Graphics g = img.getGraphics();
    // This overload takes corner coordinates and scales the source rectangle to fill the
    // destination, so a 32x32 source drawn into 64x64 is doubled.
    g.drawImage(spr,
    dstX, dstY, dstX+dstW, dstY+dstH,
    srcX, srcY, srcX+srcW, srcY+srcH,
    null);
    g.dispose();
    if(context.isVerbose()) System.err.printf("Transferred from {%s,%d,%d,%d,%d} to {%d,%d,%d,%d}\n", _sfile, srcX, srcY, srcW, srcH, dstX, dstY, dstW, dstH);
    return img;
  }
}
