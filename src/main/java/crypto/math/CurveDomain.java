package crypto.math;

import org.bouncycastle.math.ec.ECCurve;

import java.math.BigInteger;

/**
 * A prime curve y^2 = x^3 + ax + b over p.
 */
public class CurveDomain {
    final ECCurve curve;
    final BigInteger p;

    CurveDomain(BigInteger p, BigInteger a, BigInteger b) {
        this.p = p;
        this.curve = new ECCurve.Fp(p, a, b, null, null);
    }

    /** The curve point (x, y); a point off the curve throws IllegalArgumentException. */
    public EcPoint point(BigInteger x, BigInteger y) {
        return new EcPoint(this, curve.validatePoint(x, y));
    }

    public static class Builder extends CurveDomain {
        public Builder(BigInteger p, BigInteger a, BigInteger b) {
            super(p, a, b);
        }
    }
}
