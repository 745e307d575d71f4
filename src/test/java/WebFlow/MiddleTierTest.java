/*
 * Exercises the WebFlow middle tier through the ORB. startMaster writes a config naming the
 * master's IOR file and runs ServerServlet on a thread. It then polls until that file holds more
 * than ten bytes and narrows the reference stored there into the master WebFlowContext; stopMaster
 * removes the master after all tests. A user context is made either by a separate WebFlow.Server
 * process launched through runjava.sh and fetched from the master by path, or directly with
 * addNewContext. Tests add modules to a context by name, narrow them with their helpers, and check
 * problems, saved sessions, file operations, block reads and event objects.
 */
package WebFlow;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.omg.CORBA.ByteHolder;
import org.omg.CORBA.portable.ObjectImpl;

import WebFlow.ContextManager.ContextManager;
import WebFlow.ContextManager.ContextManagerHelper;
import WebFlow.FB.FBServer;
import WebFlow.FB.FBServerHelper;
import WebFlow.RemoteFile.RemoteFile;
import WebFlow.RemoteFile.RemoteFileHelper;
import WebFlow.RemoteFile.RemoteFilePackage.EOFFileException;
import WebFlow.event.*;
import WebFlow.hashtable.ContextDataHelper;
import WebFlow.hashtable.SaveContext;
import WebFlow.hashtable.SaveContextHelper;
import WebFlow.submitJob.submitJobHelper;

/** The middle tier through the ORB, joined as GatewayPortalJKL joins it. */
class MiddleTierTest {

  @TempDir static Path dir;
  static WebFlowContext master;

  @BeforeAll
  static void startMaster() throws Exception {
    Path conf = Files.writeString(dir.resolve("master.conf"), "MasterIOR=" + dir.resolve("master.txt") + "\n");
    new Thread(new ServerServlet(new String[] {conf.toString()})).start();
    // Polls in 100 ms steps, at most 100 times (about ten seconds), for the IOR file to grow past
    // 10 bytes before its first line is read.
    for (int i = 0; i < 100 && !(dir.resolve("master.txt").toFile().length() > 10); i++) Thread.sleep(100);
    master = WebFlowContextHelper.narrow(ServerServlet.orb.string_to_object(Files.readAllLines(dir.resolve("master.txt")).get(0)));
  }

  @AfterAll
  static void stopMaster() {
    master.removeMyself();
  }

  static WebFlowContext user(String name) throws Exception {
    Path conf = Files.writeString(dir.resolve(name + ".conf"),
        "ServerName=" + name + "\nMasterIOR=" + dir.resolve("master.txt") + "\n");
    // The child must exit with status 0 before the master is asked for "master/" plus the name, so
    // the new context is registered by then.
    Process p = new ProcessBuilder("runjava.sh", "WebFlow.Server", conf.toString()).inheritIO().start();
    assertEquals(0, p.waitFor());
    return WebFlowContextHelper.narrow(master.getContext("master/" + name));
  }

  @Test
  void loginProblemsAndSavedSession() throws Exception {
    WebFlowContext user = user("alice");
    // false means the reference reaches a live object; after stopSession below it becomes true.
    assertFalse(user._non_existent());
    // Each module is created from its name string and narrowed to its interface; calling test on
    // each shows the call reaches it.
    ContextDataHelper.narrow(user.addNewModule("ContextData")).test();
    SaveContext sc = SaveContextHelper.narrow(user.addNewModule("SaveContext"));
    sc.test();
    ContextManager cm = ContextManagerHelper.narrow(user.addNewModule("ContextManager"));
    cm.test();
    org.omg.CORBA.Object rf = user.addNewModule("RemoteFile");
    RemoteFileHelper.narrow(rf).test();
    submitJobHelper.narrow(user.addNewModule("submit")).test();
    FBServerHelper.narrow(user.addNewModule("FileBrowser")).test();
    // An unknown module name yields null rather than an exception.
    assertNull(user.addNewModule("NoSuchModule"));
    cm.init(user, user.addNewModule("SaveContext"), rf);
    // After init, the manager's object ID is the context path plus its module name.
    assertEquals("master/alice/ContextManager", cm.getObjectID());

    String users = dir.resolve("users").toString();
    // True on this first login; the same call returns false on the second login below, after
    // stopSession has saved the session.
    assertTrue(cm.setUserContextData(user, users, "alice"));
    assertTrue(cm.addProblem("p1"));
    assertTrue(cm.addProblem("p2"));
    // Adding a name that already exists is refused with false.
    assertFalse(cm.addProblem("p1"));
    assertArrayEquals(new String[] {"p1", "p2"}, cm.listProblems());
    // Children holds the problem names joined by "+", in the order they were added.
    assertEquals("p1+p2", cm.getContextData(user, "Children"));
    // Each added problem also gets a folder under the user's folder, and removing it deletes that
    // folder.
    assertTrue(new File(users, "alice/p2").isDirectory());
    cm.setCurrentProblem("p1");
    assertNotEquals("null", cm.getCurrentProblemProperty("Date"));
    assertNotEquals("null", cm.getCurrentProblemProperty("LastTime"));
    assertTrue(cm.removeProblem("p2"));
    assertFalse(cm.removeProblem("p2"));
    assertFalse(new File(users, "alice/p2").exists());
    // A missing key comes back as the string "null", not as a null reference.
    assertEquals("null", cm.getContextData(user, "NoSuchKey"));

    // stopSession ends the user context, so _non_existent turns true; the data it saves is what
    // the second login reads back.
    cm.stopSession();
    assertTrue(user._non_existent());

    // the next login finds the saved data and restores it
    WebFlowContext again = user("alice");
    ContextManager cm2 = ContextManagerHelper.narrow(again.addNewModule("ContextManager"));
    // Nulls for the SaveContext and RemoteFile, since this manager is only used to read data back.
    cm2.init(again, null, null);
    assertFalse(cm2.setUserContextData(again, users, "alice"));
    SaveContext sc2 = SaveContextHelper.narrow(again.addNewModule("SaveContext"));
    // Restores the user-level data, so Children is just p1 now that p2 was removed; p1 needs its
    // own context from addNewContext before its data can be read from its folder.
    sc2.readContextData(again, users + "/alice");
    assertEquals("p1", cm2.getContextData(again, "Children"));
    WebFlowContext p1 = WebFlowContextHelper.narrow(again.addNewContext("p1"));
    sc2.readContextData(p1, users + "/alice/p1");
    assertNotEquals("null", cm2.getContextData(p1, "Date"));
  }

  @Test
  void filesThroughTheModules() throws Exception {
    // This context is made directly under the master, without a separate server process.
    WebFlowContext user = WebFlowContextHelper.narrow(master.addNewContext("bob"));
    FBServer fb = FBServerHelper.narrow(user.addNewModule("FileBrowser"));
    RemoteFile rf = RemoteFileHelper.narrow(user.addNewModule("RemoteFile"));
    String d = dir.resolve("files").toString();

    // The first mkdir succeeds; the second returns false because the folder now exists.
    assertTrue(rf.mkdir(d));
    assertFalse(rf.mkdir(d));
    assertTrue(fb.checkForDirectory(d));
    assertTrue(rf.saveAsFile(d + "/a.txt", "hello"));
    assertTrue(fb.checkforexist(d + "/a.txt"));
    assertFalse(fb.checkForDirectory(d + "/a.txt"));
    assertTrue(rf.copy(d + "/a.txt", d + "/b.txt"));
    assertFalse(rf.copy(d + "/missing", d + "/c.txt"));
    assertTrue(rf.rename(d + "/b.txt", d + "/c.txt"));
    // Listing order is not fixed, so the names are sorted; a file path gives an empty array.
    assertArrayEquals(new String[] {"a.txt", "c.txt"}, java.util.Arrays.stream(fb.getFileList(d)).sorted().toArray());
    assertEquals(0, fb.getFileList(d + "/a.txt").length);
    // rmdir fails while the folder still holds files.
    assertFalse(rf.rmdir(d));
    assertTrue(rf.delete(d + "/c.txt"));
    assertFalse(rf.delete(d + "/c.txt"));

    // Opens the file for reading; for the five bytes of "hello", get returns 'h', getBlock with
    // block size 3 then returns "ell", then the one byte left ("o"), then throws EOFFileException.
    rf.open(d + "/a.txt", "r");
    assertEquals(5, rf.getFileSize());
    ByteHolder b = new ByteHolder();
    rf.get(b);
    assertEquals('h', b.value);
    rf.setBlockSize((short) 3);
    assertEquals("ell", new String(rf.getBlock()));
    assertEquals("o", new String(rf.getBlock()));
    assertThrows(EOFFileException.class, rf::getBlock);
    rf.close();

    // HtmlTemplate replaces the <!--MESSAGE--> line with the message and keeps the lines around
    // it; a missing template returns false.
    Files.writeString(Path.of(d, "t.html"), "<p>\n<!--MESSAGE-->\n</p>\n");
    assertTrue(rf.HtmlTemplate(d + "/t.html", d + "/out.html", "<a href=x>x</a>"));
    assertEquals("<p>\n<a href=x>x</a>\n</p>\n", Files.readString(Path.of(d, "out.html")));
    assertFalse(rf.HtmlTemplate(d + "/missing.html", d + "/out2.html", "m"));
  }

  @Test
  void beanContextEvents() throws Exception {
    WebFlowContext ctx = WebFlowContextHelper.narrow(master.addNewContext("events"));
    // The event keeps the context as its source and the service name; with no selectors,
    // getCurrentServiceSelectors gives null.
    BeanContextServiceAvailableEventImpl available = new BeanContextServiceAvailableEventImpl(ctx, "RemoteFile");
    assertEquals("RemoteFile", available.getServiceClass());
    assertEquals("master/events", WebFlowContextHelper.narrow(available.getSourceAsBeanContextServices()).getObjectID());
    assertNull(available.getCurrentServiceSelectors());

    // The revoked event is served through the ORB: the Tie wraps the implementation, orb.connect
    // exports it, and the stub takes the delegate of a reference rebuilt from its stringified
    // form, so every call below crosses the ORB.
    BeanContextServiceRevokedEvent_Tie served =
        new BeanContextServiceRevokedEvent_Tie(new BeanContextServiceRevokedEventImpl(ctx, "RemoteFile", true));
    ServerServlet.orb.connect(served);
    StubForBeanContextServiceRevokedEvent stub = new StubForBeanContextServiceRevokedEvent();
    stub._set_delegate(((ObjectImpl) ServerServlet.orb.string_to_object(ServerServlet.orb.object_to_string(served)))._get_delegate());
    assertEquals("RemoteFile", stub.getServiceClass());
    assertTrue(stub.isServiceClass("RemoteFile"));
    assertFalse(stub.isServiceClass("submit"));
    // The constructor's true argument shows up here; isPropagated becomes true only after
    // setPropagatedFrom.
    assertTrue(stub.isCurrentServiceInvalidNow());
    assertFalse(stub.isPropagated());
    stub.setPropagatedFrom(ctx);
    assertTrue(stub.isPropagated());
    assertEquals("master/events", WebFlowContextHelper.narrow(stub.getBeanContext()).getObjectID());
    assertEquals("master/events", WebFlowContextHelper.narrow(stub.getSourceAsBeanContextServices()).getObjectID());
  }
}
