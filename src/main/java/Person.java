/**
 * Exposes a person's name and age; either getter may throw any Throwable.
 */
public interface Person
{
public String getName() throws java.lang.Throwable;
public int getAge() throws java.lang.Throwable;
}
