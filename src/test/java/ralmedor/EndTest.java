package ralmedor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

/** The menu's end saves the history and settings, empties img/ and exits 0, in a JVM of its own. */
class EndTest {

  /** The program in the child JVM: start, fill the history and img/, then the menu's end. */
  public static void main(String[] args) throws Exception {
    PacketGau.main(new String[0]);
    Gau.waitFor(() -> UtilGau.adr_check("127.0.0.1"), "own start notice");
    Files.writeString(Path.of("img", "shown.png"), "x");
    // These are set just before the end, so finding them in GAU.gau proves the end wrote it.
    ConstGau.host_nm = "127.0.0.9";
    ConstGau.name = "ender";
    Gau.menu("menu.end");
    // This keeps main from returning while the end runs. The parent expects exit code 0 within 30
    // seconds.
    Thread.sleep(20000);
  }

  @Test
  void endSavesAndExits() throws Exception {
    Gau.prepare();
    // Under surefire the test class path is in this property; otherwise the JVM's own class path
    // is used.
    String cp = System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"));
    Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", cp, "ralmedor.EndTest")
        .inheritIO().start();
    assertTrue(p.waitFor(30, TimeUnit.SECONDS));
    assertEquals(0, p.exitValue());
    String gau = Files.readString(Path.of("GAU.gau"));
    assertTrue(gau.contains("nickname=ender"));
    // The host set in the child is saved on a line of its own.
    assertTrue(gau.contains("\n127.0.0.9\n"));
    assertTrue(gau.contains("broadcast=127.0.0.1\n"));
    assertEquals(0, new File("img").list().length);
  }
}
