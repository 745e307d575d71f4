package WebFlow;

import WebFlow.ContextManager.ContextManagerImpl;
import WebFlow.FB.FBServerImpl;
import WebFlow.RemoteFile.RemoteFileImpl;
import WebFlow.RemoteFile._RemoteFileImplBase_tie;
import WebFlow.hashtable.ContextDataImpl;
import WebFlow.hashtable.SaveContextImpl;
import WebFlow.submitJob.submitJobImpl;

import java.io.FileWriter;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A WebFlow context: the master, a user's context or a problem's. Its id is "master" for the
 * master and "<parent id>/<name>" for a child. Each context keeps a table of context data
 * (Directory, Children).
 */
public class WebFlowContextImpl extends _WebFlowContextImplBase {

  // every live context of this JVM by its id, so that the modules reach the servant of a reference
  private static Hashtable contexts = new Hashtable();

  private String id;
  private String name;
  private WebFlowContextImpl parent;
  private String iorFile;
  private Hashtable children = new Hashtable();
  protected Hashtable data = new Hashtable();
  private Vector modules = new Vector();

  public WebFlowContextImpl(String name, WebFlowContextImpl parent, String iorFile) {
    this.name = name;
    this.parent = parent;
    this.iorFile = iorFile;
    id = parent == null ? name : parent.id + "/" + name;
    contexts.put(id, this);
  }

  /** The servant of a context of this JVM, or null. */
  public static WebFlowContextImpl find(WebFlowContext c) {
    return c == null ? null : (WebFlowContextImpl) contexts.get(c.getObjectID());
  }

  public Hashtable getData() {
    return data;
  }

  public String getObjectID() {
    return id;
  }

  public synchronized org.omg.CORBA.Object getContext(String id) {
    if (id.equals(this.id)) return this;
    for (Enumeration e = children.elements(); e.hasMoreElements(); ) {
      org.omg.CORBA.Object c = ((WebFlowContextImpl) e.nextElement()).getContext(id);
      if (c != null) return c;
    }
    return null;
  }

  public synchronized org.omg.CORBA.Object addNewContext(String name) {
    WebFlowContextImpl child = (WebFlowContextImpl) children.get(name);
    if (child == null) {
      child = new WebFlowContextImpl(name, this, null);
      _orb().connect(child);
      children.put(name, child);
    }
    return child;
  }

  /** Creates, connects and returns the module named; nil for a name no module has. */
  public synchronized org.omg.CORBA.Object addNewModule(String name) {
    org.omg.CORBA.Object module = null;
    if (name.equals("ContextData")) module = new ContextDataImpl(this);
    else if (name.equals("SaveContext")) module = new SaveContextImpl();
    else if (name.equals("ContextManager")) module = new ContextManagerImpl(id + "/" + name);
    else if (name.equals("submit")) module = new submitJobImpl();
    else if (name.equals("FileBrowser")) module = new FBServerImpl();
    else if (name.equals("RemoteFile")) {
      RemoteFileImpl remoteFile = new RemoteFileImpl(id + "/" + name);
      _RemoteFileImplBase_tie tie = new _RemoteFileImplBase_tie(remoteFile);
      remoteFile.setSelf(tie);
      module = tie;
    }
    if (module != null) {
      _orb().connect(module);
      modules.addElement(module);
    }
    return module;
  }

  public void removeMyself() {
    if (parent != null) {
      synchronized (parent) { parent.children.remove(name); }
    }
    disconnect();
    if (iorFile != null) {
      try {
        new FileWriter(iorFile, false).close();
      } catch (IOException e) { System.err.println(e); }
    }
  }

  // this context and all below it leave the ORB
  private synchronized void disconnect() {
    for (Enumeration e = children.elements(); e.hasMoreElements(); )
      ((WebFlowContextImpl) e.nextElement()).disconnect();
    children.clear();
    for (Enumeration e = modules.elements(); e.hasMoreElements(); )
      _orb().disconnect((org.omg.CORBA.Object) e.nextElement());
    modules.clear();
    contexts.remove(id);
    _orb().disconnect(this);
  }

  public Iterator getCurrentServiceSelectors(String serviceClass) {
    return null;
  }
}
