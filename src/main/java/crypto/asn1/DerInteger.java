/*
 * A DER INTEGER built from a BigInteger, with no behaviour of its own.
 */
package crypto.asn1;

import org.bouncycastle.asn1.ASN1Integer;

import java.math.BigInteger;

/**
 * A DER INTEGER.
 */
public class DerInteger extends ASN1Integer {
    public DerInteger(BigInteger value) {
        super(value);
    }
}
