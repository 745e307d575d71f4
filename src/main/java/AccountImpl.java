import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;

/**
 * An account held in the RMI registry under its name (see RegAccount).
 */
public class AccountImpl extends UnicastRemoteObject {
  String name;

  public AccountImpl(String name) throws RemoteException {
    super();
    this.name = name;
  }
}
