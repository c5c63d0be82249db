package crypto;

/**
 * Marker type of the project's signature APIs (SignatureApi extends it).
 */
public interface SignatureBase {
}
