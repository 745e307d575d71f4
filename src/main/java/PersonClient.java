/**
 * Asks the Person that Person_Skeleton serves (port 9000 on the host named by the system
 * property person.host) for its name and age, through Person_Stub, and prints them.
 */
public class PersonClient {

  public static void main(String[] args) throws Throwable {
    Person p = new Person_Stub();
    System.out.println("Name: " + p.getName());
    System.out.println("Age: " + p.getAge());
  }
}
