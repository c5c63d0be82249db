package crypto.engine;

import crypto.math.CurveDomain;
import crypto.math.EcPoint;

import java.math.BigInteger;

/**
 * The curve's base point, of the given order.
 */
public class EcSigner {
    private final EcPoint generator;

    public EcSigner(CurveDomain domain, EcPoint generator, BigInteger order) {
        this.generator = generator;
    }

    public EcPoint getGenerator() {
        return generator;
    }
}
