package WebFlow.submitJob;

/**
 * The submitJob module of a user context.
 */
public class submitJobImpl extends _submitJobImplBase {

  public void test() {
    System.out.println("submitJob is alive");
  }
}
