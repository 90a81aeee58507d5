package ralmedor;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

/** Test helper: starts the program in the run folder and drives its window as a user would. */
class Gau {
  /**
   * This is the port the last prepare picked, which tests use to reach the program's receivers.
   */
  static int port;

  /** Empties the run folder, writes GAU.gau (loopback notices, a free port, the given lines) and runs main. */
  static void start(String... lines) throws Exception {
    prepare(lines);
    PacketGau.main(new String[0]);
  }

  /**
   * This does everything start does except run main, for tests that start the program their own
   * way. The loopback broadcast address makes the program's own notices come back to it.
   */
  static void prepare(String... lines) throws Exception {
    for (String name : new String[] {"GAU.gau", "gaulog.txt", "tmp", "img", "browser.txt", "out"}) {
      delete(Path.of(name));
    }
    port = freePort();
    StringBuilder sb = new StringBuilder("broadcast=127.0.0.1\nport=" + port + "\nbrowser=" + recorder() + "\n");
    for (String line : lines) {
      sb.append(line).append('\n');
    }
    Files.writeString(Path.of("GAU.gau"), sb);
    for (String page : new String[] {"GauHelp.html", "GauVer.html"}) {
      // The gau.root system property must name the folder that holds these pages.
      Files.copy(Path.of(System.getProperty("gau.root"), page), Path.of(page), StandardCopyOption.REPLACE_EXISTING);
    }
  }

  static void delete(Path path) throws IOException {
    if (Files.exists(path)) {
      try (Stream<Path> s = Files.walk(path)) {
        // Reverse order deletes children before their folder. A failed delete is ignored.
        s.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
      }
    }
  }

  /**
   * The port must be free for both TCP and UDP, because files go over TCP and messages over UDP on
   * the same number. Both sockets are closed on return.
   */
  static int freePort() throws IOException {
    while (true) {
      try (ServerSocket ss = new ServerSocket(0); DatagramSocket ds = new DatagramSocket(ss.getLocalPort())) {
        return ss.getLocalPort();
      } catch (IOException e) {
        // UDP side taken: try another
      }
    }
  }

  /** Sends an encrypted payload to the program as a peer at the given loopback address would. */
  static void from(String address, String payload) throws IOException {
    byte[] bt = UtilGau.cryptByte(payload.getBytes());
    try (DatagramSocket ds = new DatagramSocket(new InetSocketAddress(address, 0))) {
      ds.send(new DatagramPacket(bt, bt.length, InetAddress.getByName("127.0.0.1"), port));
    }
  }

  /** A browser command that records the address it is given in browser.txt. */
  static String recorder() throws IOException {
    Path p = Path.of("record.sh").toAbsolutePath();
    // The script appends, so each opened address adds a line. It needs /bin/sh.
    Files.writeString(p, "#!/bin/sh\necho \"$@\" >> " + p.getParent().resolve("browser.txt") + "\n");
    p.toFile().setExecutable(true);
    return p.toString();
  }

  /** The text of a file in the run folder, or "" while it is not there. */
  static String read(String name) {
    try {
      return Files.readString(Path.of(name));
    } catch (IOException e) {
      return "";
    }
  }

  static String rbd(String key) {
    return ConstGau.rbd.getString(key);
  }

  static void waitFor(BooleanSupplier ok, String what) throws InterruptedException {
    // The wait gives up after 10 seconds and polls every 50 ms. The failure message includes the
    // view.
    long end = System.currentTimeMillis() + 10000;
    while (!ok.getAsBoolean()) {
      if (System.currentTimeMillis() > end) {
        throw new AssertionError("timed out waiting for " + what + "; view: " + ConstGau.htmlMsg);
      }
      Thread.sleep(50);
    }
  }

  static void waitView(String part) throws InterruptedException {
    waitFor(() -> ConstGau.htmlMsg.contains(part), part);
  }

  static void later(Runnable r) {
    // later does not wait, so a modal dialog the action opens cannot block the test. edt waits
    // until r has run.
    SwingUtilities.invokeLater(r);
  }

  static void edt(Runnable r) throws Exception {
    SwingUtilities.invokeAndWait(r);
  }

  /** Types into the two fields and presses Enter. */
  static void send(String text, String address) throws Exception {
    edt(() -> {
      PacketGau.frame.tfAddress.setText(address);
      PacketGau.frame.tfMessage.setText(text);
    });
    later(() -> PacketGau.frame.tfMessage.postActionEvent());
  }

  /** Presses the window's button whose tooltip is the bundle's text for key. */
  static void button(String key) {
    for (JButton b : all(PacketGau.frame.getContentPane(), JButton.class)) {
      if (rbd(key).equals(b.getToolTipText())) {
        later(b::doClick);
        return;
      }
    }
    throw new AssertionError("no button " + key);
  }

  /** Chooses an item of the view's right-click menu, through a submenu when two keys are given. */
  static void menu(String... keys) throws Exception {
    // popMenu is private, so it is read by reflection.
    java.lang.reflect.Field f = PacketGau.class.getDeclaredField("popMenu");
    f.setAccessible(true);
    Container c = (JPopupMenu) f.get(PacketGau.frame);
    for (String key : keys) {
      // A JMenu keeps its items in its own popup, which is why a submenu uses getMenuComponents.
      for (Component item : c instanceof JMenu ? ((JMenu) c).getMenuComponents() : c.getComponents()) {
        if (item instanceof JMenuItem && ((JMenuItem) item).getText().equals(rbd(key))) {
          c = (Container) item;
          break;
        }
      }
    }
    JMenuItem item = (JMenuItem) c;
    later(item::doClick);
  }

  /** Waits for the showing dialog with this title. */
  static JDialog dialog(String title) throws InterruptedException {
    JDialog[] found = new JDialog[1];
    waitFor(() -> {
      for (Window w : Window.getWindows()) {
        if (w instanceof JDialog && w.isShowing() && title.equals(((JDialog) w).getTitle())) {
          found[0] = (JDialog) w;
          return true;
        }
      }
      return false;
    }, "dialog " + title);
    return found[0];
  }

  /** Presses the button with this text in the dialog with this title. */
  static void press(String title, String text) throws Exception {
    JDialog d = dialog(title);
    for (AbstractButton b : all(d, AbstractButton.class)) {
      if (text.equals(b.getText())) {
        later(b::doClick);
        waitFor(() -> !d.isShowing(), "closing " + title);
        // The empty task runs after the events queued before it, so the closing action's effects
        // are visible on return.
        edt(() -> { });
        return;
      }
    }
    throw new AssertionError("no button " + text + " in " + title);
  }

  static <T> List<T> all(Container c, Class<T> type) {
    List<T> list = new ArrayList<>();
    // Components are walked depth-first in their order, so the get(0)-style indexes in tests stay
    // stable.
    for (Component child : c.getComponents()) {
      if (type.isInstance(child)) {
        list.add(type.cast(child));
      }
      if (child instanceof Container) {
        list.addAll(all((Container) child, type));
      }
    }
    return list;
  }
}
