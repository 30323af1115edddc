/*
 * Stage a message's receipt has reached: sent, delivered, then read.
 */
package com.lanvedor.chat.model;

public enum ReceiptStatus {
    SENT, DELIVERED, READ
}
