// Stand-in of Vault's economy API for SKQuests.
package net.milkbowl.vault.economy;

/** The outcome of a transaction. */
public class EconomyResponse {
    /** The amount changed, the balance after it, the outcome and, when it failed, why. */
    public final double amount;
    public final double balance;
    public final ResponseType type;
    public final String errorMessage;

    public EconomyResponse(double amount, double balance, ResponseType type, String errorMessage) {
        this.amount = amount;
        this.balance = balance;
        this.type = type;
        this.errorMessage = errorMessage;
    }

    public boolean transactionSuccess() {
        return type == ResponseType.SUCCESS;
    }

    public enum ResponseType {
        SUCCESS, FAILURE, NOT_IMPLEMENTED
    }
}
