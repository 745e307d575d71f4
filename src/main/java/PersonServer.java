/**
 * The real Person behind Person_Skeleton: a fixed name and age.
 */
public class PersonServer implements Person {
  String name;
  int age;

  public PersonServer(String name, int age) {
    this.name = name;
    this.age = age;
  }

  public String getName() {
    return name;
  }

  public int getAge() {
    return age;
  }
}
