/*
 * Draws a rectangular grid straight onto the given image, optionally labelling each cell with its
 * column and row. parseArgs reads the colour, cell size and label font size that follow the
 * option, and filter then walks the cells row by row. Each cell is outlined, and when the label
 * size is positive a "col,row" label is centred near the cell's top edge.
 */
package mdh.imageutil;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.image.BufferedImage;

public class GridFilter implements ImageFilter
{
  public static String help()
  {
    return "--grid COLOR SIZE LABEL      Draw grid in color, every SIZE pixels, numbers if LABEL is non-zero (font size)";
  }
  
  private int _gridColor;
  private int _gridSize;
  private int _gridLabel;

  @Override
  public int parseArgs(String[] args, int index) throws Exception
  {
    // The option itself sits at index, so its three values are at index+1 to index+3. Returning
    // index+3 lets the caller's loop increment step past all of them.
    if(index+3 >= args.length) throw new IllegalArgumentException("--grid expected 3 args");
      
    _gridColor = ImageUtil.parseColor(args[index+1]);
    _gridSize = Integer.parseInt(args[index+2]);
    _gridLabel = Integer.parseInt(args[index+3]);
    return index + 3;
  }

  @Override
  public BufferedImage filter(ImageUtil context, BufferedImage img) throws Exception
  {
    int w = img.getWidth(null);
    int h = img.getHeight(null);
    Graphics g = img.getGraphics();
    // Passing true keeps the alpha byte from parseColor, so a colour such as #80ff0000 draws
    // translucent.
    g.setColor(new Color(_gridColor,true));
    FontMetrics fontm = null;
    if(_gridLabel > 0)
    {
      Font font = new Font("Helvetica", Font.PLAIN, _gridLabel);
      g.setFont(font);
      fontm = g.getFontMetrics(font);
    }
    for(int y=0; y<h; y+=_gridSize)
    {
      for(int x=0; x<w; x+=_gridSize)
      {
        // drawRect covers size+1 pixels, so neighbouring cells share one border line, and cells on
        // the right and bottom edges are clipped by the image.
        g.drawRect(x, y, _gridSize, _gridSize);
        if(_gridLabel > 0)
        {
          // Labels are cell indices, not pixels: the cell at x=40, y=20 with size 20 reads
          // "02,01".
          String lbl = String.format("%02d,%02d", x / _gridSize, y / _gridSize);
          // A label wider than the cell gives a negative offset, so it starts left of the cell.
          int textX = x + ((_gridSize - fontm.stringWidth(lbl)) / 2);
          // The baseline sits one max ascent below the cell top, so the glyphs hang inside the
          // cell.
          int textY = y + fontm.getMaxAscent();
          g.drawString(lbl, textX, textY);
        }
      }
    }
    g.dispose();
    if(context.isVerbose()) System.err.printf("Grid #%08x every %d pixels, label %d\n", _gridColor, _gridSize, _gridLabel);
    return img;
  }
}
