/*
 * Gives indexed access to a parsed SEQUENCE, converting INTEGER elements to DerInteger.
 */
package crypto.asn1;

import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1Sequence;

/**
 * A parsed DER SEQUENCE; INTEGER elements come back as DerInteger.
 */
public class DerSequenceValue {
    private final ASN1Sequence sequence;

    DerSequenceValue(ASN1Sequence sequence) {
        this.sequence = sequence;
    }

    /**
     * Each call builds a new DerInteger. Other elements, nested sequences included, come back as
     * the library's own objects.
     */
    public Object getElement(int index) {
        Object element = sequence.getObjectAt(index);
        if (element instanceof ASN1Integer) {
            return new DerInteger(((ASN1Integer) element).getValue());
        }
        return element;
    }
}
