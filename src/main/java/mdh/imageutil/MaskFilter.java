/*
 * Scales the image's alpha by a mask image, loaded from MFILE on each run and stretched onto a
 * canvas the size of the image. Each output alpha is the old alpha times the mask pixel's mean RGB
 * over 255, and color channels pass through unchanged.
 */
package mdh.imageutil;

import java.awt.Graphics;
import java.awt.image.BufferedImage;

/** Scales each pixel's alpha by the brightness of a mask image stretched to the image's size.
* <p>
* --mask MFILE
*/
public class MaskFilter implements ImageFilter
{
  public static String help()
  {
    return "--mask MFILE                 Mask the image's alpha by MFILE, white keeps and black clears";
  }

  private String _mfile;

  @Override
  public int parseArgs(String[] args, int index) throws Exception
  {
    if(index+1 >= args.length) throw new IllegalArgumentException("--mask expected 1 args");
    _mfile = args[index+1];
    return index + 1;
  }

  @Override
  public BufferedImage filter(ImageUtil context, BufferedImage img) throws Exception
  {
    final int w = img.getWidth(null);
    final int h = img.getHeight(null);
    BufferedImage mask = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
    Graphics g = mask.getGraphics();
    BufferedImage maskImage = ImageUtil.loadImage(_mfile);
    // A null from loadImage becomes an IllegalArgumentException that names the file.
    if(maskImage == null) throw new IllegalArgumentException("Unable to read " + _mfile);
    g.drawImage(maskImage, 0, 0, w, h, null);
    g.dispose();
    BufferedImage out = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
    for(int y=0; y<h; y++)
    {
      for(int x=0; x<w; x++)
      {
        int argb = img.getRGB(x,y);
        int m = mask.getRGB(x,y);
        // Mask alpha is ignored; for 0xff804020 the mean is (128+64+32)/3 = 74 with integer
        // division, so opaque red ends with alpha 255*74/255 = 74.
        int brightness = (((m>>16)&0xff) + ((m>>8)&0xff) + (m&0xff)) / 3;
        // The unsigned shift keeps alpha in 0..255, where a signed one would go negative above
        // 127.
        int alpha = (argb>>>24) * brightness / 255;
        out.setRGB(x, y, alpha<<24 | (argb & 0xffffff));
      }
    }
    if(context.isVerbose()) System.err.printf("Masked by %s\n", _mfile);
    return out;
  }
}
