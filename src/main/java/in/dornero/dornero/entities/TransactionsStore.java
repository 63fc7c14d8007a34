package in.dornero.dornero.entities;

import java.util.ArrayList;

/**
 * Holds the transactions in a static field shared by all instances.
 *
 * It has one getter method and one setter method.
 */
public class TransactionsStore {


    /**
     * Static, so every instance reads and replaces the same list. It is null until setTransactions
     * is called.
     */
    static ArrayList<Transaction> transactions;


    public TransactionsStore() {

    }

    public void setTransactions(ArrayList<Transaction> x) {
         // Keeps the caller's list reference and does not copy it.
         this.transactions = x;
    }

    public ArrayList<Transaction> getTransactions () {
        return this.transactions;
    }



}
