/*
 * Callback through which SmsReceiver hands on the body of a matching SMS.
 */
package in.dornero.dornero.helpers;

public interface SmsListener{
    public void messageReceived(String messageText);
}
