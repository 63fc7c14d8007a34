/*
 * Holds a pickup request's contact, address, weight and scheduling fields, with a static converter
 * that turns one request into a JSONObject.
 */
package in.dornero.dornero.entities;

import in.dornero.dornero.Logger;

import java.util.Date;

import org.json.JSONObject;

public class Request {
    private String name;
    private String address;
    private Date pickupTime;
    private String email;
    private String subLocality;
    private String postalCode;
    private String estimateWeight;
    private String phone;
    private String message;

public Request () {

}

    /**
     * There is no weight parameter, so estimateWeight stays null until setEstimateWeight is
     * called.
     */
    public Request(String name, String address, String subLocality, String postalCode,
                   Date pickupTime, String email, String phone, String msg)
    {
        this.name = name;
        this.address = address;
        this.pickupTime = pickupTime;
        this.email = email;
        this.subLocality = subLocality;
        this.postalCode = postalCode;
        this.phone = phone;
        this.pickupTime = pickupTime;
        this.message = msg;
        this.estimateWeight = estimateWeight;

    }

    public String getName() {
        return name;
    }

    public void setName(String nameVal) {
        this.name = nameVal;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String addressVal) {
        this.address = addressVal;
    }
    public void setSubLocality(String locality) {
        this.subLocality = locality;
    }
    public void setPostalCode(String pcode) {
        this.postalCode = pcode;
    }
    public void setEstimateWeight (String est) {
        this.estimateWeight = est;
    }
    public String getEstimateWeight() {
        return this.estimateWeight;
    }


    public String getSubLocality() {
        return this.subLocality;
    }
    public String getPostalCode() {
        return this.postalCode;
    }
    public String getEmail() {
        return email;
    }

    public void setEmail(String emailStr) {
        this.email = emailStr;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phoneNumber) {
        this.phone = phoneNumber;
    }

    public Date getPickupTime() {
        return pickupTime;

    }

    public void setPickupTime (Date pTime) {
        this.pickupTime = pTime;
    }

    public String getMessage () { return  this.message;}

    public void setMessage (String msg ) {this.message = msg;}

    /**
     * Each field goes under a fixed key, some renamed: subLocality becomes locality, postalCode
     * becomes pinCode and message becomes msg. JSONObject.put with a null value removes the key,
     * so unset fields are absent from the result rather than null. The method never throws;
     * failures are logged and the partly filled object is returned.
     */
    public static JSONObject request_to_json (Request obj) {
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("name", obj.getName());
            jsonObject.put("phone",obj.getPhone());
            jsonObject.put("email", obj.getEmail());
            jsonObject.put("address", obj.getAddress());
            jsonObject.put("locality", obj.getSubLocality());
            jsonObject.put("pinCode", obj.getPostalCode());
            jsonObject.put("msg", obj.getMessage());
            // The time is sent as epoch milliseconds. A null pickupTime throws here and the catch
            // swallows it, so the result keeps name through msg but lacks pickupTime, from and
            // estimatedWeight.
            jsonObject.put("pickupTime", obj.getPickupTime().getTime());
            // The constant 2 is sent under from for every request.
            jsonObject.put("from", 2);
            // Read straight from the field, which matches getEstimateWeight.
            jsonObject.put("estimatedWeight", obj.estimateWeight);

        } catch (Exception ex){
            Logger.d("exception in converting reuest to json");
        }

        return jsonObject;



    }






}
