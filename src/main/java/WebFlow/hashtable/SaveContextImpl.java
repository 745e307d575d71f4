package WebFlow.hashtable;

import WebFlow.WebFlowContext;
import WebFlow.WebFlowContextImpl;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

/**
 * Reads the data of a context back from the folder it was saved in.
 */
public class SaveContextImpl extends _SaveContextImplBase {

  // the file in a context's Directory that holds its data
  public static final String dataFile = "context.data";

  public void test() {
    System.out.println("SaveContext is alive");
  }

  public void readContextData(WebFlowContext c, String dir) {
    WebFlowContextImpl context = WebFlowContextImpl.find(c);
    File saved = new File(dir, dataFile);
    if (context == null || !saved.exists()) return;
    Properties p = new Properties();
    try {
      FileInputStream in = new FileInputStream(saved);
      p.load(in);
      in.close();
    } catch (IOException e) { System.err.println(e); }
    context.getData().putAll(p);
  }

  /** Saves the data of a context in its Directory, as readContextData reads it. */
  public static void writeContextData(WebFlowContextImpl context) throws IOException {
    String dir = (String) context.getData().get("Directory");
    if (dir == null) return;
    Properties p = new Properties();
    p.putAll(context.getData());
    FileOutputStream out = new FileOutputStream(new File(dir, dataFile));
    p.store(out, context.getObjectID());
    out.close();
  }
}
