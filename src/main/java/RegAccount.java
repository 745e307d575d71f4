import java.rmi.Naming;

// Create the account object, push it to the RMI-registry.
public class RegAccount {

	public static void main(String[] args) {

		try {

		    // rebind replaces any object already bound under "SampleUser".
		    Naming.rebind("SampleUser", new AccountImpl("SampleUser"));
			System.out.println("Registered account.");

		} catch(Exception e) {
			e.printStackTrace();
		}

	}
}
