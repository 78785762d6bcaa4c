/*
 * Connects to the server on its shared port, at the host named by the first argument or else a
 * built-in address, and exchanges Message objects over object streams. It prints the server's
 * greeting, then sends each console line and prints the server's reply to it.
 */
package taltetix;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetAddress;
import java.net.Socket;

public class Client {
    static final int port = Serveur.PORT;


    public static void main(String[] args) {
        try {
            // Default server address, used only when no host is given on the command line.
            byte[] ipAd = { 10, -44, 110, -44 };
            InetAddress adresseServeur = args.length > 0 ? InetAddress.getByName(args[0]) : InetAddress.getByAddress(ipAd);
            Socket socket = new Socket(adresseServeur, port);
            // The input stream is opened first because its constructor waits for the server's
            // stream header, which the server sends by opening its output stream first.
            ObjectInputStream in = new ObjectInputStream(socket.getInputStream());
            ObjectOutputStream out = new ObjectOutputStream(socket.getOutputStream());
            Message rmessage = (Message)in.readObject();
            System.out.println(rmessage);
            BufferedReader sin = new BufferedReader
                    (new InputStreamReader (System.in));
            String readline;
            // END is sent like any other line, and its reply is read before the loop stops.
            do {
                readline = sin.readLine();
                out.writeObject(new Message(readline));
                out.flush();
                System.out.println ("Client: " + readline);
                rmessage = (Message) in.readObject();
                System.out.println ("Serveur: " + rmessage);
            } while(!"END".equals(readline));
            out.close();
            in.close();
            socket.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
