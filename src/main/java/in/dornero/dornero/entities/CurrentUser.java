package in.dornero.dornero.entities;

import in.dornero.dornero.DorneroApplication;
import in.dornero.dornero.helpers.SessionManager;

/**
 * The signed-in user, read from the session stored on the phone.
 */
public class CurrentUser {

    public static User getUser() {
        return new SessionManager(DorneroApplication.getInstance()).getUserDetails();
    }
}
