/*
 * Carries one saved address between the server's JSON and the app. jsonToAddress reads a server
 * object into the fields, Address_to_json writes them back for posting, and getpickupAddress joins
 * them into one line of text. Being Serializable, it can be put in a Bundle or Intent.
 * scrapFrequency has no setter, so outside this class only jsonToAddress fills it.
 */
package in.dornero.dornero.entities;

import android.text.TextUtils;

import in.dornero.dornero.Logger;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * A saved address of the user. The JSON keys are the ones the address calls post and the server
 * returns; coordinates are one "longitude,latitude" text.
 */
public class Address implements Serializable {
    private String id;
    private String tag;
    private String streetAddress;
    private String landmark;
    private String locality;
    private String state;
    private String pincode;
    private double latitude;
    private double longitude;
    private String scrapFrequency;

    public Address() {

    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getstreetAddress() {
        return streetAddress;
    }

    public void setstreetAddress(String streetAddress) {
        this.streetAddress = streetAddress;
    }

    public String getLandmark() {
        return landmark;
    }

    public void setLandmark(String landmark) {
        this.landmark = landmark;
    }

    public String getLocality() {
        return locality;
    }

    public void setLocality(String locality) {
        this.locality = locality;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getPincode() {
        return pincode;
    }

    public void setPincode(String pincode) {
        this.pincode = pincode;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getScrapFrequency() {
        return scrapFrequency;
    }

    /**
     * Missing keys read as "". Coordinates other than "lon,lat" leave both at 0.
     */
    public static Address jsonToAddress(JSONObject obj) {
        Address address = new Address();
        address.id = obj.optString("_id");
        address.tag = obj.optString("tagName");
        address.streetAddress = obj.optString("streetAddress");
        address.landmark = obj.optString("landmark");
        address.locality = obj.optString("locality");
        address.state = obj.optString("state");
        address.pincode = obj.optString("pinCode");
        address.scrapFrequency = obj.optString("scrapReminderFrequency");
        // A missing key gives "", which splits into one element, so the length check skips
        // parsing. For "77.59,12.97" the first part becomes longitude 77.59 and the second becomes
        // latitude 12.97.
        String[] coordinates = obj.optString("coordinates").split(",");
        if (coordinates.length == 2) {
            // Two parts that are not numbers make parseDouble throw NumberFormatException, which
            // this method does not catch.
            address.longitude = Double.parseDouble(coordinates[0]);
            address.latitude = Double.parseDouble(coordinates[1]);
        }
        return address;
    }

    /**
     * A null field leaves its key out, because JSONObject.put with a null value removes the key.
     */
    public static JSONObject Address_to_json(Address obj) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("_id", obj.getId());
            jsonObject.put("tagName", obj.getTag());
            jsonObject.put("streetAddress", obj.getstreetAddress());
            jsonObject.put("pinCode", obj.getPincode());
            jsonObject.put("state", obj.getState());
            jsonObject.put("locality", obj.getLocality());
            jsonObject.put("landmark", obj.getLandmark());
            // The type key is always the fixed text "point", sent with the coordinates.
            jsonObject.put("type", "point");
            // Written longitude first, the order jsonToAddress reads, so a round trip keeps the
            // coordinates. An address never located goes out as "0.0,0.0".
            jsonObject.put("coordinates", obj.getLongitude() + "," + obj.getLatitude());
            // An empty or null frequency leaves the key out instead of sending an empty value.
            if (!TextUtils.isEmpty(obj.getScrapFrequency()))
                jsonObject.put("scrapReminderFrequency", obj.getScrapFrequency());
        } catch (Exception ex) {
            Logger.d("exception in converting address to json");
        }
        return jsonObject;
    }

    /**
     * The pickup address text, built like the pickup screen builds it: street, locality, the
     * landmark when present, state and pincode, each followed by a space.
     */
    public static String getpickupAddress(Address obj) {
        // Null fields print as "null" through concatenation. For street "A St", locality "B Town",
        // no landmark, state "C" and pincode "123456", the result is "A St B Town C 123456 ".
        String address = obj.getstreetAddress() + " " + obj.getLocality() + " ";
        if (!TextUtils.isEmpty(obj.getLandmark())) {
            // With a landmark there are two spaces before "Landmark:", one from the line above and
            // one here.
            address = address + " Landmark: " + obj.getLandmark() + " ";
        }
        return address + obj.getState() + " " + obj.getPincode() + " ";
    }
}
