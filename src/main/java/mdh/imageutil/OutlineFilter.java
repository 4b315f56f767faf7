/*
 * Paints COLOR, in place, on each fully transparent pixel that has a pixel with nonzero alpha
 * directly left, right, above or below it. Diagonal neighbours do not count.
 */
package mdh.imageutil;

import java.awt.image.BufferedImage;

/** Colors each transparent pixel that touches a visible one.
* <p>
* --outline COLOR
*/
public class OutlineFilter implements ImageFilter
{
  public static String help()
  {
    return "--outline COLOR              Outline the visible pixels in COLOR";
  }

  private int _color;

  @Override
  public int parseArgs(String[] args, int index) throws Exception
  {
    if(index+1 >= args.length) throw new IllegalArgumentException("--outline expected 1 args");
    _color = ImageUtil.parseColor(args[index+1]);
    return index + 1;
  }

  @Override
  public BufferedImage filter(ImageUtil context, BufferedImage img) throws Exception
  {
    final int w = img.getWidth(null);
    final int h = img.getHeight(null);
    // Neighbours are judged on the pixels as they were before this filter.
    int[] px = img.getRGB(0, 0, w, h, null, 0, w);
    for(int y=0; y<h; y++)
    {
      for(int x=0; x<w; x++)
      {
        if((px[y*w+x]>>>24) != 0) continue;
        // Each bound test comes before its read, so pixels on an edge never index outside the row
        // or the array.
        if((x>0 && (px[y*w+x-1]>>>24) != 0) || (x+1<w && (px[y*w+x+1]>>>24) != 0)
          || (y>0 && (px[(y-1)*w+x]>>>24) != 0) || (y+1<h && (px[(y+1)*w+x]>>>24) != 0))
        {
          img.setRGB(x, y, _color);
        }
      }
    }
    if(context.isVerbose()) System.err.printf("Outline #%08x\n", _color);
    return img;
  }
}
