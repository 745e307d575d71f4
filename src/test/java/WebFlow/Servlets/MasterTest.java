package WebFlow.Servlets;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import org.junit.jupiter.api.Test;

import WebFlow.ServerServlet;
import WebFlow.WebFlowContext;
import WebFlow.WebFlowContextHelper;
import testutil.TestFiles;

class MasterTest {

  @Test
  void startFindsAndStopsTheMaster() throws Exception {
    File made = TestFiles.mkdirs(new File(ServerServlet.masterIOR).getParentFile());
    File ior = new File(ServerServlet.masterIOR);
    try {
      Http start = new Http();
      new startWFSM().doPost(Http.request(null, Map.of()), start.response());
      assertTrue(start.text().contains("ready!"), start.text());
      String ref = Files.readAllLines(ior.toPath()).get(0);
      assertTrue(ref.startsWith("IOR:"));

      // a running master is found, not started again
      Http again = new Http();
      new startWFSM().doPost(Http.request(null, Map.of()), again.response());
      assertFalse(again.text().contains("starting now"), again.text());
      assertEquals(ref, Files.readAllLines(ior.toPath()).get(0));

      WebFlowContext master = WebFlowContextHelper.narrow(ServerServlet.orb.string_to_object(ref));
      WebFlowContext user = WebFlowContextHelper.narrow(master.addNewContext("sampleuser"));
      assertEquals("master/sampleuser", user.getObjectID());
      assertEquals("master/sampleuser", WebFlowContextHelper.narrow(master.getContext("master/sampleuser")).getObjectID());
      assertNull(master.getContext("master/nobody"));

      Http stop = new Http();
      new stopWFSM().doPost(Http.request(null, Map.of()), stop.response());
      assertTrue(stop.text().contains("WebFlow server is shut down!"));
      assertEquals(0, ior.length());
      assertTrue(user._non_existent());
    } finally {
      ior.delete();
      TestFiles.delete(made);
    }
  }
}
