package ralmedor;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.net.DatagramSocket;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

/** File receiving off: no file receiver listens and nothing is stored; a taken UDP port is reported. */
class FileOffTest {

  @Test
  void nothingStoredAndPortTaken() throws Exception {
    Gau.prepare("file=off");
    // Holding the UDP port makes the receiver report it taken. The socket stays open for the whole
    // test.
    try (DatagramSocket taken = new DatagramSocket(Gau.port)) {
      PacketGau.main(new String[0]);
      Gau.waitView(UtilGau.rbdReplace("msg.rporterr", "" + Gau.port));
      new File("out").mkdir();
      File f = new File("out", "off.txt").getAbsoluteFile();
      Files.writeString(f.toPath(), "off");
      FileTest.sendFiles("127.0.0.1", f);
      Gau.waitView(UtilGau.rbdReplace("msg.fsendoff", "127.0.0.1"));
      // Nothing reached tmp while file receiving was off.
      assertEquals(0, new File("tmp").list().length);
    }
  }
}
