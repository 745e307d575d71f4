package WebFlow.FB;

import java.io.File;

/**
 * The file browser module: answers about the files of this machine.
 */
public class FBServerImpl extends _FBServerImplBase {

  public void test() {
    System.out.println("FBServer is alive");
  }

  public boolean checkforexist(String file) {
    return new File(file).exists();
  }

  public boolean checkForDirectory(String dir) {
    return new File(dir).isDirectory();
  }

  public String[] getFileList(String dir) {
    String[] names = new File(dir).list();
    return names == null ? new String[0] : names;
  }
}
