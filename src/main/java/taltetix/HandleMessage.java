/*
 * Serves one accepted connection on its own thread. The constructor wraps the socket in object
 * streams and hands them to a Protocole. The run method prints a client number, greets the client,
 * reads one command Message and dispatches it to the matching Protocole operation, which carries
 * out the rest of the dialogue. The socket is then closed whether or not an exception occurred, so
 * each connection handles at most one command.
 */
package taltetix;

import java.io.IOException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.Socket;
import java.util.concurrent.atomic.AtomicInteger;

public class HandleMessage extends Thread{
    ObjectInputStream in;
    ObjectOutputStream out;
    Socket socketclient;
    Protocole protocole;
    /**
     * Shared by all handler threads; being atomic, connections started at the same time still get
     * distinct numbers, starting at 1.
     */
    private static final AtomicInteger count = new AtomicInteger(1);

    public HandleMessage(Socket s) throws IOException {
        this.socketclient = s;
        // Output is created before input so that this side's stream header goes out while the
        // input constructor waits for the client's header.
        this.out = new ObjectOutputStream(s.getOutputStream());
        this.in = new ObjectInputStream(s.getInputStream());
        // Deserialization accepts only classes in the taltetix package and java.lang; the trailing
        // !* rejects every other class.
        in.setObjectInputFilter(ObjectInputFilter.Config.createFilter("taltetix.*;java.lang.*;!*"));
        this.protocole = new Protocole(out,in);
    }


    public void tournerServeur() {
            try {

                String m = "Connexion avec: " + socketclient.getInetAddress() + "  Already connected.";
                out.writeObject(new Message(m));
                Message rmessage = (Message)in.readObject();
                handlemessage(rmessage);

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    socketclient.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
    }



    @Override
    public void run(){
        System.out.println("client " + count.getAndIncrement() +" connected.");
        tournerServeur();
    }

    public void handlemessage(Message message) throws IOException, ClassNotFoundException {
        // Matching uses the received Message's toString text; any text not listed goes to error().
        switch (message.toString()) {
            case "ADD":
                protocole.add();
                break;
            case "EDITNAME":
                protocole.editName();
                break;
            case "EDITSNAME":
                protocole.editSName();
                break;
            case "DELNAME":
                protocole.deleteName();
                break;
            case "DELSNAME":
                protocole.deleteSName();
                break;
            case "PRINTSNAME":
                protocole.printSName();
                break;
            case "PRINTNAME":
                protocole.printName();
                break;
            default:
                protocole.error();
        }
    }
}
