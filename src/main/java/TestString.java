/**
 * Prints foobar, built by appending to a StringBuffer.
 */
public class TestString {

public static void main(String args[]){
String maText = new StringBuffer("foo").append("bar").toString();
System.out.println(maText);
}
}
