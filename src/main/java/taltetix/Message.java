/*
 * Holds one immutable, serializable text value, and its string form is that same text.
 */
package taltetix;

import java.io.Serializable;

public class Message implements Serializable {
    private final String contenu;

    public Message(String contenu) {
        this.contenu = contenu;
    }

    public String getContenu() {
        return contenu;
    }

    @Override
    public String toString() {
        return contenu;
    }
}
