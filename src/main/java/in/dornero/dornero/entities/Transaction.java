/*
 * Read-only record of one pickup request. It has no setters, so its fields are filled only in
 * jsonToTransaction from one element of the transactions array.
 */
package in.dornero.dornero.entities;

import in.dornero.dornero.helpers.TimeUtility;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One pickup request as the transactions list returns it.
 */
public class Transaction {
    private String pickupId;
    private String statusMessage;
    private Date pickupTime;
    private String amount;
    private JSONObject customerToVendor;
    private JSONArray jTemp;
    private int cancelselected;

    public String getPickupId() {
        return pickupId;
    }

    public String getStatusMessage() {
        return statusMessage;
    }

    public Date getPickupTime() {
        return pickupTime;
    }

    public String getAmount() {
        return amount;
    }

    public JSONObject getCustomerToVendor() {
        return customerToVendor;
    }

    public JSONArray getJTemp() {
        return jTemp;
    }

    public int getCancelselected() {
        return cancelselected;
    }

    /**
     * pickupTime is an ISO text such as "2017-06-05T03:30:00.000Z"; items and customerToVendor
     * stay null when absent.
     */
    public static Transaction jsonToTransaction(JSONObject obj) {
        Transaction transaction = new Transaction();
        transaction.pickupId = obj.optString("requestId");
        transaction.statusMessage = obj.optString("statusMessage");
        // TimeUtility turns the text into milliseconds for the Date constructor. Without the key,
        // optString passes it "".
        transaction.pickupTime = new Date(TimeUtility.getUnixTimestamp(obj.optString("pickupTime")));
        // The amount is kept as the server's text, not as a number.
        transaction.amount = obj.optString("amount");
        transaction.customerToVendor = obj.optJSONObject("customerToVendor");
        transaction.jTemp = obj.optJSONArray("items");
        // optInt gives 0 when the key is missing or not a number.
        transaction.cancelselected = obj.optInt("cancelReason");
        return transaction;
    }
}
