/*
 * Mutable holder for one name string, null unless passed in.
 */
package app.net;

public class ServerNameHolder {

    public String name;

    public ServerNameHolder(){

    }

    public ServerNameHolder(String name) {
        this.name = name;
    }

}
