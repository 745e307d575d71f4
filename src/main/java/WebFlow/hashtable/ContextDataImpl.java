package WebFlow.hashtable;

import WebFlow.WebFlowContextImpl;

/**
 * The ContextData module of a context: the context's table of data.
 */
public class ContextDataImpl extends _ContextDataImplBase {

  private WebFlowContextImpl context;

  public ContextDataImpl(WebFlowContextImpl context) {
    this.context = context;
  }

  public void test() {
    System.out.println("ContextData of " + context.getObjectID() + " is alive: " + context.getData());
  }
}
