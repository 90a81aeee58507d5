/*
 * Drives file transfer to the program's own address, through the send menu's chooser or a
 * simulated drop, waiting until each file lands in tmp/ and its link shows in the view. It checks
 * contents, numbered duplicate names, refused headers and names, picture thumbnails in img/, and
 * saving or opening received files through the save dialog and link clicks. All tests share one
 * started program, its view pane and the out/ folder of source files.
 */
package ralmedor;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.net.Socket;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.event.HyperlinkEvent;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Sending, receiving and saving files, thumbnails and links. */
class FileTest {
  static JEditorPane view;

  @BeforeAll
  static void begin() throws Exception {
    Gau.start("nickname=fay");
    Gau.waitFor(() -> UtilGau.adr_check("127.0.0.1"), "own start notice");
    // The first editor pane in the content pane is the message view, used as drop target and as
    // the source of link events.
    view = Gau.all(PacketGau.frame.getContentPane(), JEditorPane.class).get(0);
    new File("out").mkdir();
  }

  static File file(String name, byte[] data) throws Exception {
    File f = new File("out", name).getAbsoluteFile();
    Files.write(f.toPath(), data);
    return f;
  }

  /** The menu's send, with these files chosen in the chooser. */
  static void sendFiles(String address, File... files) throws Exception {
    Gau.edt(() -> PacketGau.frame.tfAddress.setText(address));
    Gau.menu("menu.send");
    JFileChooser chooser = Gau.all(Gau.dialog(Gau.rbd("title.sendcho")), JFileChooser.class).get(0);
    Gau.edt(() -> {
      chooser.setSelectedFiles(files);
      chooser.approveSelection();
    });
  }

  static void waitFile(String name) throws Exception {
    // A null fileSendGau marks the send as finished; the file's link must then appear in the view
    // as well.
    Gau.waitFor(() -> new File("tmp", name).exists() && PacketGau.fileSendGau == null, name);
    Gau.waitView(">" + name + "</a>");
  }

  @Test
  void sendAndReceive() throws Exception {
    byte[] data = "some bytes\n".getBytes();
    File f = file("note.txt", data);
    sendFiles("127.0.0.1", f);
    waitFile("note.txt");
    assertArrayEquals(data, Files.readAllBytes(Path.of("tmp", "note.txt")));
    // 11 is the byte count of "some bytes\n": ten characters and the newline.
    Gau.waitView(UtilGau.rbdReplace("msg.fsendinfo", "note.txt", "11"));
    Gau.waitView(UtilGau.rbdReplace("msg.filerecv", "<a href=\"file:note.txt\">note.txt</a>", "11"));
    // Sending the same name again stores it as (2)note.txt, since note.txt is already in tmp.
    sendFiles("127.0.0.1", f);
    waitFile("(2)note.txt");
  }

  @Test
  void dropFilesAndOtherGroup() throws Exception {
    File f = file("dropped.txt", "drop".getBytes());
    Transferable files = new Transferable() {
      public DataFlavor[] getTransferDataFlavors() {
        return new DataFlavor[] {DataFlavor.javaFileListFlavor};
      }
      public boolean isDataFlavorSupported(DataFlavor flavor) {
        return DataFlavor.javaFileListFlavor.equals(flavor);
      }
      public Object getTransferData(DataFlavor flavor) {
        // The out folder in the list is refused with msg.nofolder while the file itself is still
        // sent.
        return List.of(f, new File("out").getAbsoluteFile());
      }
    };
    // Overriding these three methods lets the event go straight to frame.drop with no real drag;
    // accepting and completing do nothing.
    DropTargetDropEvent drop = new DropTargetDropEvent(view.getDropTarget().getDropTargetContext(), new Point(), DnDConstants.ACTION_COPY, DnDConstants.ACTION_COPY) {
      public Transferable getTransferable() {
        return files;
      }
      public void acceptDrop(int action) {
      }
      public void dropComplete(boolean success) {
      }
    };
    Gau.edt(() -> PacketGau.frame.tfAddress.setText("127.0.0.1"));
    // invokeLater leaves the test thread free to answer the send confirmation that the drop shows.
    Gau.later(() -> PacketGau.frame.drop(drop));
    Gau.press(Gau.rbd("title.send"), Gau.rbd("btn.yes"));
    Gau.waitView(Gau.rbd("msg.nofolder"));
    waitFile("dropped.txt");
    // a header of another group is refused
    byte[] head = String.format("%-3s0%-20s%-100s", "XYZ", "eve", "other.txt").getBytes();
    try (Socket s = new Socket("127.0.0.1", Gau.port)) {
      s.getOutputStream().write(UtilGau.cryptByte(head));
      s.getOutputStream().write("data".getBytes());
    }
    // A real send after it still goes through, numbered (2) because dropped.txt is already in tmp.
    sendFiles("127.0.0.1", f);
    waitFile("(2)dropped.txt");
    assertFalse(new File("tmp", "other.txt").exists());
  }

  @Test
  void thumbnails() throws Exception {
    File wide = new File("out", "wide.png").getAbsoluteFile();
    // The 600 by 200 picture comes back as a 300 by 100 jpeg, while the 50 by 20 one is stored
    // byte for byte.
    ImageIO.write(new BufferedImage(600, 200, BufferedImage.TYPE_INT_RGB), "png", wide);
    File narrow = new File("out", "narrow.png").getAbsoluteFile();
    ImageIO.write(new BufferedImage(50, 20, BufferedImage.TYPE_INT_RGB), "png", narrow);
    sendFiles("127.0.0.1", wide, narrow);
    waitFile("narrow.png");
    Gau.waitView("<img src=\"file:img/(2)wide.png.jpg\"");
    try (ImageInputStream in = ImageIO.createImageInputStream(new File("img", "wide.png.jpg"))) {
      ImageReader reader = ImageIO.getImageReaders(in).next();
      assertEquals("jpeg", reader.getFormatName().toLowerCase());
      reader.setInput(in);
      assertEquals(300, reader.getWidth(0));
      assertEquals(100, reader.getHeight(0));
    }
    assertArrayEquals(Files.readAllBytes(narrow.toPath()), Files.readAllBytes(Path.of("img", "narrow.png")));
    // Picture links end in '/', the form that opens the browser in the link test below.
    Gau.waitView("<a href=\"file:narrow.png/\"><img src=\"file:img/(2)narrow.png\"");
  }

  @Test
  void sendToAllAndLongNames() throws Exception {
    UtilGau.add_adr_list("127.0.0.2", "127.0.0.2", "peer");
    File f = file("all.txt", "to all".getBytes());
    // A 101-character name exceeds the header's 100-character name field, so it is reported with
    // msg.fsendlong and only all.txt arrives.
    String longName = "l".repeat(101);
    File tooLong = file(longName, "x".getBytes());
    sendFiles("ALL", tooLong, f);
    Gau.press(Gau.rbd("title.allfsend"), Gau.rbd("btn.yes"));
    Gau.waitView(Gau.rbd("msg.fsendlong") + "[" + longName + "]");
    waitFile("all.txt");
    assertFalse(new File("tmp", longName).exists());
  }

  @Test
  void saveFromListAndLink() throws Exception {
    File target = new File("saved").getAbsoluteFile();
    // The target folder is emptied and remade so the saved files are the only ones in it.
    Gau.delete(target.toPath());
    target.mkdir();
    Files.writeString(Path.of("tmp", "one.txt"), "one");
    Files.writeString(Path.of("tmp", "two.txt"), "two");
    Gau.menu("menu.save");
    JList<?> list = Gau.all(Gau.dialog(Gau.rbd("menu.save")), JList.class).get(0);
    Gau.edt(() -> list.setSelectedValue("one.txt", false));
    Gau.press(Gau.rbd("menu.save"), Gau.rbd("const.chooser"));
    choose(target);
    Gau.waitFor(() -> !new File("tmp", "one.txt").exists(), "moved");
    assertEquals("one", Files.readString(target.toPath().resolve("one.txt")));
    // a click on a received file's link saves it too; an existing file asks first
    Files.writeString(target.toPath().resolve("two.txt"), "old");
    link("file:two.txt");
    choose(target);
    // Declining the overwrite prompt keeps both the old saved file and the tmp copy.
    Gau.press(Gau.rbd("title.fsavew"), Gau.rbd("btn.no"));
    Gau.waitFor(() -> PacketGau.fileSaveGau == null, "save ended");
    assertEquals("old", Files.readString(target.toPath().resolve("two.txt")));
    assertTrue(new File("tmp", "two.txt").exists());
    // A link leading out of tmp is refused with msg.saveno.
    link("file:../GAU.gau");
    Gau.waitView(UtilGau.rbdReplace("msg.saveno", "../GAU.gau"));
  }

  static void choose(File folder) throws Exception {
    JFileChooser chooser = Gau.all(Gau.dialog(Gau.rbd("title.savecho")), JFileChooser.class).get(0);
    Gau.edt(() -> {
      chooser.setSelectedFile(folder);
      chooser.approveSelection();
    });
  }

  static void link(String url) throws Exception {
    HyperlinkEvent e = new HyperlinkEvent(view, HyperlinkEvent.EventType.ACTIVATED, new URL(url));
    Gau.later(() -> view.fireHyperlinkUpdate(e));
  }

  @Test
  void pictureAndWebLinksOpenTheBrowser() throws Exception {
    Files.writeString(Path.of("tmp", "pic.png"), "p");
    // The recorder script appends each address the browser command gets to browser.txt, so the
    // picture link must arrive as the absolute path of tmp/pic.png.
    link("file:pic.png/");
    Gau.waitFor(() -> Gau.read("browser.txt").contains("file:" + new File("tmp", "pic.png").getAbsolutePath()), "picture");
    // Web links go to the browser unchanged.
    link("http://example.invalid/page");
    Gau.waitFor(() -> Gau.read("browser.txt").contains("http://example.invalid/page"), "web link");
  }
}
