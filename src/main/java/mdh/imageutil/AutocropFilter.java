/*
 * Crops away the border that matches pixel 0,0, finding the smallest box around every pixel with a
 * different ARGB value and copying that box onto a new ARGB image. It takes no option values. If
 * no pixel differs, the same image object comes back.
 */
package mdh.imageutil;

import java.awt.Graphics;
import java.awt.image.BufferedImage;

/** Crops to the smallest rectangle holding every pixel that differs from the top-left one. */
public class AutocropFilter implements ImageFilter
{
  public static String help()
  {
    return "--autocrop                   Crop away the border the color of the top-left pixel";
  }

  @Override
  public int parseArgs(String[] args, int index) throws Exception
  {
    return index;
  }

  @Override
  public BufferedImage filter(ImageUtil context, BufferedImage img) throws Exception
  {
    int w = img.getWidth(null);
    int h = img.getHeight(null);
    int corner = img.getRGB(0,0);
    // Min starts past the last index and max at -1, so the first differing pixel sets both, and
    // max stays negative when none differ; pixels at 2,3 and 5,7 give x 2..5 and y 3..7, a 4x5
    // result.
    int minX = w, minY = h, maxX = -1, maxY = -1;
    for(int y=0; y<h; y++)
    {
      for(int x=0; x<w; x++)
      {
        if(img.getRGB(x,y) != corner)
        {
          minX = Math.min(minX, x);
          minY = Math.min(minY, y);
          maxX = Math.max(maxX, x);
          maxY = Math.max(maxY, y);
        }
      }
    }
    // Every pixel matches the corner: nothing to crop to.
    if(maxX < 0) return img;
    BufferedImage out = new BufferedImage(maxX-minX+1, maxY-minY+1, BufferedImage.TYPE_INT_ARGB);
    Graphics g = out.getGraphics();
    // Drawing at the negative corner puts minX,minY at 0,0 of the result, and everything outside
    // the box falls off the canvas.
    g.drawImage(img, -minX, -minY, null);
    g.dispose();
    if(context.isVerbose()) System.err.printf("Autocrop to {%d,%d,%d,%d}\n", minX, minY, out.getWidth(), out.getHeight());
    return out;
  }
}
