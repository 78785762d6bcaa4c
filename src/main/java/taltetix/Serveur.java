/*
 * Listens on port 9999 and starts a new HandleMessage thread for each accepted connection, so
 * clients are served concurrently while the loop keeps accepting. getServer creates the instance
 * on its first call and returns the same one afterwards.
 */
package taltetix;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

public class Serveur   {
    public static final int PORT = 9999;
    private HandleMessage handle;
    private static ServerSocket socketserveur;
    private static Serveur serveur;

    private Serveur() throws IOException {
        socketserveur = new ServerSocket(PORT);
    }
    public static Serveur getServer() throws IOException {
        if(serveur == null) serveur = new Serveur();
        return serveur;
    }
    public void createConnection() throws IOException {
        Socket socketclient;
        System.out.println("Ready!" + "\n");
        while (true){
            // Blocks until a client connects; if setting up a handler's streams fails, the error
            // is printed and accepting goes on.
            socketclient = socketserveur.accept();
            try {
                handle = new HandleMessage(socketclient);
                handle.start();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }
    public static void main(String[] args) throws IOException{
        Serveur serveur = new Serveur();
        serveur.createConnection();
    }
}
