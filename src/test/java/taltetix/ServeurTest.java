/*
 * Runs end-to-end tests against a live server. A daemon thread starts the server's connection loop
 * once for the class. Each session feeds scripted lines to Client.main through a swapped System.in
 * and captures System.out. From that output it keeps only lines prefixed "Serveur: " as the
 * replies. The ajouter and surnoms helpers create fixtures and read nicknames back. Each test uses
 * its own name prefix because all tests share one server and its data.
 */
package taltetix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.Socket;
import java.util.List;
import java.util.stream.Collectors;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

// Each session runs through Client.main against the real server; a reply out of step times out.
@Timeout(value = 20, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
class ServeurTest {

    /**
     * Runs once before any test, so every session connects to the same server.
     */
    @BeforeAll
    static void demarrer() throws Exception {
        Serveur serveur = Serveur.getServer();
        // The server runs on its own thread so the test thread stays free to drive the client.
        Thread t = new Thread(() -> {
            try {
                serveur.createConnection();
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        // As a daemon, this thread does not keep the JVM alive after the tests, even if the server
        // is still running.
        t.setDaemon(true);
        t.start();
    }

    // Types the lines into the client and returns the whole console output.
    static String console(String... lignes) {
        // The real streams are saved and restored in finally, so later sessions and JUnit do not
        // use the drained fake stdin.
        InputStream stdin = System.in;
        PrintStream stdout = System.out;
        ByteArrayOutputStream sortie = new ByteArrayOutputStream();
        // The trailing newline completes the last scripted line, usually END, so the client reads
        // it like the others.
        System.setIn(new ByteArrayInputStream((String.join("\n", lignes) + "\n").getBytes()));
        System.setOut(new PrintStream(sortie, true));
        try {
            Client.main(new String[] {"localhost"});
        } finally {
            System.setIn(stdin);
            System.setOut(stdout);
        }
        return sortie.toString();
    }

    // The server's replies, in order (the server's own prints share the console here).
    static List<String> reponses(String sortie) {
        // The prefix "Serveur: " is 9 characters, so substring(9) keeps just the reply text.
        return sortie.lines().filter(l -> l.startsWith("Serveur: "))
                .map(l -> l.substring(9)).collect(Collectors.toList());
    }

    static List<String> session(String... lignes) {
        return reponses(console(lignes));
    }

    static void ajouter(String nom, String... surnoms) {
        // The extra 3 slots hold ADD, the name and END, so two nicknames give 5 lines.
        String[] lignes = new String[surnoms.length + 3];
        lignes[0] = "ADD";
        lignes[1] = nom;
        System.arraycopy(surnoms, 0, lignes, 2, surnoms.length);
        lignes[lignes.length - 1] = "END";
        // Replies are Nom?, then SURN?, one per nickname and ADDOK. With k nicknames that is k+3
        // replies, so ADDOK sits at index k+2 (index 4 for two nicknames).
        assertEquals("ADDOK", session(lignes).get(surnoms.length + 2));
    }

    static String surnoms(String nom) {
        // Index 1 is the reply after the name: the nickname list, or NOTEXISTS for an unknown
        // name.
        return session("PRINTSNAME", nom, "END").get(1);
    }

    @Test
    void add() throws Exception {
        new Socket("localhost", Serveur.PORT).close(); // gone before its stream header; the server must go on
        String sortie = console("ADD", "AddNom", "Jo", "Jo", "Max", "END");
        assertTrue(sortie.contains("Connexion avec: /127.0.0.1  Already connected.\n"), sortie);
        // The second Jo is refused with ALREADYEX NOADD SURN?, and the prompt keeps asking for
        // nicknames.
        assertEquals(List.of("Nom?", "SURN?", "SURN?", "ALREADYEX NOADD SURN?", "SURN?", "ADDOK"), reponses(sortie));
        // An existing name is refused and asked for again. END then cancels the add with NOADD.
        assertEquals(List.of("Nom?", "ALRDYEX NOM?", "NOADD"), session("ADD", "AddNom", "END"));
        assertEquals(List.of("Nom?", "NOADD"), session("ADD", "END"));
        // Nicknames come back in the order they were added, and the duplicate is stored once.
        assertEquals("surnom: [Jo, Max]", surnoms("AddNom"));
    }

    @Test
    void printName() {
        ajouter("PnDupont", "PnJo");
        ajouter("PnMartin", "PnJo", "PnMax");
        ajouter("PnBernard", "PnJo");
        List<String> r = session("PRINTNAME", "PnJo", "END");
        assertEquals(3, r.size(), r.toString());
        // Only membership is checked, because the order of the three names is not asserted.
        assertTrue(r.get(1).startsWith("nom: [") && r.get(1).contains("PnDupont")
                && r.get(1).contains("PnMartin") && r.get(1).contains("PnBernard"), r.get(1));
        assertEquals("PRINTOK", r.get(2));
        assertEquals(List.of("SURN?", "NOTEXISTS", "PRINTFAIL"), session("PRINTNAME", "PnPersonne", "END"));
    }

    @Test
    void printSName() {
        ajouter("PsNom", "PsJo");
        assertEquals(List.of("NOM?", "surnom: [PsJo]", "PRINTOK"), session("PRINTSNAME", "PsNom", "END"));
        assertEquals(List.of("NOM?", "NOTEXISTS", "PRINTFAIL"), session("PRINTSNAME", "PsPersonne", "END"));
    }

    @Test
    void editName() {
        ajouter("EnAncien", "EnJo");
        ajouter("EnAutre");
        // The unknown name and the name already in use each get a re-prompt. Then EnNouveau
        // succeeds, and END closes with EDITOK.
        assertEquals(List.of("ANCIEN NOM?", "NOTEXISTS NOEDIT ANCIEN NOM?", "NOUVEAU NOM?",
                "NOM ALREADYEX NOUVEAU NOM?", "SUCCESS", "EDITOK"),
                session("EDITNAME", "EnPersonne", "EnAncien", "EnAutre", "EnNouveau", "END"));
        // The nicknames follow the rename, and the old name no longer exists.
        assertEquals("surnom: [EnJo]", surnoms("EnNouveau"));
        assertEquals("NOTEXISTS", surnoms("EnAncien"));
        assertEquals(List.of("ANCIEN NOM?", "NOTEXISTS NOEDIT ANCIEN NOM?", "NOEDIT"),
                session("EDITNAME", "EnPersonne", "END"));
    }

    @Test
    void editSName() {
        ajouter("EsNom", "EsMax", "EsJo");
        // EsJo is refused because EsNom already has it. EsZed then replaces EsMax and is placed
        // after EsJo.
        assertEquals(List.of("ANCIEN SURN?", "NOUVEAU SURN?", "ALREADYEX NOEDIT NOUVEAU SURN?", "SUCCESS", "EDITOK"),
                session("EDITSNAME", "EsMax", "EsJo", "EsZed", "END"));
        assertEquals("surnom: [EsJo, EsZed]", surnoms("EsNom"));
    }

    @Test
    void editSNameEndRendLAncienSurnom() {
        ajouter("EsaNom", "EsaMax", "EsaJo");
        // END during the new-nickname prompt gives NOEDIT and leaves EsaMax in the list, now after
        // EsaJo.
        assertEquals(List.of("ANCIEN SURN?", "NOUVEAU SURN?", "ALREADYEX NOEDIT NOUVEAU SURN?", "NOEDIT"),
                session("EDITSNAME", "EsaMax", "EsaJo", "END"));
        assertEquals("surnom: [EsaJo, EsaMax]", surnoms("EsaNom"));
    }

    @Test
    void editSNameSurnomInconnuApresUnChangement() {
        ajouter("EsbNom", "EsbMax");
        // After one change, an unknown old nickname gets NOTEXIST NOEDIT and a re-prompt. END
        // still gives EDITOK.
        assertEquals(List.of("ANCIEN SURN?", "NOUVEAU SURN?", "SUCCESS", "NOTEXIST NOEDIT ANCIEN SURN?", "EDITOK"),
                session("EDITSNAME", "EsbMax", "EsbJo", "EsbPersonne", "END"));
    }

    @Test
    void editSNameNeTouchePasUnAutreNom() {
        // Each new nickname is held by the other name, so whatever the order of the names, one change meets it.
        ajouter("EscX", "EscM1", "EscJ2");
        ajouter("EscY", "EscJ1", "EscM2");
        assertEquals(List.of("ANCIEN SURN?", "NOUVEAU SURN?", "SUCCESS", "NOUVEAU SURN?", "SUCCESS", "EDITOK"),
                session("EDITSNAME", "EscM1", "EscJ1", "EscM2", "EscJ2", "END"));
        // EscX starts as [EscM1, EscJ2]. Removing EscM1 and adding EscJ1 leaves [EscJ2, EscJ1].
        assertEquals("surnom: [EscJ2, EscJ1]", surnoms("EscX"));
        // EscY starts as [EscJ1, EscM2]. Removing EscM2 and adding EscJ2 leaves [EscJ1, EscJ2].
        assertEquals("surnom: [EscJ1, EscJ2]", surnoms("EscY"));
    }

    @Test
    void deleteName() {
        ajouter("DnNom", "DnJo");
        // The unknown name re-prompts with NOTEXISTS NOM?. The real one answers DELETING_NAME, and
        // END gives DELETEOK.
        assertEquals(List.of("NOM?", "NOTEXISTS NOM?", "DELETING_NAME", "DELETEOK"),
                session("DELNAME", "DnPersonne", "DnNom", "END"));
        assertEquals("NOTEXISTS", surnoms("DnNom"));
        // END with nothing deleted gives DELETEFAIL.
        assertEquals(List.of("NOM?", "DELETEFAIL"), session("DELNAME", "END"));
    }

    @Test
    void deleteSName() {
        ajouter("DsNom", "DsMax", "DsJo");
        // Each known nickname answers DELETING_SNAME, the unknown one answers NOTEXISTS, and END
        // after deletions gives DELETEOK.
        assertEquals(List.of("SURN?", "DELETING_SNAME", "NOTEXISTS", "DELETING_SNAME", "DELETEOK"),
                session("DELSNAME", "DsMax", "DsZed", "DsJo", "END"));
        // The name stays after all of its nicknames are deleted.
        assertEquals("surnom: []", surnoms("DsNom"));
        assertEquals(List.of("SURN?", "NOTEXISTS", "DELETEFAIL"), session("DELSNAME", "DsZed", "END"));
    }

    @Test
    void error() {
        // An unknown command is rejected, and END then reports NOACTION.
        assertEquals(List.of("ILLEGAL ACTION!", "NOACTION"), session("FOO", "END"));
    }
}
