package com.dravitro.objects;

/**
 * Marks a reply of PrintReceiptService; the message's what tells success (0) from failure (1).
 */
public class PrintReceiptObject {
}
