/*
 * Wraps a library curve point together with its domain. The point is normalized on construction,
 * so its affine X and Y can be read directly. multiply and add return new points on the same
 * domain. getX and getY give the coordinates as field elements reduced mod the domain's p.
 * Generator builds the base point from coordinates checked against the curve.
 */
package crypto.math;

import org.bouncycastle.math.ec.ECPoint;

import java.math.BigInteger;

/**
 * A point of a CurveDomain, in affine coordinates.
 */
public class EcPoint {
    private final CurveDomain domain;
    private final ECPoint point;

    EcPoint(CurveDomain domain, ECPoint point) {
        this.domain = domain;
        // getAffineXCoord and getAffineYCoord expect a normalized point. Normalizing here keeps
        // getX and getY valid for every result of multiply and add.
        this.point = point.normalize();
    }

    public EcPoint multiply(BigInteger k) {
        return new EcPoint(domain, point.multiply(k));
    }

    public EcPoint add(EcPoint other) {
        return new EcPoint(domain, point.add(other.point));
    }

    public FieldElements.Element getX() {
        return new FieldElements.Element(domain.p, point.getAffineXCoord().toBigInteger());
    }

    public FieldElements.Element getY() {
        return new FieldElements.Element(domain.p, point.getAffineYCoord().toBigInteger());
    }

    /** The base point G of a curve. */
    public static class Generator extends EcPoint {
        public Generator(CurveDomain domain, FieldElements.Element x, FieldElements.Element y) {
            // validatePoint rejects coordinates off the curve with IllegalArgumentException, so an
            // invalid base point fails at construction.
            super(domain, domain.curve.validatePoint(x.getValue(), y.getValue()));
        }
    }
}
