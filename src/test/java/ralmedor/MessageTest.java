/*
 * Starts the program as alice with user colour 2 and checks what reaches its own view: sent and
 * received lines with markup and links, warnings for empty or unknown addresses, the reply and
 * time switches, multi-line input, ALL, typed commands, and packets that must be dropped.
 */
package ralmedor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

import javax.swing.JTextArea;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Sending and receiving messages, ALL, typed commands, and what is dropped. */
class MessageTest {
  static String from;

  @BeforeAll
  static void begin() throws Exception {
    Gau.start("nickname=alice", "userColor=2");
    Gau.waitFor(() -> UtilGau.adr_check("127.0.0.1"), "own start notice");
    // With userColor=2 the own name shows in blue, followed by the colon text.
    from = "<font color=blue>alice</font>" + Gau.rbd("const.colon");
  }

  @Test
  void sendAndReceive() throws Exception {
    // "/b" bolds the rest of the line and the URL is turned into a link.
    Gau.send("/b hi http://x.y/z", "127.0.0.1");
    Gau.waitView(from + "<b>hi <a href=\"http://x.y/z\">http://x.y/z</a></b>");
    assertTrue(ConstGau.htmlMsg.contains("alice</font>" + Gau.rbd("const.dai") + " <b>hi <a href="));
    assertTrue(ConstGau.host_list.contains("127.0.0.1"));
    assertEquals("", PacketGau.frame.tfMessage.getText());
    // a sender with no nickname shows as its host
    UtilGau.sendMsgCom("127.0.0.1", "1" + ConstGau.group + ":3plain");
    // The colour character '3' after the colon shows as green.
    Gau.waitView("<font color=green>127.0.0.1</font>" + Gau.rbd("const.colon") + "plain");
  }

  @Test
  void warnings() throws Exception {
    // An empty address gives msg.adrin; an address not in the running list gives msg.kidouno.
    Gau.send("nobody", "");
    Gau.waitView(Gau.rbd("msg.adrin"));
    Gau.send("unknown", "127.0.0.3");
    Gau.waitView("[127.0.0.3" + Gau.rbd("msg.kidouno"));
  }

  @Test
  void replyAndTimeSwitches() throws Exception {
    ConstGau.reply_flg = true;
    ConstGau.time_flg = true;
    Gau.send("answer me", "127.0.0.1,127.0.0.3");
    Gau.waitFor(() -> ConstGau.htmlMsg.matches("(?s).*\\d\\d:\\d\\d " + from + "answer me.*"), "timed line");
    Gau.waitFor(() -> PacketGau.frame.tfAddress.getText().equals("127.0.0.1"), "reply address");
    // These flags are shared static state, so they are reset for the other tests.
    ConstGau.reply_flg = false;
    ConstGau.time_flg = false;
  }

  @Test
  void multiLine() throws Exception {
    Gau.edt(() -> PacketGau.frame.tfAddress.setText("127.0.0.1"));
    Gau.button("btn.in");
    JTextArea area = Gau.all(Gau.dialog(Gau.rbd("title.in")), JTextArea.class).get(0);
    Gau.edt(() -> area.setText("first\nsecond"));
    Gau.press(Gau.rbd("title.in"), Gau.rbd("btn.send"));
    // Each newline of the dialog's text becomes <br>.
    Gau.waitView(from + "<br>first<br>second");
  }

  @Test
  void sendToAll() throws Exception {
    ConstGau.adr_list.removeIf(e -> ((String) e).contains("127.0.0.2"));
    Gau.send("lonely", "ALL");
    Gau.press(Gau.rbd("title.allsend"), Gau.rbd("btn.yes"));
    Gau.waitView(Gau.rbd("msg.gauno"));
    UtilGau.add_adr_list("127.0.0.2", "127.0.0.2", "peer");
    Gau.send("to all", "ALL");
    Gau.press(Gau.rbd("title.allsend"), Gau.rbd("btn.yes"));
    Gau.waitView(from + "to all");
  }

  @Test
  void typedCommands() throws Exception {
    Gau.send("/time", "127.0.0.1");
    Gau.waitView(Gau.rbd("const.time") + "[");
    Gau.send("/pop hi there", "127.0.0.1");
    Gau.waitView("net send to 127.0.0.1: hi there");
    // /pop to ALL is refused with msg.poperr.
    Gau.send("/pop refused", "ALL");
    Gau.waitView(Gau.rbd("msg.poperr"));
    Gau.send("/help", "127.0.0.1");
    // The help and log commands hand their files to the recorder browser command.
    Gau.waitFor(() -> Gau.read("browser.txt").contains("GauHelp.html"), "help");
    Gau.send("/log", "127.0.0.1");
    Gau.waitFor(() -> Gau.read("browser.txt").contains("gaulog.txt"), "log");
    Gau.send("/clear", "127.0.0.1");
    Gau.waitFor(() -> !ConstGau.htmlMsg.contains("hi there"), "cleared view");
  }

  @Test
  void otherGroupAndKeyDropped() throws Exception {
    UtilGau.sendMsgCom("127.0.0.1", "1XYZbob:0other group");
    // Sent without cryptByte, this packet must not show; the marker sent last is waited for before
    // both dropped lines are checked absent.
    byte[] plain = ("1" + ConstGau.group + "bob:0no key").getBytes();
    try (DatagramSocket ds = new DatagramSocket()) {
      ds.send(new DatagramPacket(plain, plain.length, InetAddress.getByName("127.0.0.1"), Gau.port));
    }
    UtilGau.sendMsgCom("127.0.0.1", "1" + ConstGau.group + "bob:0marker");
    Gau.waitView("marker");
    assertFalse(ConstGau.htmlMsg.contains("other group"));
    assertFalse(ConstGau.htmlMsg.contains("no key"));
  }
}
