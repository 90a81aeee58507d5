/*
 * Starts the program as bob with start notices shown, then sends presence notices from several
 * loopback addresses and checks the address list, the start and end messages and the answers bob's
 * own receiver gets. It then drives the start buttons, the running-peers dialog and the send
 * history dialog.
 */
package ralmedor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.swing.JList;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Presence notices, the start notice, the running-peers list and the send history. */
class PresenceTest {
  static String g;

  @BeforeAll
  static void begin() throws Exception {
    // Waiting for bob's own start message means the receiver is running before any test sends.
    Gau.start("nickname=bob", "start=on");
    g = ConstGau.group;
    Gau.waitView(UtilGau.rbdReplace("msg.recvstart", "bob"));
  }

  /**
   * Entries have the form host:ip:nickname.
   */
  static boolean listed(String entry) {
    return ConstGau.adr_list.contains(entry);
  }

  @Test
  void noticesAreAnsweredAndShown() throws Exception {
    // Clearing first means each check sees only entries added afterwards.
    ConstGau.adr_list.clear();
    // Gau.from binds the given loopback address, so the program sees carol at 127.0.0.5.
    Gau.from("127.0.0.5", "0" + g + "carol:");
    Gau.waitView(UtilGau.rbdReplace("msg.recvstart", "carol"));
    assertTrue(listed("127.0.0.5:127.0.0.5:carol"), ConstGau.adr_list.toString());
    // the answer to carol reached this program's own receiver
    Gau.waitFor(() -> listed("127.0.0.1:127.0.0.1:bob"), "answer");
    ConstGau.adr_list.clear();
    // A rest of L is listed and answered but shows no start message; kind 4 is answered too.
    Gau.from("127.0.0.6", "0" + g + "dave:L");
    Gau.from("127.0.0.7", "4" + g + "erin:");
    Gau.waitFor(() -> listed("127.0.0.6:127.0.0.6:dave") && listed("127.0.0.7:127.0.0.7:erin") && listed("127.0.0.1:127.0.0.1:bob"), "list request and start notice answered");
    assertFalse(ConstGau.htmlMsg.contains("dave"));
    // Kind 2 shows the end message and removes the sender.
    Gau.from("127.0.0.5", "2" + g + "carol:");
    Gau.waitView(UtilGau.rbdReplace("msg.recvend", "carol"));
    assertFalse(UtilGau.adr_check("127.0.0.5"));
    // With start_flg off, listing and removal still happen but nothing is shown.
    ConstGau.start_flg = false;
    Gau.from("127.0.0.8", "0" + g + "frank:");
    Gau.waitFor(() -> listed("127.0.0.8:127.0.0.8:frank"), "frank listed");
    Gau.from("127.0.0.8", "2" + g + "frank:");
    Gau.waitFor(() -> !UtilGau.adr_check("127.0.0.8"), "frank removed");
    assertFalse(ConstGau.htmlMsg.contains("frank"));
    ConstGau.start_flg = true;
  }

  @Test
  void startNoticeToOneHostAndAll() throws Exception {
    ConstGau.adr_list.clear();
    // /hello sends a start notice to the given host; here that is the program itself, whose answer
    // relists bob.
    Gau.send("/hello", "127.0.0.1");
    Gau.waitView(Gau.rbd("msg.addrst"));
    Gau.waitFor(() -> listed("127.0.0.1:127.0.0.1:bob"), "hello answered");
    ConstGau.adr_list.clear();
    Gau.edt(() -> PacketGau.frame.tfAddress.setText("127.0.0.1"));
    Gau.button("btn.conf");
    Gau.press(Gau.rbd("title.btnadr"), Gau.rbd("btn.yes"));
    Gau.waitFor(() -> listed("127.0.0.1:127.0.0.1:bob"), "start button answered");
    ConstGau.adr_list.clear();
    UtilGau.add_adr_list("127.0.0.2", "127.0.0.2", "peer");
    Gau.edt(() -> PacketGau.frame.tfAddress.setText("ALL"));
    // For ALL the button asks title.alladr before title.btnadr.
    Gau.button("btn.conf");
    Gau.press(Gau.rbd("title.alladr"), Gau.rbd("btn.yes"));
    Gau.press(Gau.rbd("title.btnadr"), Gau.rbd("btn.yes"));
    Gau.waitFor(() -> listed("127.0.0.1:127.0.0.1:bob"), "start notice to ALL answered");
  }

  @Test
  void peersDialog() throws Exception {
    ConstGau.adr_list.clear();
    Gau.button("btn.start");
    Gau.press(Gau.rbd("title.stadr"), Gau.rbd("btn.end"));
    Gau.waitFor(() -> listed("127.0.0.1:127.0.0.1:bob"), "empty list asks again");
    Gau.from("127.0.0.9", "0" + g + "gina:");
    Gau.waitFor(() -> listed("127.0.0.9:127.0.0.9:gina"), "gina");
    Gau.button("btn.start");
    JList<?> list = Gau.all(Gau.dialog(Gau.rbd("title.stadr")), JList.class).get(0);
    // Running-peers items read nick{host}:ip, and choosing one puts nick{host} in the address
    // field.
    Gau.edt(() -> list.setSelectedValue("gina{127.0.0.9}:127.0.0.9", false));
    assertEquals(1, list.getSelectedIndices().length);
    Gau.press(Gau.rbd("title.stadr"), Gau.rbd("const.chooser"));
    Gau.waitFor(() -> PacketGau.frame.tfAddress.getText().equals("gina{127.0.0.9}"), "chosen peer");
    Gau.button("btn.start");
    Gau.press(Gau.rbd("title.stadr"), Gau.rbd("menu.clear"));
    Gau.press(Gau.rbd("title.stadrclr"), Gau.rbd("btn.end"));
    Gau.waitFor(() -> !UtilGau.adr_check("127.0.0.9") && listed("127.0.0.1:127.0.0.1:bob"), "cleared and asked again");
    Gau.from("127.0.0.9", "0" + g + "gina:");
    Gau.waitFor(() -> listed("127.0.0.9:127.0.0.9:gina") && listed("127.0.0.1:127.0.0.1:bob"), "gina and answer");
    // The pause lets late answers arrive before bob's entry is removed, so only the refresh can
    // bring it back.
    Thread.sleep(200);
    ConstGau.adr_list.remove("127.0.0.1:127.0.0.1:bob");
    Gau.button("btn.start");
    Gau.press(Gau.rbd("title.stadr"), Gau.rbd("btn.newup"));
    Gau.press(Gau.rbd("title.stadrup"), Gau.rbd("btn.end"));
    Gau.waitFor(() -> listed("127.0.0.1:127.0.0.1:bob"), "refreshed");
  }

  @Test
  void sendHistory() throws Exception {
    ConstGau.host_list.clear();
    Gau.button("btn.rireki");
    Gau.press(Gau.rbd("title.adr"), Gau.rbd("btn.end"));
    // Twelve addresses are added, but the dialog lists ten, newest first.
    for (int i = 1; i <= 12; i++) {
      UtilGau.add_host_list("127.0.0." + i);
    }
    Gau.button("btn.rireki");
    JList<?> list = Gau.all(Gau.dialog(Gau.rbd("title.adr")), JList.class).get(0);
    assertEquals(10, list.getModel().getSize());
    assertEquals("127.0.0.12", list.getModel().getElementAt(0));
    Gau.edt(() -> list.setSelectedIndices(new int[] {0, 1}));
    Gau.press(Gau.rbd("title.adr"), Gau.rbd("const.chooser"));
    // The two chosen entries are joined with a comma.
    Gau.waitFor(() -> PacketGau.frame.tfAddress.getText().equals("127.0.0.12,127.0.0.11"), "chosen history");
    Gau.button("btn.rireki");
    // rclear empties the history before the dialog is closed.
    Gau.press(Gau.rbd("title.adr"), Gau.rbd("btn.rclear"));
    Gau.press(Gau.rbd("title.adr"), Gau.rbd("btn.end"));
    assertTrue(ConstGau.host_list.isEmpty());
  }
}
