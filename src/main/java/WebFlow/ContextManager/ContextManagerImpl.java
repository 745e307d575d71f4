/*
 * Keeps one user's problems as child contexts of the user context, which `user()` looks up again
 * on every call from the reference that init stored, so init must run before any problem method.
 * The problem names live in the user context's "Children" entry as one "+"-joined string:
 * listProblems, addProblem and removeProblem read that string and write it back. These methods are
 * synchronized, so that read and rewrite cannot interleave. Each problem gets a Directory under
 * the user's Directory, created on add and deleted with its contents on remove. stopSession saves
 * each problem, then the user context, and then tears the user context down.
 */
package WebFlow.ContextManager;

import WebFlow.WebFlowContext;
import WebFlow.WebFlowContextImpl;
import WebFlow.hashtable.SaveContextImpl;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * The context manager of one user: keeps the user's problems as child contexts of the user
 * context, each with its own directory, and saves the contexts' data when the session ends.
 */
public class ContextManagerImpl extends _ContextManagerImplBase {

  private String id;
  private WebFlowContext userContext;
  private org.omg.CORBA.Object saveContext;
  private org.omg.CORBA.Object remoteFile;
  private String currentProblem;

  public ContextManagerImpl(String id) {
    this.id = id;
  }

  public void test() {
    System.out.println("ContextManager " + id + " is alive");
  }

  public String getObjectID() {
    return id;
  }

  public void init(WebFlowContext userContext, org.omg.CORBA.Object saveContext, org.omg.CORBA.Object remoteFile) {
    this.userContext = userContext;
    this.saveContext = saveContext;
    this.remoteFile = remoteFile;
  }

  /** Answers true when nothing saved is in the user's directory to restore. */
  public boolean setUserContextData(WebFlowContext c, String userDir, String user) {
    // The user's directory is userDir joined to the user name, e.g. "/data" and "ann" give
    // "/data/ann". addProblem later builds each problem's Directory under this value.
    String dir = userDir + File.separator + user;
    WebFlowContextImpl.find(c).getData().put("Directory", dir);
    // The answer is true when the directory has no context.data file yet, which is the file
    // writeContextData leaves behind.
    return !new File(dir, SaveContextImpl.dataFile).exists();
  }

  public String getContextData(WebFlowContext c, String key) {
    WebFlowContextImpl context = WebFlowContextImpl.find(c);
    Object value = context == null ? null : context.getData().get(key);
    // An unknown context or a missing key both come back as the string "null", so callers always
    // receive a string.
    return value == null ? "null" : (String) value;
  }

  public synchronized String[] listProblems() {
    Vector names = problems();
    String[] list = new String[names.size()];
    names.copyInto(list);
    return list;
  }

  public synchronized void setCurrentProblem(String name) {
    currentProblem = name;
    WebFlowContextImpl problem = problem(name);
    // The name becomes current even when no such problem exists. Only an existing problem gets its
    // LastTime stamped.
    if (problem != null) problem.getData().put("LastTime", new Date().toString());
  }

  public synchronized String getCurrentProblemProperty(String property) {
    // With no current problem, problem(null) is null, so every property reads as "null".
    WebFlowContextImpl problem = problem(currentProblem);
    Object value = problem == null ? null : problem.getData().get(property);
    return value == null ? "null" : (String) value;
  }

  public synchronized boolean addProblem(String name) {
    Vector names = problems();
    // A duplicate name changes nothing and answers false.
    if (names.contains(name)) return false;
    WebFlowContextImpl problem = (WebFlowContextImpl) user().addNewContext(name);
    // The problem's directory is the user's Directory plus the name, e.g. "/data/ann" and "p1"
    // give "/data/ann/p1". mkdirs also creates missing parents, and its result is not checked.
    String dir = user().getData().get("Directory") + File.separator + name;
    new File(dir).mkdirs();
    problem.getData().put("Directory", dir);
    problem.getData().put("Date", new Date().toString());
    names.addElement(name);
    // The new name goes at the end of the list, so listProblems returns problems in the order they
    // were added.
    setProblems(names);
    return true;
  }

  public synchronized boolean removeProblem(String name) {
    Vector names = problems();
    // Removing a name that is not listed answers false and touches nothing.
    if (!names.contains(name)) return false;
    WebFlowContextImpl problem = problem(name);
    // removeMyself detaches the problem from the user context and disconnects it, along with
    // everything below it, from the ORB.
    if (problem != null) problem.removeMyself();
    deleteTree(new File(user().getData().get("Directory") + File.separator + name));
    names.removeElement(name);
    setProblems(names);
    // Clearing the current problem makes getCurrentProblemProperty answer "null" from now on.
    if (name.equals(currentProblem)) currentProblem = null;
    return true;
  }

  /** Saves the data of the user context and of each problem, then removes the user context. */
  public synchronized void stopSession() {
    try {
      // Problems are saved before the user context. A context without a Directory is skipped
      // inside writeContextData.
      Vector names = problems();
      for (int i = 0; i < names.size(); i++) {
        WebFlowContextImpl problem = problem((String) names.elementAt(i));
        if (problem != null) SaveContextImpl.writeContextData(problem);
      }
      SaveContextImpl.writeContextData(user());
    } catch (IOException e) { System.err.println("cannot save the session: " + e); }
    user().removeMyself();
  }

  private WebFlowContextImpl user() {
    return WebFlowContextImpl.find(userContext);
  }

  private WebFlowContextImpl problem(String name) {
    // A child's id is the user's id, "/" and the name, e.g. "master/ann/p1", which matches the ids
    // WebFlowContextImpl builds. getContext searches the user's subtree for it.
    return name == null ? null : (WebFlowContextImpl) user().getContext(user().getObjectID() + "/" + name);
  }

  // the problem names, in the order the user context's Children lists them
  private Vector problems() {
    Vector names = new Vector();
    // For example, "p1+p2" yields ["p1", "p2"]. StringTokenizer drops empty tokens, so "p1++p2"
    // gives the same result.
    String children = (String) user().getData().get("Children");
    if (children != null)
      for (StringTokenizer st = new StringTokenizer(children, "+"); st.hasMoreTokens(); )
        names.addElement(st.nextToken());
    return names;
  }

  private void setProblems(Vector names) {
    Hashtable data = user().getData();
    // An empty list removes the key instead of storing an empty string.
    if (names.isEmpty()) { data.remove("Children"); return; }
    StringBuffer children = new StringBuffer((String) names.elementAt(0));
    // Joins with '+', e.g. ["p1", "p2"] becomes "p1+p2".
    for (int i = 1; i < names.size(); i++) children.append('+').append(names.elementAt(i));
    data.put("Children", children.toString());
  }

  private static void deleteTree(File f) {
    // listFiles returns null for a plain file, so the recursion ends at files.
    File[] in = f.listFiles();
    if (in != null) for (int i = 0; i < in.length; i++) deleteTree(in[i]);
    // A directory is deleted only after its contents, because a directory must be empty to be
    // deleted. Failed deletes are ignored.
    f.delete();
  }
}
