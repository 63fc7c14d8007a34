/*
 * Holds only a fixed rate-card endpoint URL and makes no request itself.
 */
package in.dornero.dornero.api;

public class RateCardApi  {


    String url = "http://beta.api.example/api/rateCard";


}
