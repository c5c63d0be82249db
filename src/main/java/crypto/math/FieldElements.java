package crypto.math;

import java.math.BigInteger;

public final class FieldElements {
    private FieldElements() {
    }

    /** An element of the prime field of p. */
    public static class Element {
        private final BigInteger value;

        public Element(BigInteger p, BigInteger value) {
            this.value = value.mod(p);
        }

        public BigInteger getValue() {
            return value;
        }
    }
}
