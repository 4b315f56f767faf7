/*
 * Draws one or more lines of text at a given position onto the image in place, optionally over a
 * filled background box. parseArgs takes seven values. filter splits TEXT into lines, or reads
 * them from a file when TEXT starts with "@". It sizes the box to the widest line and the total
 * line height, then draws each line inside a TEXT_PAD margin.
 */
package mdh.imageutil;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

/** Implements a filter that renders text.
* <p>
* --text X Y BGCOLOR FGCOLOR FONT SIZE TEXT
*/
public class TextFilter implements ImageFilter
{
  public static String help()
  {
    return "--text X Y BGCOLOR FGCOLOR FONT SIZE TEXT  Draw TEXT at X,Y, in COLORs, given FONT SIZE\n" +
"                                           TEXT can be a short string, or @FILENAME";
  }
  
  /**
   * Margin in pixels between the box edge and the text, on every side.
   */
  private static int TEXT_PAD = 4;
  private int _textX;
  private int _textY;
  private int _textBGColor;
  private int _textFGColor;
  private String _textFont;
  private int _textSize;
  private String _textText;

  @Override
  public int parseArgs(String[] args, int index) throws Exception
  {
    // The seven values are at index+1 to index+7.
    if(index+7 >= args.length) throw new IllegalArgumentException("--text expected 7 args");
      
    _textX = Integer.parseInt(args[index+1]);
    _textY = Integer.parseInt(args[index+2]);
    _textBGColor = ImageUtil.parseColor(args[index+3]);
    _textFGColor = ImageUtil.parseColor(args[index+4]);
    _textFont = args[index+5];
    _textSize = Integer.parseInt(args[index+6]);
    _textText = args[index+7];
    return index + 7;
  }

  /**
   * Returns the lines without their terminators, and an empty list for an empty file. Read errors
   * propagate after the reader is closed; an error on close is only printed.
   */
  public static ArrayList<String> readFile(File file) throws IOException
  {
    ArrayList<String> lines = new ArrayList<String>();
    BufferedReader in = null;
    try
    {
      in = new BufferedReader(new FileReader(file));
      String line;
      while((line = in.readLine()) != null)
      {
        lines.add(line);
      }
    }
    finally
    {
      if(in != null)
      {
        try
        {
          in.close();
        }
        catch(IOException e)
        {
          e.printStackTrace();
        }
      }
    }
    return lines;
  }

  @Override
  public BufferedImage filter(ImageUtil context, BufferedImage img) throws Exception
  {
    Graphics g = img.getGraphics();

    Font font = new Font(_textFont, Font.PLAIN, _textSize);
    g.setFont(font);
    FontMetrics fontm = g.getFontMetrics(font);
    ArrayList<String> lines;
    if(_textText.startsWith("@"))
    {
      // The file is read when the filter runs, not when arguments are parsed, so "@notes.txt" must
      // exist at that point, relative to the working directory.
      lines = readFile(new File(_textText.substring(1)));
    }
    else
    {
      // \v matches one vertical whitespace character, so "a\r\nb" splits into "a", "" and "b";
      // trailing empty strings are dropped by split.
      lines = new ArrayList<String>(Arrays.asList(_textText.split("\\v")));
    }

    // Only a colour of 0 skips the box; a fully transparent colour with nonzero RGB still draws an
    // invisible one.
    if(_textBGColor != 0)
    {
      int maxw = 0;
      // Three lines of height 15 give 45, and the padding adds 8 more for a 53-pixel box.
      int maxh = lines.size() * fontm.getHeight();
      for(int i=0; i<lines.size(); i++)
      {
        maxw = Math.max(maxw, fontm.stringWidth(lines.get(i)));
      }
      g.setColor(new Color(_textBGColor,true));
      g.fillRect(_textX, _textY, maxw + (TEXT_PAD*2), maxh + (TEXT_PAD*2));
    }

    g.setColor(new Color(_textFGColor,true));
    for(int i=0; i<lines.size(); i++)
    {
      int y = TEXT_PAD + _textY + (i * fontm.getHeight()) + fontm.getMaxAscent();
      g.drawString(lines.get(i), _textX + TEXT_PAD, y);
    }
    g.dispose();
    if(context.isVerbose()) System.err.printf("Text at %d,%d, BG #%08x, FG #%08x, font %s %d, text <%s>\n", _textX, _textY, _textBGColor, _textFGColor, _textFont, _textSize, _textText);
    return img;
  }
}
