/*
 * Runs the server side of each command as a prompt-and-reply dialogue: each operation writes a
 * prompt Message, reads the client's replies and ends with a status word such as ADDOK, EDITOK,
 * DELETEOK, PRINTFAIL or NOACTION. All data lives in the static nomList, which maps each name to
 * its nickname list and is shared by every instance, so all connections see the same entries. In
 * most dialogues the text END cancels or closes the exchange.
 */
package taltetix;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class Protocole {
    ObjectInputStream in;
    ObjectOutputStream out;
    static HashMap<String,ArrayList<String>> nomList = new HashMap<>();
    String nom; ArrayList<String> surnom;Message message;


    public Protocole(ObjectOutputStream out,ObjectInputStream in) throws IOException {
        this.in = in; this.out = out;
    }

    /**
     * Asks for a name (END gives NOADD) and re-asks with ALRDYEX while it is already a key. It
     * then gathers nicknames until END, and only then stores the entry and answers ADDOK, so a
     * dialogue cut short stores nothing. Example: Ana, A, A, Bee, END gets SURN?, SURN?, ALREADYEX
     * NOADD SURN?, SURN?, then ADDOK, leaving Ana=[A, Bee].
     */
    public void add() throws IOException , ClassNotFoundException{
        out.writeObject(new Message("Nom?"));
        message = (Message)in.readObject();
        if(!"END".equals(message.getContenu())) {
            nom = message.getContenu();
            while (nomList.containsKey(nom)) {
                out.writeObject(new Message("ALRDYEX NOM?"));
                message = (Message) in.readObject();
                if ("END".equals(message.getContenu())) {
                    out.writeObject(new Message("NOADD"));
                    return;
                }
                nom = message.getContenu();
            }
            out.writeObject(new Message("SURN?"));
            surnom = new ArrayList<>();
            do{
                message = (Message)in.readObject();
                if(!"END".equals(message.getContenu())&&!(surnom.contains(message.getContenu()))) {
                    surnom.add(message.getContenu());
                    out.writeObject(new Message("SURN?"));

                }else{
                    // END reaches this branch but gets no reply here; its answer is the ADDOK
                    // after the loop, and END itself is never added.
                    if(surnom.contains(message.getContenu()))
                        out.writeObject(new Message("ALREADYEX NOADD SURN?"));
                }
                out.flush();
            }while ((!"END".equals(message.getContenu())));
            out.writeObject(new Message("ADDOK"));
            nomList.put(nom,surnom);
            System.out.println(nomList.toString());
        }else {
            out.writeObject(new Message("NOADD"));
        }
    }
    /**
     * Reverse lookup: asks for a nickname and replies with every name whose list contains it, in
     * map iteration order, or NOTEXISTS. It then reads one more message and answers PRINTOK or
     * PRINTFAIL whatever that message says. Example: with Ana=[A] and Bob=[A, B], the query A
     * lists both names.
     */
    public void printName() throws IOException, ClassNotFoundException{
        Iterator<String> iterator = nomList.keySet().iterator();
        out.writeObject(new Message("SURN?"));
        String etat = "PRINTFAIL";
        message = (Message)in.readObject();
        ArrayList<String> noms = new ArrayList<>();
        while(iterator.hasNext()){
            String name = iterator.next();
            if(nomList.get(name).contains(message.getContenu())){
                noms.add(name);
                etat = "PRINTOK";
            }
        }
        if("PRINTOK".equals(etat)){
            out.writeObject(new Message("nom: "+noms));
        }
        if("PRINTFAIL".equals(etat)){
            out.writeObject(new Message("NOTEXISTS"));
        }
        message = (Message)in.readObject();
        if("END".equals(message.getContenu())){
            out.writeObject(new Message(etat));
            return;
        }
        out.writeObject(new Message(etat));
    }
    /**
     * Sends one name's nickname list or NOTEXISTS, followed directly by the status, without
     * reading a closing message. END is never stored as a key, so END as the name gets NOTEXISTS
     * and PRINTFAIL.
     */
    public void printSName() throws IOException, ClassNotFoundException{
        out.writeObject(new Message("NOM?"));
        String etat = "PRINTFAIL";
        message = (Message)in.readObject();
        if(nomList.containsKey(message.getContenu())){
            out.writeObject(new Message("surnom: "+nomList.get(message.getContenu()).toString()));
            etat = "PRINTOK";
        }
        if("PRINTFAIL".equals(etat)){
            out.writeObject(new Message("NOTEXISTS"));
        }
        if("END".equals(message.getContenu())){
            out.writeObject(new Message(etat));
            return;
        }
        out.writeObject(new Message(etat));
    }
    /**
     * Renames a key: re-asks the old name until it exists or is END, then re-asks the new name
     * while it is already a key, so the old name itself is refused. On success it sends SUCCESS,
     * reads one more message and answers EDITOK; END at either prompt ends with NOEDIT.
     */
    public void editName() throws IOException,ClassNotFoundException{
        out.writeObject(new Message("ANCIEN NOM?"));
        String etat = "NOEDIT";
        message = (Message)in.readObject();
        String name = message.getContenu();
        while((!nomList.containsKey(message.getContenu()))&&!"END".equals(message.getContenu())){
            out.writeObject(new Message("NOTEXISTS NOEDIT ANCIEN NOM?"));
            message = (Message)in.readObject();
            name = message.getContenu();
        }
        if(nomList.containsKey(message.getContenu())){
            out.writeObject(new Message("NOUVEAU NOM?"));
            message = (Message)in.readObject();
            while(nomList.containsKey(message.getContenu())){
                out.writeObject(new Message("NOM ALREADYEX NOUVEAU NOM?"));
                message = (Message) in.readObject();
            }
            if("END".equals(message.getContenu())){
                out.writeObject(new Message(etat));
                return;
            }
            // The list removed under the old key is the same object stored under the new one, so
            // its nicknames carry over.
            ArrayList<String> su = nomList.remove(name);
            nomList.put(message.getContenu(),su);
            etat = "EDITOK";
            out.writeObject(new Message("SUCCESS"));
            message = (Message)in.readObject();
        }
        if("END".equals(message.getContenu())){
            System.out.println(nomList);
            out.writeObject(new Message(etat));
            return;
        }
        System.out.println(nomList);
        out.writeObject(new Message(etat));
    }

    /**
     * Replaces nicknames until END at the old-nickname prompt. Each old nickname is removed from
     * the first list holding it, in map order, before the new one is asked for, so giving the same
     * nickname back is accepted. The new one is re-asked while that list already has it; END there
     * puts the old nickname back and ends at once with the current status.
     */
    public void editSName() throws IOException,ClassNotFoundException{
        out.writeObject(new Message("ANCIEN SURN?"));
        message = (Message)in.readObject();
        String etat = "NOEDIT";
        while (!("END".equals(message.getContenu()))) {
            Iterator<String> iterator = nomList.keySet().iterator();
            boolean trouve = false;
            while (iterator.hasNext()) {
                String name = iterator.next();
                if (nomList.get(name).remove(message.getContenu())) {
                    trouve = true;
                    String ancien = message.getContenu();
                    out.writeObject(new Message("NOUVEAU SURN?"));
                    message = (Message) in.readObject();
                    while(nomList.get(name).contains(message.getContenu()) || "END".equals(message.getContenu())) {
                        if ("END".equals(message.getContenu())) {
                            nomList.get(name).add(ancien);
                            out.writeObject(new Message(etat));
                            return;
                        }
                        out.writeObject(new Message("ALREADYEX NOEDIT NOUVEAU SURN?"));
                        message = (Message) in.readObject();
                    }
                    nomList.get(name).add(message.getContenu());
                    etat = "EDITOK";
                    out.writeObject(new Message("SUCCESS"));
                    break;
                }
            }
            // No list held it: nothing changes and the client is asked again.
            if(!trouve){
                out.writeObject(new Message("NOTEXIST NOEDIT ANCIEN SURN?"));
            }
            message = (Message)in.readObject();

        }
        if("END".equals(message.getContenu())) {
            System.out.println(nomList);
            out.writeObject(new Message(etat));
            return;
        }
        System.out.println(nomList);
        out.writeObject(new Message(etat));
    }
    /**
     * Re-asks while the name is unknown and not END; on a hit it removes the whole entry, sends
     * DELETING_NAME, reads one closing message and answers DELETEOK, while END answers DELETEFAIL.
     */
    public void deleteName() throws IOException,ClassNotFoundException{

        out.writeObject(new Message("NOM?"));
        message = (Message)in.readObject();
        String etat = "DELETEFAIL";
        while((!nomList.containsKey(message.getContenu()))&&(!"END".equals(message.getContenu()))){
            out.writeObject(new Message("NOTEXISTS NOM?"));
            message = (Message) in.readObject();
        }
        if(nomList.containsKey(message.getContenu())){
                nomList.remove(message.getContenu());
                etat = "DELETEOK";
                out.writeObject(new Message("DELETING_NAME"));
                message = (Message)in.readObject();
        }
        if("END".equals(message.getContenu())){
            System.out.println(nomList);
            out.writeObject(new Message(etat));
            return;
        }
        System.out.println(nomList);
        out.writeObject(new Message(etat));
    }
    /**
     * Deletes nicknames until END, each from the first list holding it. The status stays DELETEOK
     * once any deletion succeeds, so A found, Z missing, then END still ends with DELETEOK.
     */
    public void deleteSName() throws IOException,ClassNotFoundException{
        out.writeObject(new Message("SURN?"));
        message = (Message)in.readObject();
        String etat = "DELETEFAIL";
        while (!("END".equals(message.getContenu()))) {
            Iterator<String> iterator = nomList.keySet().iterator();
            boolean trouve = false;
            while (iterator.hasNext()) {
                String name = iterator.next();
                if (nomList.get(name).remove(message.getContenu())) {
                    trouve = true;
                    etat = "DELETEOK";
                    out.writeObject(new Message("DELETING_SNAME"));
                    break;
                }
            }
            if(!trouve){
                out.writeObject(new Message("NOTEXISTS"));
            }
            message = (Message)in.readObject();
        }
        if("END".equals(message.getContenu())) {
            System.out.println(nomList);
            out.writeObject(new Message(etat));
            return;
        }
        System.out.println(nomList);
        out.writeObject(new Message(etat));
    }

    /**
     * Reached for an unknown command: reads one reply and answers NOACTION whatever it holds.
     */
    public void error() throws IOException,ClassNotFoundException{
        out.writeObject(new Message("ILLEGAL ACTION!"));
        message = (Message)in.readObject();
        if("END".equals(message.getContenu())){
            System.out.println(nomList);
            out.writeObject(new Message("NOACTION"));
            return;
        }
        System.out.println(nomList);
        out.writeObject(new Message("NOACTION"));
    }


}
