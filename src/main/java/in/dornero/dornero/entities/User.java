/*
 * Plain holder of the signed-in user's id, name, email, phone and saved addresses, filled through
 * its setters.
 */
package in.dornero.dornero.entities;

import java.util.ArrayList;

/**
 * The signed-in user as SessionManager stores it. The address list may be null.
 */
public class User {
    /**
     * The id can be set but has no getter, so nothing reads it through this class.
     */
    private String id;
    private String name;
    private String email;
    private String phone;
    private ArrayList<Address> address;

    public User() {

    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    /**
     * Returns the stored list itself, so changes a caller makes to it show in this user.
     */
    public ArrayList<Address> getAddress() {
        return address;
    }

    public void setAddress(ArrayList<Address> address) {
        this.address = address;
    }
}
