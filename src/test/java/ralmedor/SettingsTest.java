/*
 * Opens each settings dialog through the view's right-click submenu, fills its fields, combo
 * boxes, choosers or colour picker as a user would, and checks the messages shown, the effects
 * applied at once and the lines written to GAU.gau. Rejected values leave the earlier saved lines
 * in place.
 */
package ralmedor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.UIManager;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The five settings dialogs, driven as a user would, and what they save. */
class SettingsTest {

  @BeforeAll
  static void begin() throws Exception {
    // Only the helper's broadcast, port and browser lines are written.
    Gau.start();
  }

  @Test
  void basic() throws Exception {
    Gau.menu("menu.set", "menu.def");
    JDialog d = Gau.dialog(Gau.rbd("title.basic"));
    List<JTextField> fields = Gau.all(d, JTextField.class);
    List<JComboBox> boxes = Gau.all(d, JComboBox.class);
    Gau.edt(() -> {
      // Fields and boxes are taken in component order; the four-character group ABCD is refused
      // with msg.grplong, so group=GAU is saved.
      fields.get(0).setText("ABCD");
      fields.get(1).setText("neo");
      fields.get(2).setText("mybrowser");
      fields.get(3).setText("Serif");
      boxes.get(0).setSelectedIndex(3);
      // Nimbus is applied at once; the other choices are checked against the saved lines.
      boxes.get(1).setSelectedItem("Nimbus");
      boxes.get(2).setSelectedIndex(5);
      boxes.get(3).setSelectedIndex(0);
    });
    Gau.press(Gau.rbd("title.basic"), Gau.rbd("btn.change"));
    Gau.waitView(UtilGau.rbdReplace("msg.grplong", "GAU"));
    Gau.waitView(Gau.rbd("msg.restart"));
    assertEquals("Nimbus", UIManager.getLookAndFeel().getName());
    String gau = Gau.read("GAU.gau");
    // Box index 3 saves userColor=3, index 5 saves fontSize=14 and index 0 saves gauLocale=ja.
    for (String line : new String[] {"group=GAU", "nickname=neo", "userColor=3", "skin=Nimbus", "browser=mybrowser", "fontFamily=Serif", "fontSize=14", "gauLocale=ja"}) {
      assertTrue(gau.contains(line + "\n"), line);
    }
    Gau.menu("menu.set", "menu.def");
    JTextField group = Gau.all(Gau.dialog(Gau.rbd("title.basic")), JTextField.class).get(0);
    // A three-character group is accepted.
    Gau.edt(() -> group.setText("XYZ"));
    Gau.press(Gau.rbd("title.basic"), Gau.rbd("btn.change"));
    assertTrue(Gau.read("GAU.gau").contains("group=XYZ\n"));
  }

  @Test
  void functions() throws Exception {
    Gau.menu("menu.set", "menu.func");
    List<JComboBox> boxes = Gau.all(Gau.dialog(Gau.rbd("title.func")), JComboBox.class);
    // Each index pairs with the saved line at the same position below: index 0 on the first box
    // gives pop=po, index 1 on the second gives log=off.
    int[] choice = {0, 1, 0, 0, 1, 0, 0, 0, 1, 1};
    Gau.edt(() -> {
      for (int i = 0; i < choice.length; i++) {
        boxes.get(i).setSelectedIndex(choice[i]);
      }
    });
    Gau.press(Gau.rbd("title.func"), Gau.rbd("btn.change"));
    // Turning file receiving off shows msg.fileoff.
    Gau.waitView(Gau.rbd("msg.fileoff"));
    String gau = Gau.read("GAU.gau");
    for (String line : new String[] {"pop=po", "log=off", "time=on", "sendView=on", "gauFlg=off", "start=on", "reply=on", "html=on", "file=off", "image=off"}) {
      assertTrue(gau.contains(line + "\n"), line);
    }
  }

  @Test
  void communication() throws Exception {
    int old = ConstGau.port_no;
    Gau.menu("menu.set", "menu.comm");
    List<JTextField> fields = Gau.all(Gau.dialog(Gau.rbd("title.comm")), JTextField.class);
    Gau.edt(() -> {
      // A non-numeric port and a 16-character password are both refused, leaving the old port and
      // the default pass line.
      fields.get(0).setText("port");
      fields.get(1).setText("0123456789abcdef");
    });
    Gau.press(Gau.rbd("title.comm"), Gau.rbd("btn.change"));
    Gau.waitView(Gau.rbd("msg.porterr"));
    Gau.waitView(Gau.rbd("msg.passerr"));
    assertTrue(Gau.read("GAU.gau").contains("port=" + old + "\n"));
    assertTrue(Gau.read("GAU.gau").contains("pass=PassGauIjoh\n"));
    Gau.menu("menu.set", "menu.comm");
    JDialog d = Gau.dialog(Gau.rbd("title.comm"));
    List<JTextField> again = Gau.all(d, JTextField.class);
    Gau.edt(() -> {
      again.get(0).setText("9999");
      // A 15-character password is accepted, and the second box's index 1 saves enSet=UTF-8.
      again.get(1).setText("0123456789abcde");
      Gau.all(d, JComboBox.class).get(0).setSelectedIndex(1);
    });
    Gau.press(Gau.rbd("title.comm"), Gau.rbd("btn.change"));
    String gau = Gau.read("GAU.gau");
    assertTrue(gau.contains("port=9999\n") && gau.contains("pass=0123456789abcde\n") && gau.contains("enSet=UTF-8\n"), gau);
  }

  @Test
  void sounds() throws Exception {
    File wav = new File("ring.wav").getAbsoluteFile();
    // 800 zero bytes of 8-bit mono at 8000 Hz make a 0.1 second silent WAV to choose and test.
    AudioFormat format = new AudioFormat(8000, 8, 1, true, false);
    AudioSystem.write(new AudioInputStream(new java.io.ByteArrayInputStream(new byte[800]), format, 800), AudioFileFormat.Type.WAVE, wav);
    String recv = Gau.rbd("const.sorecv") + Gau.rbd("const.sound");
    Gau.menu("menu.set", "menu.sound");
    Gau.press(Gau.rbd("title.sound"), recv);
    // The sound dialog's title is the sound name plus menu.set; its change button opens a chooser
    // titled with const.chooser.
    Gau.press(recv + Gau.rbd("menu.set"), Gau.rbd("btn.change"));
    JFileChooser chooser = Gau.all(Gau.dialog(recv + Gau.rbd("const.chooser")), JFileChooser.class).get(0);
    // The chooser's filter takes .wav files and refuses GAU.gau.
    assertTrue(chooser.getFileFilter().accept(wav));
    assertFalse(chooser.getFileFilter().accept(new File("GAU.gau")));
    Gau.edt(() -> {
      chooser.setSelectedFile(wav);
      chooser.approveSelection();
    });
    Gau.press(recv + Gau.rbd("menu.set"), Gau.rbd("btn.test"));
    Gau.press(recv + Gau.rbd("menu.set"), Gau.rbd("btn.ok"));
    Gau.press(Gau.rbd("title.sound"), Gau.rbd("btn.ok"));
    Gau.waitFor(() -> ConstGau.recvSound.equals(wav.getPath()), "receive sound");
    assertTrue(Gau.read("GAU.gau").contains("sound=" + wav.getPath() + "\n"));
    Gau.menu("menu.set", "menu.sound");
    Gau.press(Gau.rbd("title.sound"), recv);
    // const.nasi clears the sound, saved as an empty sound= line.
    Gau.press(recv + Gau.rbd("menu.set"), Gau.rbd("const.nasi"));
    Gau.press(recv + Gau.rbd("menu.set"), Gau.rbd("btn.ok"));
    Gau.press(Gau.rbd("title.sound"), Gau.rbd("btn.ok"));
    Gau.waitFor(() -> Gau.read("GAU.gau").contains("sound=\n"), "cleared sound");
  }

  @Test
  void colours() throws Exception {
    Gau.menu("menu.set", "menu.col");
    Gau.press(Gau.rbd("title.colset"), Gau.rbd("btn.frame"));
    JDialog d = Gau.dialog(Gau.rbd("title.frame"));
    Gau.edt(() -> Gau.all(d, JColorChooser.class).get(0).setColor(new Color(1, 2, 3)));
    Gau.press(Gau.rbd("title.frame"), UIManager.getString("ColorChooser.okText"));
    Gau.press(Gau.rbd("title.colset"), Gau.rbd("btn.ok"));
    // Colours are saved as three-digit components, frame colour first: (1,2,3) gives 001002003,
    // followed by the unchanged rest.
    Gau.waitFor(() -> Gau.read("GAU.gau").contains("color=001002003221221252250255250\n"), "frame colour saved");
    Gau.menu("menu.set", "menu.col");
    Gau.press(Gau.rbd("title.colset"), Gau.rbd("btn.def"));
    // Cancel after the default button restores the saved frame colour, (1,2,3).
    Gau.press(Gau.rbd("title.colset"), Gau.rbd("btn.cancel"));
    Gau.waitFor(() -> ((JPanel) PacketGau.frame.getContentPane()).getBackground().equals(new Color(1, 2, 3)), "cancel restores");
    Gau.menu("menu.set", "menu.col");
    Gau.press(Gau.rbd("title.colset"), Gau.rbd("btn.def"));
    Gau.press(Gau.rbd("title.colset"), Gau.rbd("btn.ok"));
    // The default frame colour is 221,221,252.
    Gau.waitFor(() -> Gau.read("GAU.gau").contains("color=221221252221221252250255250\n"), "default saved");
  }
}
