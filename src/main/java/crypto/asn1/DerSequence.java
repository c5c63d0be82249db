package crypto.asn1;

import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.DERSequence;

import java.io.IOException;

/**
 * A DER SEQUENCE of integers (an SM2 signature r, s).
 */
public class DerSequence extends DERSequence {
    public DerSequence(DerInteger[] elements) {
        super(elements);
    }

    /** The DER bytes; the argument names no other encoding. */
    public byte[] encode(String unused) throws IOException {
        return getEncoded(ASN1Encoding.DER);
    }
}
