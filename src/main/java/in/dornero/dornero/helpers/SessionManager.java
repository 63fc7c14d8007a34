package in.dornero.dornero.helpers;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import in.dornero.dornero.Logger;
import in.dornero.dornero.LoginActivity;
import in.dornero.dornero.entities.Address;
import in.dornero.dornero.entities.User;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Wraps the private preference file "DorneroPref". Every setter commits synchronously, and getters
 * return null for keys never stored.
 */
public class SessionManager {
    // Shared Preferences
    SharedPreferences pref;

    // Editor for Shared preferences
    SharedPreferences.Editor editor;

    // Context
    Context _context;

    // Shared pref mode
    int PRIVATE_MODE = 0;

    // Sharedpref file name
    private static final String PREF_NAME = "DorneroPref";

    // All Shared Preferences Keys
    private static final String IS_LOGIN = "IsLoggedIn";

    // User ID
    public static final String KEY_USERID = "userid";

    // name (make variable public to access from outside)
    public static final String KEY_NAME = "name";

    // email (make variable public to access from outside)
    public static final String KEY_EMAIL = "email";

    // phone number
    public static final String KEY_PHONE = "phone";

    // from where account was logged in
    public static final String KEY_LOGIN_TYPE = "loginType";

    // address
    public static final String KEY_ADDRESS = "address";

    // Dornero Credit
    public static final String KEY_DORNERO_CREDIT = "dorneroCredit";
    // Referral Code
    public static final String KEY_REFERRAL_CODE = "referral_code";

    // Scrap reminder
    public static final String KEY_SCRAP_REMINDER = "scrap_reminder";

    // Constructor
    public SessionManager(Context context) {
        this._context = context;
        pref = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        // One editor is kept for the object's lifetime and reused by every setter.
        editor = pref.edit();
    }

    /**
     * Create login session
     */
    public void createLoginSession(String name, String userid, String email, String PhoneNo, String LoginType, String referralCode, String dorneroCredit) {
        // Storing login value as TRUE
        editor.putBoolean(IS_LOGIN, true);

        // Storing name in pref
        editor.putString(KEY_NAME, name);

        // Storing email in pref
        editor.putString(KEY_EMAIL, email);

        // Storing user id in pref
        editor.putString(KEY_USERID, userid);

        // Storing phone in pref
        editor.putString(KEY_PHONE, PhoneNo);

        // Storing login type in pref
        editor.putString(KEY_LOGIN_TYPE, LoginType);

        // Storing referral code in pref
        editor.putString(KEY_REFERRAL_CODE, referralCode);

        // Storing dornero credit in pref
        editor.putString(KEY_DORNERO_CREDIT, dorneroCredit);

        // commit changes
        editor.commit();
    }


    /**
     * Check login method wil check user login status If false it will redirect
     * user to login page Else won't do anything
     */
    public void checkLogin() {
        // Check login status
        if (!this.isLoggedIn()) {
            // user is not logged in redirect him to Login Activity
            Intent i = new Intent(_context, LoginActivity.class);
            // Closing all the Activities
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            // Add new Flag to start new Activity
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            // Staring Login Activity
            _context.startActivity(i);
        }
    }


    /**
     * Unlike createLoginSession, this leaves the login flag and login type untouched.
     */
    public void updateUserDetails(String userId, String name, String phone, String email, String dorneroCredit, String referralCode) {

        // Storing user id in pref
        editor.putString(KEY_USERID, userId);

        // Storing name in pref
        editor.putString(KEY_NAME, name);

        // Storing email in pref
        editor.putString(KEY_EMAIL, email);

        // Storing phone in pref
        editor.putString(KEY_PHONE, phone);

        // Storing referral code in pref
        editor.putString(KEY_REFERRAL_CODE, referralCode);

        // Storing dornero credit in pref
        editor.putString(KEY_DORNERO_CREDIT, dorneroCredit);


        // commit changes
        editor.commit();
    }

    public void setUserName(String name){
        // Storing name in pref
        editor.putString(KEY_NAME, name);

        editor.commit();
    }


    public void setUserPhone(String phone){
        // Storing phone in pref
        editor.putString(KEY_PHONE, phone);

        editor.commit();
    }

    public void setUserEmail(String email){
        // Storing email in pref
        editor.putString(KEY_EMAIL, email);

        editor.commit();
    }
    public String getReferralCode(){
        return pref.getString(KEY_REFERRAL_CODE, null);
    }
    public void setReferralCode(String referralCode){
        // Storing referral code in pref
        editor.putString(KEY_REFERRAL_CODE, referralCode);

        editor.commit();
    }
    public void setDorneroCredit(String dorneroCredit){
        // Storing dornero credit in pref
        editor.putString(KEY_DORNERO_CREDIT, dorneroCredit);

        editor.commit();
    }

    public String getDorneroCredit(){

        return pref.getString(KEY_DORNERO_CREDIT, null);

    }




    /**
     * The address list is null when no address JSON is stored or it is not a JSON object. It is
     * empty when the object lacks a readable "address" array.
     */
    public User getUserDetails(){

        User user = new User();
        // user details
        user.setEmail(pref.getString(KEY_EMAIL, null));
        user.setName(pref.getString(KEY_NAME, null));
        user.setPhone(pref.getString(KEY_PHONE, null));
        user.setId(pref.getString(KEY_USERID, null));

        // stored addresses
        String address = pref.getString(KEY_ADDRESS, null);
        Logger.d("address at:"+address);
        JSONObject addressobj= null;
        try {
            if(address!=null)
                addressobj= new JSONObject(address);
        } catch (Exception e) {

        }

        user.setAddress(getAddress(addressobj));
        return user;
    }

    /**
     * Quick check for login
     **/
    // Get Login State
    public boolean isLoggedIn() {
        // Defaults to false, so a fresh install counts as logged out.
        return pref.getBoolean(IS_LOGIN, false);
    }

    /**
     * Mark the user as logged out and open the login screen
     */
    public void logoutUser() {

        // Setting login value as False
        setIsLogin(false);

        // After logout redirect user to Loing Activity
        Intent i = new Intent(_context, LoginActivity.class);

        // Closing all the Activities
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // Add new Flag to start new Activity
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // Start without a transition animation
        i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

        // Staring Login Activity
        _context.startActivity(i);
    }

    public String getUserName() {
        return pref.getString(KEY_NAME, null);
    }

    public String getUserPhone() {
        return pref.getString(KEY_PHONE, null);
    }

    public String getUserEmail() {
        return pref.getString(KEY_EMAIL, null);
    }

    public String getUserAddress() {
        return pref.getString(KEY_ADDRESS, null);
    }

    /**
     * "[]" is an array, not an object, so getUserDetails then fails to parse it and reports a null
     * address list.
     */
    public void removeUserAddress(){
        editor.putString(KEY_ADDRESS, "[]");
        editor.commit();
    }

    /**
     * The expected shape is an object whose "address" key holds the array read by getAddress.
     */
    public void setUserAddress(JSONObject address) {

        // Storing address in pref
        editor.putString(KEY_ADDRESS, address.toString());

        // commit changes
        editor.commit();

    }

    public String getLoginType() {
        return pref.getString(KEY_LOGIN_TYPE, null);
    }

    public void setIsLogin(boolean loggedIn) {

        // Storing login state in pref
        editor.putBoolean(IS_LOGIN, loggedIn);

        // commit changes
        editor.commit();
    }

    /**
     * Raw JSON string keyed by address id, read by AlarmManagerBroadcastReceiver when it raises a
     * pickup.
     */
    public String getScrapReminder(){
        return pref.getString(KEY_SCRAP_REMINDER, null);
    }

    public void setScrapReminder(String scrapReminder){

        editor.putString(KEY_SCRAP_REMINDER, scrapReminder);

        // commit changes
        editor.commit();
    }
    public void clearpreferences() {
        editor.clear();
        editor.apply();
        editor.commit();

    }


    public String getKeyUserid() {
        return pref.getString(KEY_USERID, null);
    }

    /**
     * Returns null for a null object. If an element fails to convert, the addresses before it are
     * kept and the rest are dropped.
     */
    public ArrayList<Address> getAddress(JSONObject jsonObject){
        ArrayList<Address> addresses=new ArrayList<>();
        if (jsonObject != null) {
            try {
                JSONArray jsonArray=jsonObject.getJSONArray(KEY_ADDRESS);
                for(int i=0;i<jsonArray.length();i++){
                    Address addr=Address.jsonToAddress(jsonArray.optJSONObject(i));
                    addresses.add(addr);

                }


            }catch(Exception e){

            }
        }else{
            addresses= null;
        }
        return addresses;
    }
}
