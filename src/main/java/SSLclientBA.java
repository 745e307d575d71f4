/**
 * Opens a clientFrame of 500 by 400 pixels and shows it.
 */
public class SSLclientBA{
    
    public static void main(String args[]){
        clientFrame   client = new clientFrame();
        client.setSize(500, 400);
        client.show();
    }    
}
