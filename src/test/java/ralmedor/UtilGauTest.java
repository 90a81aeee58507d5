/*
 * Calls UtilGau's static helpers directly, without opening a window, and checks the rules the
 * program depends on: width-aware truncation, links and line breaks in HTML, font prefixes,
 * escaping, host extraction, the host history, saving and reloading settings, and saving pictures.
 * The helpers read static ConstGau fields, so begin loads the English bundle and an empty host
 * list first. Tests that switch tag_flg set it back to false.
 */
package ralmedor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The UtilGau rules that the program rests on. */
class UtilGauTest {

  @BeforeAll
  static void begin() {
    ConstGau.rbd = ResourceBundle.getBundle("gau", Locale.ENGLISH);
    ConstGau.host_list = new ArrayList<String>();
  }

  @Test
  void lengthCut() {
    assertEquals("", UtilGau.lengthCut(null, 5));
    assertEquals("abc", UtilGau.lengthCut("abc", 5));
    // The limit counts width, not characters, so ten units hold ten ASCII letters but only five
    // wide characters, as the next line shows.
    assertEquals("x".repeat(10), UtilGau.lengthCut("x".repeat(30), 10));
    // wide characters count two each
    assertEquals("あ".repeat(5), UtilGau.lengthCut("あ".repeat(30), 10));
  }

  @Test
  void htmlChgLinksAndBreaks() {
    assertEquals("", UtilGau.htmlChg(""));
    assertEquals("see <a href=\"http://a.b/c?d=1\">http://a.b/c?d=1</a> now<br>", UtilGau.htmlChg("see http://a.b/c?d=1 now"));
    // Each input line gets its own <br>, and a bare http or https URL becomes an anchor whose text
    // is the URL itself.
    assertEquals("<a href=\"https://x.y\">https://x.y</a><br>two<br>", UtilGau.htmlChg("https://x.y\ntwo"));
  }

  @Test
  void fontChgTags() {
    // The slash tokens before the first space become markup, with the colour wrapper outside the
    // bold tag; "/big/big" gives size +3 and "/small" gives -2.
    assertEquals("<font color=red><b>hi</b></font>", UtilGau.fontChg("/b/red hi"));
    assertEquals("<i><u>x</u></i>", UtilGau.fontChg("/i/u x"));
    assertEquals("<font size=+3 >x</font>", UtilGau.fontChg("/big/big x"));
    assertEquals("<font size=-2 >x</font>", UtilGau.fontChg("/small x"));
    // An unknown token, a prefix with no following space, or a prefix that is not at the start
    // leaves the text unchanged.
    assertEquals("/what x", UtilGau.fontChg("/what x"));
    assertEquals("/b", UtilGau.fontChg("/b"));
    assertEquals("plain /b x", UtilGau.fontChg("plain /b x"));
  }

  @Test
  void htmlEscapeFollowsTheSwitch() {
    // With tag_flg off, < and > are escaped; with it on they stay as tags, but the quote is
    // escaped either way.
    ConstGau.tag_flg = false;
    assertEquals("&lt;b&gt;&quot;", UtilGau.htmlEscape("<b>\""));
    ConstGau.tag_flg = true;
    assertEquals("<b>&quot;", UtilGau.htmlEscape("<b>\""));
    ConstGau.tag_flg = false;
  }

  @Test
  void pickupHost() {
    // The name inside braces is taken first, else the part before the colon, else the whole
    // string; "a,b{c}" comes back unchanged, so braces are not always used.
    assertEquals("host", UtilGau.pickupHost("nick{host}:1.2.3.4"));
    assertEquals("host", UtilGau.pickupHost("host:1.2.3.4"));
    assertEquals("plain", UtilGau.pickupHost("plain"));
    assertEquals("a,b{c}", UtilGau.pickupHost("a,b{c}"));
  }

  @Test
  void historyKeepsTenNewestOnce() {
    // Trace: h1 to h11 fill the list and h1 is dropped to keep ten. The empty entry is ignored,
    // and "H5" replaces h5 regardless of case and moves to the end as the newest entry.
    ConstGau.host_list.clear();
    for (int i = 1; i <= 11; i++) {
      UtilGau.add_host_list("h" + i);
    }
    UtilGau.add_host_list("");
    UtilGau.add_host_list("H5");
    assertEquals(List.of("h2", "h3", "h4", "h6", "h7", "h8", "h9", "h10", "h11", "H5"), ConstGau.host_list);
  }

  @Test
  void settingsRoundTrip() throws Exception {
    // Each setting has a value of a type the reset loop below can change: boolean, String,
    // Integer, Byte or Character.
    Object[][] values = {
      {"port_no", 4321}, {"broadcast", "127.0.0.1"}, {"passKey", "k"}, {"host_nm", "h"}, {"enSet", "UTF-8"},
      {"skin_nm", "Metal"}, {"usr_color", 'c'}, {"log_flg", true}, {"pop_flg", (byte) 2}, {"imgView", false},
      {"file_recv", true}, {"time_flg", true}, {"sendnm_flg", false}, {"gau_flg", true}, {"co", "1".repeat(27)},
      {"browser", "b"}, {"sendDir", "/s"}, {"recvDir", "/r"}, {"fontsize", (byte) 15}, {"fonttype", "Serif"},
      {"name", "me"}, {"group", "ABC"}, {"recvSound", "/a.wav"}, {"startSound", ""}, {"endSound", "/e.au"},
      {"gauLocale", "ja"}, {"start_flg", true}, {"reply_flg", false}, {"tag_flg", true}};
    for (Object[] v : values) {
      ConstGau.class.getDeclaredField((String) v[0]).set(null, v[1]);
    }
    ConstGau.host_list.clear();
    ConstGau.host_list.add("10.0.0.1");
    UtilGau.fileWrite();
    for (Object[] v : values) {
      // Every field is set to something other than the saved value (booleans flipped, strings "x",
      // numbers 0, chars '0'), so the later equality check can only pass if setFileRead really
      // reloads the file.
      Object other = v[1] instanceof Boolean ? !(Boolean) v[1] : v[1] instanceof String ? "x"
          : v[1] instanceof Integer ? 0 : v[1] instanceof Byte ? (Object) (byte) 0 : '0';
      ConstGau.class.getDeclaredField((String) v[0]).set(null, other);
    }
    ConstGau.host_list.clear();
    // setFileRead reports success with true; the host list, emptied above, has to come back from
    // the file too.
    assertTrue(UtilGau.setFileRead());
    for (Object[] v : values) {
      assertEquals(v[1], ConstGau.class.getDeclaredField((String) v[0]).get(null), (String) v[0]);
    }
    assertEquals(List.of("10.0.0.1"), ConstGau.host_list);
  }

  @Test
  void imgSaveKnowsPictures() throws Exception {
    new File("img").mkdir();
    new File("out").mkdir();
    File jpeg = new File("out", "photo.jpeg");
    ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpeg", jpeg);
    // The saved name can start with a "(digits)" prefix, which is removed before comparing.
    assertEquals("photo.jpeg", UtilGau.imgSave(jpeg.getPath()).replaceAll("^\\(\\d+\\)", ""));
    Files.writeString(Path.of("out", "text.txt"), "no picture");
    // A file that is not a picture returns "" instead of a saved name.
    assertEquals("", UtilGau.imgSave("out/text.txt"));
  }
}
