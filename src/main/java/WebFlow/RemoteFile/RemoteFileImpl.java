/*
 * Carries out RemoteFile requests on this machine's files. Path-based helpers report failure as
 * false and print the error instead of throwing. Sequential access goes through the single
 * RandomAccessFile in `file`: open replaces it, get, put, getBlock, putBlock and getFileSize use
 * it and throw FileException when none is open, and close or destroy release it. The tie passed to
 * setSelf supplies the ORB for saveIOR and removeMyself, so setSelf has to come first, as
 * addNewModule does. Each listener table holds one object per property name.
 */
package WebFlow.RemoteFile;

import WebFlow.RemoteFile.RemoteFilePackage.EOFFileException;
import WebFlow.RemoteFile.RemoteFilePackage.FileException;
import WebFlow.event.BeanContextServiceAvailableEvent;
import WebFlow.event.BeanContextServiceRevokedEvent;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The RemoteFile module: works on the files of this machine, served through
 * _RemoteFileImplBase_tie. The bean-context and proxy members keep what they are given.
 */
public class RemoteFileImpl implements RemoteFileOperations {

  // the line of a template that HtmlTemplate replaces by its message
  public static final String messagePlace = "<!--MESSAGE-->";

  private String objectID;
  private _RemoteFileImplBase self;
  private RandomAccessFile file;
  /**
   * This is the number of bytes getBlock asks for per call. A short caps it at 32767. A value of 0
   * makes getBlock return empty arrays without ever reaching end of file.
   */
  private short blockSize = 1024;
  private boolean asServer;
  private org.omg.CORBA.Object myProxy, beanContext, childPeer;
  /**
   * Listeners are keyed by property name, so adding a second listener under the same name replaces
   * the first.
   */
  private Hashtable propertyListeners = new Hashtable();
  private Hashtable vetoableListeners = new Hashtable();

  public RemoteFileImpl(String objectID) {
    this.objectID = objectID;
  }

  /** The served object, whose IOR saveIOR writes and which removeMyself disconnects. */
  public void setSelf(_RemoteFileImplBase self) {
    this.self = self;
  }

  public void test() {
    System.out.println("RemoteFile " + objectID + " is alive");
  }

  public String getObjectID() { return objectID; }

  public void setObjectID(String oID) { objectID = oID; }

  /** Writes htmlFile from the template, with the message in the template's place for it. */
  public boolean HtmlTemplate(String fileName, String htmlFile, String message) {
    try {
      BufferedReader in = new BufferedReader(new FileReader(fileName));
      // Passing false truncates htmlFile, so an earlier copy is replaced, not appended to.
      FileWriter out = new FileWriter(htmlFile, false);
      String s;
      while ((s = in.readLine()) != null)
        out.write((s.trim().equals(messagePlace) ? message : s) + "\n");
      in.close();
      out.close();
      return true;
    } catch (IOException e) {
      System.err.println("HtmlTemplate: " + e);
      return false;
    }
  }

  public boolean mkdir(String name) { return new File(name).mkdir(); }

  /**
   * Checking isDirectory first keeps rmdir from deleting a plain file. A directory that is not
   * empty fails to delete and answers false.
   */
  public boolean rmdir(String name) { return new File(name).isDirectory() && new File(name).delete(); }

  /**
   * Checking isFile keeps delete from removing a directory.
   */
  public boolean delete(String name) { return new File(name).isFile() && new File(name).delete(); }

  public boolean rename(String oldName, String newName) { return new File(oldName).renameTo(new File(newName)); }

  public boolean copy(String source, String destination) {
    try {
      // REPLACE_EXISTING overwrites an existing destination, where the default would throw.
      Files.copy(new File(source).toPath(), new File(destination).toPath(), StandardCopyOption.REPLACE_EXISTING);
      return true;
    } catch (IOException e) {
      System.err.println("copy: " + e);
      return false;
    }
  }

  public boolean exists(String name) { return new File(name).exists(); }

  public boolean saveAsFile(String filename, String data) {
    try {
      FileWriter out = new FileWriter(filename, false);
      out.write(data);
      out.close();
      return true;
    } catch (IOException e) {
      return false;
    }
  }

  public void saveIOR(String filename, String nodeName) {
    // Writes the stringified reference of the tie followed by a newline. A failed write is dropped
    // silently by saveAsFile.
    saveAsFile(filename, self._orb().object_to_string(self) + "\n");
  }

  /** Opens the file for reading ("r"), for writing from empty ("w") or for reading and writing (any other mode). */
  public void open(String strID, String mode) throws FileException {
    // Any open file is closed first, so at most one file is open at a time.
    close();
    try {
      // RandomAccessFile accepts "r" or "rw" here, so every mode other than "r" maps to "rw",
      // which creates a missing file.
      file = new RandomAccessFile(strID, mode.equals("r") ? "r" : "rw");
      // Only "w" empties the file. Any other writable mode keeps the contents, and the pointer
      // starts at 0, so writes overwrite from the start.
      if (mode.equals("w")) file.setLength(0);
    } catch (IOException e) {
      throw new FileException(e.toString());
    }
  }

  public void get(org.omg.CORBA.ByteHolder b) throws FileException, EOFFileException {
    int c;
    try {
      c = openFile().read();
    } catch (IOException e) {
      throw new FileException(e.toString());
    }
    // read returns -1 at end of file, and that becomes EOFFileException instead of a byte.
    if (c < 0) throw new EOFFileException("end of file");
    // The value is 0 to 255 and is cast to a signed byte, e.g. 200 becomes -56.
    b.value = (byte) c;
  }

  public void put(byte b) throws FileException {
    try {
      // Only the low 8 bits of the value are written.
      openFile().write(b);
    } catch (IOException e) {
      throw new FileException(e.toString());
    }
  }

  public byte[] getBlock() throws FileException, EOFFileException {
    byte[] block = new byte[blockSize];
    int n;
    try {
      n = openFile().read(block);
    } catch (IOException e) {
      throw new FileException(e.toString());
    }
    if (n < 0) throw new EOFFileException("end of file");
    byte[] read = new byte[n];
    // A short read is trimmed to its length. For example, a 1500-byte file read 1024 bytes at a
    // time returns 1024 bytes, then 476, then EOFFileException.
    System.arraycopy(block, 0, read, 0, n);
    return read;
  }

  public void putBlock(byte[] b) throws FileException {
    try {
      openFile().write(b);
    } catch (IOException e) {
      throw new FileException(e.toString());
    }
  }

  public int getFileSize() throws FileException {
    try {
      // Returns the whole length of the file, whatever the current position.
      return (int) openFile().length();
    } catch (IOException e) {
      throw new FileException(e.toString());
    }
  }

  public void setBlockSize(short s) { blockSize = s; }

  public void close() {
    try {
      if (file != null) file.close();
    } catch (IOException e) { System.err.println(e); }
    // file is cleared even when close fails, so later calls report that no file is open.
    file = null;
  }

  private RandomAccessFile openFile() throws FileException {
    if (file == null) throw new FileException("no file is open");
    return file;
  }

  public void destroy() {
    // The file is released before the servant leaves the ORB.
    close();
    removeMyself();
  }

  public void changeImpl(String request) {
    System.out.println("RemoteFile " + objectID + ": changeImpl " + request);
  }

  public boolean IsChildProxy() { return myProxy != null; }

  public boolean isWFServer() { return asServer; }

  public void setAsServer() { asServer = true; }

  public org.omg.CORBA.Object getMyProxy() { return myProxy; }

  public void setMyProxy(org.omg.CORBA.Object proxyRef) { myProxy = proxyRef; }

  /** The listeners added to this module. */
  public org.omg.CORBA.Object[] pull() {
    // Property listeners come before vetoable ones. Within each table the order follows the
    // Hashtable.
    Vector all = new Vector(propertyListeners.values());
    all.addAll(vetoableListeners.values());
    org.omg.CORBA.Object[] objects = new org.omg.CORBA.Object[all.size()];
    all.copyInto(objects);
    return objects;
  }

  public void removeMyself() {
    // Before setSelf this does nothing.
    if (self != null) self._orb().disconnect(self);
  }

  public org.omg.CORBA.Object getBeanContext() { return beanContext; }

  public void setBeanContext(org.omg.CORBA.Object obj) { beanContext = obj; }

  public org.omg.CORBA.Object getBeanContextChildPeer() { return childPeer; }

  public void setBeanContextChildPeer(org.omg.CORBA.Object peerRef) throws WebFlow.NullPointerException {
    // A null peer is rejected, and the previous peer is kept.
    if (peerRef == null) throw new WebFlow.NullPointerException("no peer");
    childPeer = peerRef;
  }

  public void addPropertyChangeListener(String propertyName, org.omg.CORBA.Object vetoingObj) {
    propertyListeners.put(propertyName, vetoingObj);
  }

  public void removePropertyChangeListener(String propertyName, org.omg.CORBA.Object propObject) {
    // Removes whatever is registered under the name; the object argument is not compared.
    propertyListeners.remove(propertyName);
  }

  public void addVetoableChangeListener(String propertyName, org.omg.CORBA.Object vetoingObj) {
    vetoableListeners.put(propertyName, vetoingObj);
  }

  public void removeVetoableChangeListener(String propertyName, org.omg.CORBA.Object propObject) {
    vetoableListeners.remove(propertyName);
  }

  public void serviceAvailable(BeanContextServiceAvailableEvent evt) throws WebFlow.IllegalArgumentException {
    // A null event is rejected before anything is printed.
    if (evt == null) throw new WebFlow.IllegalArgumentException("no event");
    System.out.println("RemoteFile " + objectID + ": service available " + evt.getServiceClass());
  }

  public void serviceRevoked(BeanContextServiceRevokedEvent evt) throws WebFlow.IllegalArgumentException {
    if (evt == null) throw new WebFlow.IllegalArgumentException("no event");
    System.out.println("RemoteFile " + objectID + ": service revoked " + evt.getServiceClass());
  }
}
