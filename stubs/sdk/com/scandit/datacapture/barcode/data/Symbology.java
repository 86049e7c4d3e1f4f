// Stand-in for the barcode-scanning SDK's symbologies: only those the app names.
package com.scandit.datacapture.barcode.data;

public enum Symbology {
    EAN13_UPCA, EAN8, UPCE, CODE39, CODE128, CODE93, CODE25, CODABAR, CODE11, INTERLEAVED_TWO_OF_FIVE,
    MSI_PLESSEY, GS1_DATABAR, GS1_DATABAR_EXPANDED, GS1_DATABAR_LIMITED, AZTEC, MAXI_CODE, QR,
    DATA_MATRIX, PDF417, MICRO_PDF417, RM4SCC, KIX
}
