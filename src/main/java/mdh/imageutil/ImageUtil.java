/*
 * Command-line driver for a chain of image filters. The constructor scans the arguments once,
 * recording the input and output filenames and the verbose flag, and creates one filter object per
 * recognised option, in the order given. run() loads the input, or makes a blank canvas when there
 * is none, then passes the image through each filter in turn, feeding every result to the next,
 * and writes the final image if the output extension is writable. The static helpers parse the
 * colours and sizes that filters share. Argument errors travel as IllegalArgumentException, which
 * main prints before exiting with status 1.
 */
package mdh.imageutil;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import javax.imageio.ImageIO;

/**
* ImageUtil provides utilities for common image operations, reading and writing from a real file system.
*/
public class ImageUtil
{
  /**
   * Each class listed here needs a public no-argument constructor, used in parseArgs, and a public
   * static help(), called in usage; both are reached by reflection.
   */
  private static final HashMap<String, Class> FILTERS_BY_NAME = new HashMap<String, Class>();
  static
  {
    FILTERS_BY_NAME.put("--autocrop",AutocropFilter.class);
    FILTERS_BY_NAME.put("--clip",ClipFilter.class);
    FILTERS_BY_NAME.put("--debug",DebugFilter.class);
    FILTERS_BY_NAME.put("--grid",GridFilter.class);
    FILTERS_BY_NAME.put("--mask",MaskFilter.class);
    FILTERS_BY_NAME.put("--negative",NegativeFilter.class);
    FILTERS_BY_NAME.put("--outline",OutlineFilter.class);
    FILTERS_BY_NAME.put("--pad",PadFilter.class);
    FILTERS_BY_NAME.put("--recolor",RecolorFilter.class);
    FILTERS_BY_NAME.put("--resize",ResizeFilter.class);
    FILTERS_BY_NAME.put("--rotate",RotateFilter.class);
    FILTERS_BY_NAME.put("--text",TextFilter.class);
    FILTERS_BY_NAME.put("--transfer",TransferFilter.class);
  }
  
  private String _inFilename;
  private String _outFilename;
  private boolean _verbose;

  /**
   * Accepts #RRGGBB, which gets alpha 255, or #AARRGGBB; any other length reads only the next six
   * digits as RGB. For example, "#ff8000" gives 0xffff8000.
   */
  public static int parseColor(String color)
  {
    if(!color.startsWith("#")) throw new IllegalArgumentException("Invalid color '" + color + "'");
    int i=1, alpha=255, red, green, blue;
    
    if(color.length()==9)
    {
      alpha = Integer.parseInt(color.substring(i,i+2),16);
      i+=2;
    }
    
    red = Integer.parseInt(color.substring(i,i+2),16);
    i+=2;
    
    green = Integer.parseInt(color.substring(i,i+2),16);
    i+=2;
    
    blue = Integer.parseInt(color.substring(i,i+2),16);
    // Shifting alpha into the top byte makes opaque colours negative ints; new Color(value, true)
    // reads them back correctly.
    return alpha<<24 | red << 16 | green << 8 | blue;
  }
  
  /**
   * Percentages come back as negatives so that computeSize can tell them from pixels: "50%" gives
   * -50 and "120" gives 120.
   */
  public static int parseSize(String size)
  {
    if(size.endsWith("%"))
    {
      return -Integer.parseInt(size.substring(0,size.length()-1));
    }
    else
    {
      return Integer.parseInt(size);
    }
  }
  
  /**
   * Zero or positive sizes are pixels; negative are percent of oldValue, rounded down and never
   * below 1. E.g. -50 of 301 gives 150; -1 of 50 gives 1.
   */
  public static int computeSize(int size, int oldValue)
  {
    if(size>=0) return size;
    // Multiplying before dividing means rounding happens only once.
    int newValue = oldValue * (-size) / 100;
    if(newValue == 0) newValue = 1;
    return newValue;
  }

  /** Given a filename, load with ImageIO.read(). Currently doesn't log errors, would return null on error.
  * @see javax.imageio.ImageIO
  * @param filename Filename which exists.
  * @return The loaded image.
  */
  public static BufferedImage loadImage(String filename) throws Exception
  {
    // Any failure leaves img null, and so does an unknown format, for which ImageIO.read returns
    // null; callers must test for null.
    BufferedImage img = null;
    InputStream ins = null;
    try
    {
      ins = new FileInputStream(new File(filename));
      img = ImageIO.read(ins);
    }
    catch(Throwable e)
    {
    }
    finally
    {
      // Closing in finally releases the stream even when reading fails; an error from close still
      // propagates.
      if(ins != null) ins.close();
    }
    return img;
  }

  public static void main(String[] args) throws Exception
  {
    // Set before any image or font work so that Graphics and fonts work without a display.
    System.setProperty("java.awt.headless", "true");

    try
    {
      new ImageUtil(args).run();
    }
    catch(IllegalArgumentException e)
    {
      // Usage and filter argument errors end here; any other exception propagates out of main.
      System.err.println(e.getMessage());
      System.exit(1);
    }
  }
  
  /**
   * Kept in command-line order; an option that repeats adds another instance.
   */
  private ArrayList<ImageFilter> _filters = new ArrayList<ImageFilter>();

  public ImageUtil(String[] args) throws Exception
  {
    parseArgs(args);
  }

  private void parseArgs(String[] args) throws Exception
  {
    for(int i=0; i<args.length; i++)
    {
      String arg = args[i];
      // Any argument starting with "-" is treated as an option, so a filename starting with "-" is
      // reported as an unknown option. A trailing --in or --out with no value falls through to the
      // same error.
      if(arg.startsWith("-"))
      {
        if(arg.equals("--verbose"))
        {
          _verbose = true;
        }
        else if(arg.equals("--in") && i+1<args.length)
        {
          i++;
          _inFilename = args[i];
        }
        else if(arg.equals("--out") && i+1<args.length)
        {
          i++;
          _outFilename = args[i];
        }
        else if(FILTERS_BY_NAME.containsKey(arg))
        {
          Class clazz = FILTERS_BY_NAME.get(arg);
          ImageFilter f = (ImageFilter)clazz.getDeclaredConstructor().newInstance();
          // The filter consumes its own values and returns the index of its last one; the loop's
          // i++ then moves on to the next argument.
          i = f.parseArgs(args, i);
          _filters.add(f);
        }
        else usage(String.format("Unknown option '%s'", arg));
      }
      else if(_inFilename == null)
        _inFilename = arg;
      else if(_outFilename == null)
        _outFilename = arg;
      else usage(String.format("Already have INFILE and OUTFILE, what's '%s'", arg));
    }
  }
  
  public void run() throws Exception
  {
    if(_verbose)
      System.err.printf("Opening %s\n", _inFilename);
    BufferedImage img = null;
    if(_inFilename != null)
    {
      img = loadImage(_inFilename);
      if(img == null)
      {
        System.err.println("Unable to read " + _inFilename);
        // Exits directly instead of throwing, so the usage text is not shown.
        System.exit(1);
      }
    }
    else
    {
      // With no input, the filters work on a transparent 256x256 ARGB canvas.
      img = new BufferedImage(256,256,BufferedImage.TYPE_INT_ARGB);
    }

    for(ImageFilter filter : _filters)
    {
      // A filter may return a different image object, so the result is carried forward.
      img = filter.filter(this,img);
    }
    
    if(img!=null && _outFilename!=null)
    {
      // Only write the file if the extension is known
      String outExt = _outFilename.substring(_outFilename.lastIndexOf('.')+1);
      List writeExts = Arrays.asList(ImageIO.getWriterFileSuffixes());
      if(writeExts.contains(outExt.toLowerCase()))
      {
        if(_verbose) System.err.printf("Saving %s\n",_outFilename);
        // Written in the extension's format; where that format can't hold the image (e.g. alpha
        // in jpg or bmp), PNG data is written instead.
        if(!ImageIO.write(img,outExt.toLowerCase(),new File(_outFilename)))
          ImageIO.write(img,"png",new File(_outFilename));
      }
      else
      {
        if(_verbose) System.err.printf("Unknown extension '%s', not writing\n",_outFilename);
      }
    }
    else
    {
      if(_verbose) System.err.printf("No output image, not writing\n");
    }
  }
  
  private void usage(String msg) throws Exception
  {
    // Always ends by throwing, so the callers in parseArgs never continue past a usage error.
    String s = msg + "\n" + 
"ImageUtil Copyright \u00a9 2021 by Alex Sample. All Rights Reserved.\n" +
"https://tools.example/tools/imageutil/\n" +
"Usage: ImageUtil [OPTION]... [INFILE [OUTFILE]]\n" +
"  INFILE: Filename of source image, if missing then default 256x256,\n" +
"                             OUTFILE must be specified with --out.\n" +
"  OPTIONS:\n" +
"--in INFILE                  Set input filename.\n" +
"--out OUTFILE                Set output filename.\n" +
"--verbose                    Show verbose output\n";
    ArrayList<String> list = new ArrayList<String>();
    list.addAll(FILTERS_BY_NAME.keySet());
    // A null comparator sorts by natural order, so options are listed alphabetically in the help.
    list.sort(null);
    for(String key : list)
    {
      Class filterClass = FILTERS_BY_NAME.get(key);
      Method helpmethod = filterClass.getMethod("help");
      // help() is static, so it is invoked with a null receiver.
      String helptext = (String) helpmethod.invoke(null);
      s += helptext + "\n";
    }
    throw new IllegalArgumentException(s);
  }

  public String getInFilename()
  {
    return _inFilename;
  }

  public String getOutFilename()
  {
    return _outFilename;
  }
  
  public boolean isVerbose()
  {
    return _verbose;
  }
}
