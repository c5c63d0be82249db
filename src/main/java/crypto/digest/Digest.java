package crypto.digest;

import org.bouncycastle.crypto.digests.SM3Digest;

/**
 * The SM3 digest (32 bytes) used by crypto.keys.
 */
public class Digest extends SM3Digest {
}
