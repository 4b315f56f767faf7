package mdh.imageutil;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;

/** Pads every side of the image with a color.
* <p>
* --pad SIZE COLOR
*/
public class PadFilter implements ImageFilter
{
  public static String help()
  {
    return "--pad SIZE COLOR             Pad every side by SIZE pixels of COLOR";
  }

  private int _size;
  private int _color;

  @Override
  public int parseArgs(String[] args, int index) throws Exception
  {
    if(index+2 >= args.length) throw new IllegalArgumentException("--pad expected 2 args");
    _size = ImageUtil.parseSize(args[index+1]);
    _color = ImageUtil.parseColor(args[index+2]);
    return index + 2;
  }

  @Override
  public BufferedImage filter(ImageUtil context, BufferedImage img) throws Exception
  {
    final int imgw = img.getWidth(null);
    final int imgh = img.getHeight(null);
    // A % is of the width for left and right, of the height for top and bottom.
    final int padX = ImageUtil.computeSize(_size, imgw);
    final int padY = ImageUtil.computeSize(_size, imgh);
    BufferedImage out = new BufferedImage(imgw+padX*2, imgh+padY*2, BufferedImage.TYPE_INT_ARGB);
    Graphics g = out.getGraphics();
    g.setColor(new Color(_color,true));
    g.fillRect(0, 0, out.getWidth(), out.getHeight());
    g.drawImage(img, padX, padY, null);
    g.dispose();
    if(context.isVerbose()) System.err.printf("Padded %d,%d with #%08x\n", padX, padY, _color);
    return out;
  }
}
