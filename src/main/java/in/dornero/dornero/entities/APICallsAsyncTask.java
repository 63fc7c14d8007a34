/*
 * Background task that branches on a type string; for "rateCard" it only constructs a RateCardApi,
 * and each run returns null.
 */
package in.dornero.dornero.entities;

import android.os.AsyncTask;

import in.dornero.dornero.api.RateCardApi;

public class APICallsAsyncTask extends AsyncTask {

    String type = null;



    public APICallsAsyncTask (String type) {
        this.type = type;

    }

    @Override
    protected void onPostExecute(Object o) {
        super.onPostExecute(o);
    }

    @Override
    protected Object doInBackground(Object[] objects) {

        // Switching on a null type throws NullPointerException, and unknown types match no case
        // and do nothing.
        switch (type) {
            case "rateCard" :
                new RateCardApi();
                break;

        }
        return null;

    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }



    public String getRateCard () {
        return new String();
    }


}
