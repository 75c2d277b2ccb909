// Stand-in for the anjlab in-app billing library's TransactionDetails: the purchase record type; never created, as nothing is bought.
package com.anjlab.android.iab.v3;

public class TransactionDetails {
}
