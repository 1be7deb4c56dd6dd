/*
 * Plain holder for one contact's family name, given name, email and phone; toString lists all
 * four, printing null for unset fields.
 */
package app.model2;

public class JsContact {

    public String familyName;
    public String email;
    public String phone;
    public String givenName;

    @Override
    public String toString() {
        return "JSContact{" +
                "FamilyName='" + familyName + '\'' +
                ", email='" + email + '\'' +
                ", Phone='" + phone + '\'' +
                ", GivenName='" + givenName + '\'' +
                '}';
    }
}
