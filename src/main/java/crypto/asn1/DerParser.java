/*
 * Parses DER bytes into an object, wrapping a top-level SEQUENCE so that its integer elements read
 * as DerInteger.
 */
package crypto.asn1;

import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;

import java.io.IOException;

public final class DerParser {
    private DerParser() {
    }

    /** Reads DER bytes; a SEQUENCE comes back as DerSequenceValue. */
    public static Object parse(byte[] der) throws IOException {
        // fromByteArray throws IOException on malformed input, which parse passes on.
        ASN1Primitive primitive = ASN1Primitive.fromByteArray(der);
        if (primitive instanceof ASN1Sequence) {
            return new DerSequenceValue((ASN1Sequence) primitive);
        }
        return primitive;
    }
}
