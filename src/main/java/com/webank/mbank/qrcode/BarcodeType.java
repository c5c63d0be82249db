/*
 * Lists eight barcode selection modes, from all formats down to single formats.
 */
package com.webank.mbank.qrcode;

public enum BarcodeType {
    ALL, ONE_DIMENSION, TWO_DIMENSION, ONLY_QR_CODE, ONLY_CODE_128, ONLY_EAN_13, HIGH_FREQUENCY, CUSTOM
}
