/*
 * Turns away mode on through its dialog, then checks that a message to itself and a raw kind 1
 * packet each draw exactly one away reply, and that none follows once away mode is off.
 */
package ralmedor;

import static org.junit.jupiter.api.Assertions.assertEquals;

import javax.swing.JComboBox;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Away mode answers each message once, and is turned off again. */
class AwayTest {

  @BeforeAll
  static void begin() throws Exception {
    Gau.start("nickname=ann");
    Gau.waitFor(() -> UtilGau.adr_check("127.0.0.1"), "own start notice");
  }

  static int count(String part) {
    // split with -1 keeps trailing empty pieces, so pieces minus one counts occurrences: "a|b|"
    // split on "|" gives 3 pieces, so 2.
    return ConstGau.htmlMsg.split(java.util.regex.Pattern.quote(part), -1).length - 1;
  }

  @Test
  void awayRepliesOnceUntilTurnedOff() throws Exception {
    Gau.button("btn.rusu");
    JComboBox<?> combo = Gau.all(Gau.dialog(Gau.rbd("title.rusustr")), JComboBox.class).get(0);
    Gau.edt(() -> combo.setSelectedItem("gone fishing"));
    Gau.press(Gau.rbd("title.rusustr"), Gau.rbd("const.chooser"));
    Gau.waitView(UtilGau.rbdReplace("msg.tusumsg", "gone fishing"));
    String reply = Gau.rbd("const.colon") + Gau.rbd("msg.rusurecv") + "gone fishing";
    Gau.send("ping", "127.0.0.1");
    Gau.waitView(reply);
    Gau.waitView(Gau.rbd("msg.rusuon"));
    UtilGau.sendMsgCom("127.0.0.1", "1" + ConstGau.group + "x:0marker one");
    Gau.waitFor(() -> count(reply) == 2, "reply to the marker");
    // The pause lets any extra reply arrive before the count is checked.
    Thread.sleep(300);
    assertEquals(2, count(reply));
    Gau.button("btn.rusu");
    Gau.press(Gau.rbd("title.rusuoff"), Gau.rbd("btn.yes"));
    Gau.waitView(Gau.rbd("msg.rusuoff2"));
    Gau.send("pong", "127.0.0.1");
    Gau.waitView(Gau.rbd("const.colon") + "pong");
    Thread.sleep(300);
    assertEquals(2, count(reply));
  }
}
