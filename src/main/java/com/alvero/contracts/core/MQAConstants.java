/*
 * Constants shared by the MQA products; here only the product line that each one reports as its
 * version.
 */
package com.alvero.contracts.core;

public class MQAConstants {

    public static String getProductInfo(String productName, String version) {
        return productName + " " + version;
    }
}
