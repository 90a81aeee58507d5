/*
 * Starts the program once and checks the running window and its start-up effects: settings, the
 * listening port, the tmp and img folders, the welcome page, the log and the program's own start
 * notice. It also checks copy and paste through the menus, the help and log pages sent to the
 * browser, the version dialog and the log file. All tests share the one frame and the static
 * ConstGau fields, so a test that changes a flag sets it back at its end.
 */
package ralmedor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.io.File;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JEditorPane;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Start, clear and copy, help, log and version pages, the log. */
class StartTest {

  @BeforeAll
  static void begin() throws Exception {
    Gau.prepare();
    // A stale picture is put in img before start-up, so startReadsSettingsAndListens can show that
    // starting empties the folder.
    new File("img").mkdir();
    Files.writeString(Path.of("img", "old.png"), "x");
    PacketGau.main(new String[0]);
  }

  @Test
  void startReadsSettingsAndListens() throws Exception {
    assertTrue(PacketGau.frame.isShowing());
    assertEquals(Gau.port, ConstGau.port_no);
    assertTrue(new File("tmp").isDirectory());
    // The old.png written in begin is gone, so start-up cleared img.
    assertEquals(0, new File("img").list().length);
    assertTrue(ConstGau.htmlMsg.contains("gauwelcome.png"));
    assertTrue(Files.readString(Path.of("gaulog.txt")).contains(Gau.rbd("msg.start")));
    // the start notice came back to this program's own receiver
    Gau.waitFor(() -> UtilGau.adr_check("127.0.0.1"), "own start notice");
    // The connect only succeeds if something is listening on the configured port; otherwise the
    // Socket constructor throws and the test fails.
    new Socket("127.0.0.1", Gau.port).close();
  }

  @Test
  void clearAndCopy() throws Exception {
    PacketGau.msgTxt("copy me", 0, "", 0, 0);
    JEditorPane view = Gau.all(PacketGau.frame.getContentPane(), JEditorPane.class).get(0);
    Gau.edt(view::requestFocus);
    Gau.waitFor(view::isFocusOwner, "focus on the view");
    Gau.edt(view::selectAll);
    Gau.menu("menu.copy");
    Gau.waitFor(() -> clipboard().contains("copy me"), "copied text");
    // the fields' own menu pastes it
    java.lang.reflect.Field f = PacketGau.class.getDeclaredField("popPast");
    f.setAccessible(true);
    // The popup menu is read through reflection with setAccessible, and its third item, index 2,
    // is taken to be paste.
    JMenuItem paste = (JMenuItem) ((JPopupMenu) f.get(null)).getComponent(2);
    Gau.edt(() -> PacketGau.frame.tfMessage.setText(""));
    Gau.edt(PacketGau.frame.tfMessage::requestFocus);
    Gau.waitFor(PacketGau.frame.tfMessage::isFocusOwner, "focus on the message field");
    Gau.edt(paste::doClick);
    // The pasted field text holds what the view copied, so copy and paste went through the same
    // clipboard.
    assertTrue(PacketGau.frame.tfMessage.getText().contains("copy me"));
    Gau.menu("menu.clear");
    Gau.waitFor(() -> !ConstGau.htmlMsg.contains("copy me"), "cleared view");
    assertTrue(ConstGau.htmlMsg.contains("gauwelcome.png"));
  }

  static String clipboard() {
    try {
      // Any failure (a busy clipboard, or no text on it) gives "", so the waitFor polling keeps
      // trying instead of throwing.
      return (String) Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor);
    } catch (Exception e) {
      return "";
    }
  }

  @Test
  void helpLogAndVersion() throws Exception {
    Gau.menu("menu.help");
    // The test expects the help page to show up in browser.txt as a file: URL with an absolute
    // path; the log page is checked the same way.
    Gau.waitFor(() -> Gau.read("browser.txt").contains("file:" + new File("GauHelp.html").getAbsolutePath()), "help");
    Gau.menu("menu.log");
    Gau.waitFor(() -> Gau.read("browser.txt").contains("file:" + new File("gaulog.txt").getAbsolutePath()), "log");
    Gau.menu("menu.gau");
    JEditorPane page = Gau.all(Gau.dialog(Gau.rbd("menu.gau")), JEditorPane.class).get(0);
    assertTrue(page.getText().contains("2.0.02"));
    // The dialog is closed with its end button so that no open dialog is left for the tests that
    // follow.
    Gau.press(Gau.rbd("menu.gau"), Gau.rbd("btn.end"));
  }

  @Test
  void logWritesLinesWithoutTags() throws Exception {
    PacketGau.msgTxt("<b>logged</b> &lt;line&gt;", 0, "red", 0, 0);
    // The pattern wants a yyyy/MM/dd HH:mm:ss stamp, then the text with its tags removed and the
    // entities decoded, so "<b>logged</b> &lt;line&gt;" turns into "logged <line>"; (?s) lets .*
    // cross line breaks.
    assertTrue(Files.readString(Path.of("gaulog.txt")).matches("(?s).*\\d{4}/\\d\\d/\\d\\d \\d\\d:\\d\\d:\\d\\d logged <line>\n.*"));
    ConstGau.log_flg = false;
    PacketGau.msgTxt("not logged", 0, "", 0, 0);
    assertFalse(Files.readString(Path.of("gaulog.txt")).contains("not logged"));
    // The flag is restored because the other tests share the static settings.
    ConstGau.log_flg = true;
  }
}
