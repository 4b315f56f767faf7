/*
 * Runs each option end to end. Images are built in memory, saved as PNG in a per-test temp folder,
 * run through an ImageUtil made from an argument array, and read back to check sizes, pixels or
 * the text sent to standard error. The parsing helpers are also called directly.
 */
package mdh.imageutil;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Drives ImageUtil as main does, on images made here and written to a temp folder. */
public class ImageUtilTest
{
  private static final int RED = 0xffff0000;
  private static final int BLUE = 0xff0000ff;

  /**
   * JUnit supplies a fresh directory for each test, so the fixed names in.png and out.png never
   * clash between tests.
   */
  @TempDir
  Path _dir;

  /**
   * Fills every pixel with one ARGB value; the tests pass 0 for a fully transparent background.
   */
  private static BufferedImage image(int w, int h, int argb)
  {
    BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
    for(int y=0; y<h; y++) for(int x=0; x<w; x++) img.setRGB(x, y, argb);
    return img;
  }

  /**
   * PNG keeps the alpha channel, so half-transparent test pixels survive the trip to disk.
   */
  private String save(BufferedImage img, String name) throws Exception
  {
    File f = _dir.resolve(name).toFile();
    ImageIO.write(img, "png", f);
    return f.getPath();
  }

  private String path(String name)
  {
    return _dir.resolve(name).toString();
  }

  /** Runs the options on img saved as INFILE and returns the OUTFILE read back. */
  private BufferedImage filter(BufferedImage img, String... options) throws Exception
  {
    // Options go first and INFILE, OUTFILE last; a second call in the same test overwrites both
    // files.
    ArrayList<String> args = new ArrayList<String>(Arrays.asList(options));
    args.add(save(img, "in.png"));
    args.add(path("out.png"));
    // The constructor parses and checks the arguments, which is where the option errors below are
    // thrown, and run does the reading, filtering and writing.
    new ImageUtil(args.toArray(new String[0])).run();
    return ImageIO.read(new File(path("out.png")));
  }

  private static String stderr(String... args) throws Exception
  {
    PrintStream old = System.err;
    ByteArrayOutputStream buf = new ByteArrayOutputStream();
    System.setErr(new PrintStream(buf, true));
    try
    {
      new ImageUtil(args).run();
    }
    finally
    {
      // Restored in finally so a failing run cannot leave later tests printing into this buffer.
      System.setErr(old);
    }
    return buf.toString();
  }

  @Test
  void copiesInfileToOutfile() throws Exception
  {
    BufferedImage img = image(3, 2, RED);
    img.setRGB(2, 1, 0x80123456);
    BufferedImage out = filter(img);
    assertEquals(3, out.getWidth());
    assertEquals(2, out.getHeight());
    assertEquals(RED, out.getRGB(0, 0));
    assertEquals(0x80123456, out.getRGB(2, 1));

    new ImageUtil(new String[] {"--in", save(img, "a.png"), "--out", path("b.png")}).run();
    assertEquals(0x80123456, ImageIO.read(new File(path("b.png"))).getRGB(2, 1));

    BufferedImage rgb = new BufferedImage(2, 2, BufferedImage.TYPE_INT_RGB);
    new ImageUtil(new String[] {save(rgb, "rgb.png"), path("rgb.bmp")}).run();
    // A BMP file starts with the bytes 'BM', so this byte shows the .bmp extension chose the
    // format.
    assertEquals('B', Files.readAllBytes(_dir.resolve("rgb.bmp"))[0]);
    new ImageUtil(new String[] {save(img, "argb.png"), path("argb.bmp")}).run();
    assertEquals(0x80123456, ImageIO.read(new File(path("argb.bmp"))).getRGB(2, 1));
  }

  @Test
  void noInfileGivesTransparentCanvas() throws Exception
  {
    new ImageUtil(new String[] {"--out", path("c.png")}).run();
    BufferedImage out = ImageIO.read(new File(path("c.png")));
    assertEquals(256, out.getWidth());
    assertEquals(256, out.getHeight());
    // With no INFILE, the run starts from a 256x256 canvas with zero alpha.
    assertEquals(0, out.getRGB(100, 100) >>> 24);
  }

  @Test
  void unknownExtensionIsNotWritten() throws Exception
  {
    new ImageUtil(new String[] {save(image(2, 2, RED), "in.png"), path("out.xyz")}).run();
    // An extension with no known writer produces no file, and run is expected to return without
    // throwing.
    assertFalse(new File(path("out.xyz")).exists());
  }

  @Test
  void usageListsEveryFilterSorted()
  {
    String[] names = {"--autocrop", "--clip", "--debug", "--grid", "--mask", "--negative", "--outline",
      "--pad", "--recolor", "--resize", "--rotate", "--text", "--transfer"};
    for(String[] args : new String[][] {{"--bogus"}, {"a.png", "b.png", "c.png"}})
    {
      String msg = assertThrows(IllegalArgumentException.class, () -> new ImageUtil(args)).getMessage();
      assertTrue(msg.contains("Usage: ImageUtil"));
      int last = -1;
      for(String name : names)
      {
        // indexOf gives -1 for a missing name, so with last starting at -1 every name must be
        // present, each after the one before.
        int at = msg.indexOf("\n" + name + " ");
        assertTrue(at > last, name);
        last = at;
      }
      assertTrue(msg.contains("given FONT SIZE\n"));
    }
  }

  @Test
  void verbosePrintsOpeningFilterAndSaving() throws Exception
  {
    String err = stderr("--verbose", "--negative", save(image(2, 2, RED), "in.png"), path("out.png"));
    assertTrue(err.contains("Opening "));
    assertTrue(err.contains("Negative"));
    assertTrue(err.contains("Saving "));
  }

  @Test
  void autocropKeepsPixelsThatDifferFromTopLeft() throws Exception
  {
    BufferedImage img = image(10, 10, BLUE);
    img.setRGB(2, 3, RED);
    img.setRGB(5, 7, RED);
    BufferedImage out = filter(img, "--autocrop");
    assertEquals(4, out.getWidth());
    assertEquals(5, out.getHeight());
    assertEquals(RED, out.getRGB(0, 0));
    assertEquals(10, filter(image(10, 10, BLUE), "--autocrop").getWidth());
  }

  @Test
  void clipLeavesOutsideTransparent() throws Exception
  {
    BufferedImage img = image(10, 10, BLUE);
    img.setRGB(5, 5, RED);
    // 100% and 60% of 10 give a 10x6 window, so source 5,5 lands at 0,0 and source 9,9 at 4,4,
    // while column 5 onward lies past the image.
    BufferedImage out = filter(img, "--clip", "5", "5", "100%", "60%");
    assertEquals(10, out.getWidth());
    assertEquals(6, out.getHeight());
    assertEquals(RED, out.getRGB(0, 0));
    assertEquals(BLUE, out.getRGB(4, 4));
    assertEquals(0, out.getRGB(5, 4) >>> 24);
  }

  @Test
  void debugPrintsSizeWithoutVerbose() throws Exception
  {
    assertTrue(stderr("--debug", save(image(7, 3, RED), "in.png")).contains("7x3"));
  }

  @Test
  void gridDrawsLines() throws Exception
  {
    // The test only fixes that column 32 turns red and that 5,5 keeps zero alpha.
    BufferedImage out = filter(image(64, 64, 0), "--grid", "#FF0000", "32", "0");
    assertEquals(RED, out.getRGB(32, 5));
    assertEquals(0, out.getRGB(5, 5) >>> 24);
  }

  @Test
  void maskScalesAlphaByBrightness() throws Exception
  {
    BufferedImage mask = image(2, 1, 0xffffffff);
    mask.setRGB(1, 0, 0xff804020);
    // The 2x1 mask is stretched to 4x2, so 2,1 takes the darker right pixel, with brightness 74
    // and alpha 74; the white half keeps red opaque.
    BufferedImage out = filter(image(4, 2, RED), "--mask", save(mask, "mask.png"));
    assertEquals(RED, out.getRGB(1, 1));
    assertEquals(74, out.getRGB(2, 1) >>> 24);
    // The mask file is only read when the filter runs, so that is where the error comes from.
    String msg = assertThrows(IllegalArgumentException.class, () -> filter(image(4, 2, RED), "--mask", path("none.png"))).getMessage();
    assertEquals("Unable to read " + path("none.png"), msg);
  }

  @Test
  void negativeInvertsColorsKeepsAlpha() throws Exception
  {
    // Each color byte becomes 255 minus itself, for example 0x10 to 0xef, while alpha 0x80 is
    // kept.
    assertEquals(0x80efdfcf, filter(image(1, 1, 0x80102030), "--negative").getRGB(0, 0));
  }

  @Test
  void outlineJudgesOnOriginalPixels() throws Exception
  {
    BufferedImage img = image(5, 5, 0);
    img.setRGB(2, 2, RED);
    // #FF0000FF reads as alpha ff, red 00, green 00 and blue ff, which is BLUE.
    BufferedImage out = filter(img, "--outline", "#FF0000FF");
    assertEquals(BLUE, out.getRGB(1, 2));
    assertEquals(BLUE, out.getRGB(2, 3));
    // The diagonal 1,1 stays clear, and so does 2,4, which touches only the newly painted 2,3.
    assertEquals(0, out.getRGB(1, 1));
    assertEquals(0, out.getRGB(2, 4));
  }

  @Test
  void padUsesWidthAndHeightForPercent() throws Exception
  {
    // 50% is 2 pixels on the 4-wide sides and 1 on the 2-high ones, giving 8x4 with the original's
    // corner at 2,1.
    BufferedImage out = filter(image(4, 2, RED), "--pad", "50%", "#FF0000FF");
    assertEquals(8, out.getWidth());
    assertEquals(4, out.getHeight());
    assertEquals(BLUE, out.getRGB(1, 0));
    assertEquals(RED, out.getRGB(2, 1));
  }

  @Test
  void recolorMatchesExactArgb() throws Exception
  {
    BufferedImage img = image(2, 1, RED);
    img.setRGB(1, 0, 0xfeff0000);
    BufferedImage out = filter(img, "--recolor", "#FF0000", "#FF0000FF");
    assertEquals(BLUE, out.getRGB(0, 0));
    assertEquals(0xfeff0000, out.getRGB(1, 0));
  }

  @Test
  void resizeScalesToFill() throws Exception
  {
    BufferedImage img = image(2, 1, RED);
    img.setRGB(1, 0, BLUE);
    BufferedImage out = filter(img, "--resize", "4", "2");
    assertEquals(4, out.getWidth());
    assertEquals(2, out.getHeight());
    assertEquals(BLUE, out.getRGB(3, 1));
  }

  @Test
  void rotateTurnsClockwise() throws Exception
  {
    BufferedImage img = image(20, 10, RED);
    for(int y=0; y<10; y++) img.setRGB(19, y, BLUE);
    // The blue right column of the 20x10 image ends up along the bottom of the 10x20 result.
    BufferedImage out = filter(img, "--rotate", "90");
    assertEquals(10, out.getWidth());
    assertEquals(20, out.getHeight());
    assertEquals(RED, out.getRGB(5, 0));
    assertEquals(BLUE, out.getRGB(5, 19));
  }

  /** Rows of the box drawn in BGCOLOR black at the text's X. */
  private int boxHeight(String text) throws Exception
  {
    BufferedImage out = filter(image(100, 100, 0), "--text", "10", "10", "#000000", "#FFFFFF", "Dialog", "12", text);
    int rows = 0;
    for(int y=0; y<100; y++) if(out.getRGB(10, y) == 0xff000000) rows++;
    // The test also fails unless some pixel is pure white, the FGCOLOR given above.
    boolean glyphs = false;
    for(int y=0; y<100; y++) for(int x=0; x<100; x++) glyphs |= out.getRGB(x, y) == 0xffffffff;
    assertTrue(glyphs);
    return rows;
  }

  @Test
  void textDrawsBoxAndGlyphs() throws Exception
  {
    assertTrue(boxHeight("Hi") > 8);
  }

  @Test
  void textFromFileDrawsEachLine() throws Exception
  {
    Files.writeString(_dir.resolve("lines.txt"), "Hi\nHi\n");
    // The @ prefix makes the last value a file path; the height above 8 rows for two lines must be
    // twice that for one.
    assertEquals(2 * (boxHeight("Hi") - 8), boxHeight("@" + path("lines.txt")) - 8);
  }

  @Test
  void transferResolvesPercentAgainstCanvas() throws Exception
  {
    BufferedImage sprite = image(2, 2, BLUE);
    sprite.setRGB(1, 1, RED);
    // Sprite pixel 1,1 is copied into a 2x2 area at 50%, 50% of the 10x10 canvas, which resolves
    // to 5,5, so red covers 5,5 to 6,6 and nothing falls outside.
    BufferedImage out = filter(image(10, 10, 0), "--transfer", save(sprite, "s.png"), "1", "1", "1", "1", "50%", "50%", "2", "2");
    assertEquals(RED, out.getRGB(5, 5));
    assertEquals(RED, out.getRGB(6, 6));
    assertEquals(0, out.getRGB(4, 4) >>> 24);
    assertEquals(0, out.getRGB(7, 7) >>> 24);

    out = filter(image(10, 10, 0), "--transfer", save(sprite, "s.png"), "0", "0", "2", "2", "0", "0", "2", "2");
    assertEquals(BLUE, out.getRGB(0, 0));
    assertEquals(RED, out.getRGB(1, 1));
    String msg = assertThrows(IllegalArgumentException.class, () -> filter(sprite, "--transfer", path("none.png"), "0", "0", "1", "1", "0", "0", "1", "1")).getMessage();
    assertEquals("Unable to read " + path("none.png"), msg);
  }

  @Test
  void parseColorReadsAlpha()
  {
    // Six hex digits get an opaque ff alpha, eight digits put alpha first, and a value with no
    // leading # throws.
    assertEquals(0xff102030, ImageUtil.parseColor("#102030"));
    assertEquals(0x80ff0000, ImageUtil.parseColor("#80FF0000"));
    assertThrows(IllegalArgumentException.class, () -> ImageUtil.parseColor("102030"));
  }

  @Test
  void percentSizesResolveAgainstOldValue()
  {
    // A percent is stored as its negative, which computeSize takes as a share of the old value:
    // 50% of 301 gives 150 and 1% of 50 gives 1.
    assertEquals(-50, ImageUtil.parseSize("50%"));
    assertEquals(50, ImageUtil.parseSize("50"));
    assertEquals(150, ImageUtil.computeSize(-50, 301));
    assertEquals(1, ImageUtil.computeSize(-1, 50));
    assertEquals(0, ImageUtil.computeSize(0, 50));
  }

  @Test
  void tooFewValuesNameTheCount()
  {
    String[][] cases = {{"--clip 1 2 3", "4"}, {"--grid #FF0000 32", "3"}, {"--mask", "1"}, {"--outline", "1"},
      {"--pad 1", "2"}, {"--recolor #FF0000", "2"}, {"--resize 1", "2"}, {"--rotate", "1"},
      {"--text 1 2 #000000 #FFFFFF Dialog 12", "7"}, {"--transfer s.png 0 0 1 1 0 0 1", "9"}};
    for(String[] c : cases)
    {
      // Each case is one value short, and the message must give the option's full count.
      String[] args = c[0].split(" ");
      String msg = assertThrows(IllegalArgumentException.class, () -> new ImageUtil(args)).getMessage();
      assertEquals(args[0] + " expected " + c[1] + " args", msg);
    }
  }
}
